/*
 * Builds request bodies and sends form-encoded POST requests over HttpURLConnection.
 * getParamsString joins key-value pairs into the body, and sendPostsToHTTP writes that body and
 * then turns the reply into a string with readStream. The getRequestParameter overloads build
 * multipart form-data sections for callers that assemble their own body.
 */
package com.dalvetec.infinitestudio.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HttpUtil {

    public static String getRequestParameter(String boundary, String name, String value){
        return _getRequestParameterImpl(boundary, name, value);
    }

    public static String getRequestParameter(String boundary, String name, int value){
        return _getRequestParameterImpl(boundary, name, String.valueOf(value));
    }

    /**
     * Boundary "b", name "n" and value "v" give "--b\r\nContent-Disposition: form-data;
     * name=\"n\"\r\n\r\nv\r\n"; no closing "--b--" is added, so the caller must append one after
     * the last part.
     */
    public static String _getRequestParameterImpl(String boundary, String name, String value){
        StringBuilder result = new StringBuilder();
        String l1 = "Content-Disposition: form-data; name=\"" + name + "\"";
        String str = "--" + boundary + "\r\n" + l1 + "\r\n" + "\r\n" + value + "\r\n";
        result.append(str);
        return result.toString();
    }

    public static String sendPostsToHTTP(String url, List<String[]> paramsArray){
        String r = null;

        try {
            String body = getParamsString(paramsArray);
            // The length counts UTF-8 bytes, not chars, because the writer below encodes the body
            // as UTF-8 and the header must match what is sent.
            int bodyLength = body.getBytes("UTF-8").length;

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            con.setDoOutput(true);
            // Redirects are not followed, so a 3xx reply falls through to the status-line result
            // below.
            con.setInstanceFollowRedirects( false );
            con.setRequestMethod( "POST" );
            con.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty( "charset", "utf-8");
            con.setRequestProperty("Content-Length", Integer.toString(bodyLength));
            con.setUseCaches( false );

            con.setDoInput(true);
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();

            BufferedWriter writer = null;
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(body);
            writer.flush();
            writer.close();
            os.close();

            // getOutputStream has already opened the connection, so this call is ignored.
            con.connect();

            String resposne = null;
            // A body is read only for 200; any other status returns the code and message, e.g.
            // "404 Not Found".
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                resposne = readStream(con.getInputStream());
            }
            r = (resposne != null)?resposne.toString():con.getResponseCode() + " " + con.getResponseMessage();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Stays null when either exception was caught.
        return r;
    }

    protected static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder response = new StringBuilder();
        try {
            // Uses the platform default charset, and readLine drops line terminators, so a
            // multi-line body comes back joined with no separators.
            reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }

    /**
     * Pairs are joined in list order with "&", e.g. [["a","1"],["b","2"]] gives "a=1&b=2". Each
     * array must hold at least two elements. Keys and values are inserted as given, so callers
     * must encode reserved characters themselves. An empty list gives "".
     */
    public static String getParamsString(List<String[]> paramsArray) {
        StringBuilder result = new StringBuilder();
        for( int i = 0; i < paramsArray.size(); i++) {
            if( i != 0)
                result.append( "&" );
            String[] param = paramsArray.get(i);
            result.append(param[0] + "=" + param[1]);
        }
        return result.toString();
    }

}
