/*
 * Builds a multipart/form-data body by hand and writes it over one HttpURLConnection: every text
 * field first, through HttpUtil.getRequestParameter, then one file part, then the closing
 * boundary. The only state is the two addresses given at construction. Each oStart call opens,
 * writes and disconnects its own connection, and judges success by the response code alone.
 */
package com.dalvetec.infinitestudio.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one file with its form fields to a server as a multipart/form-data POST.
 */
public class HttpFileUploader {

    private String uploadUrl;
    private String downloadUrl;

    /**
     * @param uploadUrl address the form is posted to
     * @param downloadUrl address the uploaded files can be fetched from, ending with a separator;
     *                    the file name is appended to it
     */
    public HttpFileUploader(String uploadUrl, String downloadUrl) {
        this.uploadUrl = uploadUrl;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Posts the fields names[i]=values[i], then the file under fileField. Returns the address of
     * the uploaded file when the server answers 200 OK, or null when the upload failed.
     */
    public String oStart(File file, String fileField, String[] names, String[] values) {
        // The boundary is four dashes plus the current time in hex, so each call gets a different
        // one.
        String boundary = "----" + Long.toHexString(System.currentTimeMillis());
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(uploadUrl).openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream out = con.getOutputStream();
            // names and values are read pairwise by index, so values must be at least as long as
            // names; an empty names array sends only the file part.
            for (int i = 0; i < names.length; i++) {
                out.write(HttpUtil.getRequestParameter(boundary, names[i], values[i]).getBytes("UTF-8"));
            }
            String fileHeader = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n"
                    + "\r\n";
            out.write(fileHeader.getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                // Copies the file in chunks of up to 4096 bytes until read returns -1 at end of
                // file; the finally closes the file even when a write fails.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // The closing delimiter is the boundary followed by two dashes; the leading CRLF ends
            // the file's bytes.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();

            // Only status 200 counts: any other status, including other 2xx codes, falls through
            // to return null, as does any IOException, after the finally has disconnected.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
                return downloadUrl + file.getName();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null)
                con.disconnect();
        }
        return null;
    }
}
