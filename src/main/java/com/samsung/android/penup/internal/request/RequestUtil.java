/*
 * Sends the SDK's HTTP requests and returns each response body as a string. Each request method
 * builds a connection with shared headers, including the key hash that callers get from
 * getKeyHash, and writes a body where the request has one. It then reads the answer with
 * readStream and disconnects. Artwork goes up as a multipart form with a file part followed by a
 * JSON part built from the ArtworkResource, while a new collection is sent as a single JSON
 * object.
 */
package com.samsung.android.penup.internal.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.samsung.android.penup.internal.HttpMethod;
import com.samsung.android.penup.model.ArtworkResource;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtil {
    /**
     * Only this status is read from the normal input stream; any other code, including other 2xx
     * codes such as 201, is read from the error stream.
     */
    private static final int HTTP_STATUS_OK = 200;

    /**
     * These are in seconds and are multiplied by 1000 where they are set, since HttpURLConnection
     * takes milliseconds; for example, 30 becomes 30000.
     */
    private static final int CONNECTION_TIMEOUT = 30; // seconds
    private static final int READ_TIMEOUT = 30; // seconds

    private static final String HEADER_ACCEPT_KEY = "Accept";
    private static final String HEADER_ACCEPT_VALUE = "application/json";
    private static final String HEADER_USER_AGENT_KEY = "User-Agent";
    private static final String HEADER_USER_AGENT_VALUE = "PEN.UP_Android_SDK_1.0.0";
    private static final String HEADER_CONTENT_TYPE_KEY = "Content-Type";

    /**
     * A custom header carrying the value from getKeyHash, set on every connection this class
     * creates.
     */
    private static final String HEADER_KEY_HASH = "Key-Hash";

    private static final String CHARSET_UTF_8 = "UTF-8";

    private static final String HEADER_CONTENT_TYPE_VALUE_MULTIPART = "multipart/form-data; boundary=";
    /**
     * The same value is written as "--" plus boundary before each part and as "--" plus boundary
     * plus "--" at the end, and it must not occur inside any part's content.
     */
    private static final String DELIMETER_BOUNDARY = "----WebKitFormBoundaryE19zNvXGzXaLvS5C";
    private static final String DELIMETER_TWO_HYPHENS = "--";
    private static final String DELIMETER_CRLF = "\r\n";
    private static final String PAYLOAD_CONTENT_DISPOSITION = "Content-Disposition: form-data; name=";
    private static final String PAYLOAD_FILENAME = "; filename =";
    private static final String PAYLOAD_CONTENT_TYPE = "Content-Type: ";
    private static final String PAYLOAD_FIELD_FILE = "\"file\"";
    private static final String PAYLOAD_FIELD_JSON = "\"json\"";

    private static final String HEADER_CONTENT_TYPE_VALUE_JSON = "application/json; charset=utf-8";

    private static final String JSON_COLLECTION_ID = "collectionId";
    private static final String JSON_TITLE = "title";
    private static final String JSON_DESCRIPTION = "description";
    /**
     * Description words that start with this mark become tags; see parseDescription.
     */
    private static final String HASH_TAG = "#";
    private static final String JSON_TAG_NAME = "tagName";
    private static final String COMMA = ",";
    private static final String JSON_IS_DOWNLOADABLE = "isDownloadable";
    private static final String JSON_COLLECTION_NAME = "collectionName";

    private RequestUtil() {
    }

    // Base64 SHA digest of the app's signing certificate (the last one if several)
    static String getKeyHash(Context context) {
        // Stays null when the package lookup or digest fails, because each caught exception is
        // only printed.
        String result = null;

        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // One digest is computed per signature, and each one overwrites result.
            for (Signature signature : info.signatures) {
                // A fresh digest per signature keeps bytes from earlier certificates out of each
                // hash.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // NO_WRAP: a line break in a header value makes the HTTP stack refuse the request.
                result = new String(Base64.encode(md.digest(), Base64.NO_WRAP), CHARSET_UTF_8);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    static String getResource(final String url, final String keyHash) throws
            SocketTimeoutException, IOException {
        // Nothing calls connect() here; the getResponseCode call in readStream opens the
        // connection and sends the GET.
        HttpURLConnection connection = createGetRequestConnection(url, keyHash);

        String result = readStream(connection);
        connection.disconnect();
        return result;
    }

    /**
     * rawData's path must name a readable local file, because writeStreamForArtwork opens it with
     * FileInputStream.
     */
    static String uploadArtwork(final String url, final ArtworkResource artworkResource,
            final Uri rawData, final String keyHash)
            throws JSONException, SocketTimeoutException, IOException {
        HttpURLConnection connection = createMultipartPostRequestConnection(
                url, keyHash);
        // The body is fully written and its stream closed before readStream asks for the response
        // code.
        writeStreamForArtwork(connection, artworkResource, rawData);

        String result = readStream(connection);
        connection.disconnect();
        return result;
    }

    /**
     * Posts a JSON object with the single key collectionName and returns the server's answer body.
     */
    static String addCollection(final String url, final String collectionName,
            final String keyHash)
            throws JSONException, SocketTimeoutException, IOException {
        HttpURLConnection connection = createPostRequestConnection(
                url, keyHash);
        writeStreamForCollection(connection, collectionName);

        String result = readStream(connection);
        connection.disconnect();
        return result;
    }

    private static HttpURLConnection createGetRequestConnection(final String url,
            final String keyHash) throws SocketTimeoutException, IOException {
        URL targetUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) targetUrl
                .openConnection();
        connection.setConnectTimeout(CONNECTION_TIMEOUT * 1000);
        connection.setReadTimeout(READ_TIMEOUT * 1000);
        connection.setRequestProperty(HEADER_ACCEPT_KEY, HEADER_ACCEPT_VALUE);
        connection.setRequestProperty(HEADER_USER_AGENT_KEY, HEADER_USER_AGENT_VALUE);
        // The GET sends a JSON content type even though no body is written for it.
        connection.setRequestProperty(HEADER_CONTENT_TYPE_KEY, HEADER_CONTENT_TYPE_VALUE_JSON);
        connection.setRequestProperty(HEADER_KEY_HASH, keyHash);

        connection.setRequestMethod(HttpMethod.GET.name());

        return connection;
    }

    private static HttpURLConnection createMultipartPostRequestConnection(final String url,
            final String keyHash) throws SocketTimeoutException, IOException {
        URL targetUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) targetUrl
                .openConnection();
        connection.setConnectTimeout(CONNECTION_TIMEOUT * 1000);
        connection.setReadTimeout(READ_TIMEOUT * 1000);
        connection.setRequestProperty(HEADER_ACCEPT_KEY, HEADER_ACCEPT_VALUE);
        connection.setRequestProperty(HEADER_USER_AGENT_KEY, HEADER_USER_AGENT_VALUE);
        // This boundary must match the one written between parts by writeFileField, writeFormField
        // and writeStreamForArtwork, or the server can't split the parts.
        connection.setRequestProperty(HEADER_CONTENT_TYPE_KEY,
                HEADER_CONTENT_TYPE_VALUE_MULTIPART + DELIMETER_BOUNDARY);
        connection.setRequestProperty(HEADER_KEY_HASH, keyHash);

        connection.setRequestMethod(HttpMethod.POST.name());
        connection.setDoInput(true);
        // getOutputStream requires doOutput to be true; without it, writing the body throws.
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        // Opening the connection here means connect-timeout and network errors come from this
        // method, and headers can no longer be changed afterwards.
        connection.connect();

        return connection;
    }

    private static HttpURLConnection createPostRequestConnection(final String url,
            final String keyHash) throws SocketTimeoutException, IOException {
        URL targetUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) targetUrl
                .openConnection();
        connection.setConnectTimeout(CONNECTION_TIMEOUT * 1000);
        connection.setReadTimeout(READ_TIMEOUT * 1000);
        connection.setRequestProperty(HEADER_ACCEPT_KEY, HEADER_ACCEPT_VALUE);
        connection.setRequestProperty(HEADER_USER_AGENT_KEY, HEADER_USER_AGENT_VALUE);
        connection.setRequestProperty(HEADER_CONTENT_TYPE_KEY, HEADER_CONTENT_TYPE_VALUE_JSON);
        connection.setRequestProperty(HEADER_KEY_HASH, keyHash);

        connection.setRequestMethod(HttpMethod.POST.name());
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.connect();

        return connection;
    }

    /**
     * Joins the lines without their terminators, so a body of "{", "\"a\":1" and "}" on three
     * lines comes back as {"a":1}.
     */
    private static String readStream(final HttpURLConnection connection) throws SocketTimeoutException,
            IOException {
        StringBuilder resultBuilder = new StringBuilder();
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line, so it may throw SocketTimeoutException after READ_TIMEOUT.
            if (connection.getResponseCode() == HTTP_STATUS_OK) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            // getErrorStream() is null when an error answer has no body: it reads as an empty
            // answer, which ResponseCallback reports as a server error.
            if (inputStream == null) {
                return "";
            }
            reader = new BufferedReader(new InputStreamReader(inputStream, CHARSET_UTF_8));

            String line;
            while ((line = reader.readLine()) != null) {
                resultBuilder.append(line);
            }
        } finally {
            // Closing the reader also closes the stream it wraps; the separate check on
            // inputStream covers the case where the reader was never built.
            if (reader != null) {
                reader.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return resultBuilder.toString();
    }

    private static void writeStreamForArtwork(final HttpURLConnection connection,
            final ArtworkResource artworkResource,
            final Uri rawData) throws JSONException, SocketTimeoutException, IOException {
        DataOutputStream outputStream = null;
        FileInputStream fileInputStream = null;
        try {
            // Only the path part of the Uri is used, so the Uri must point at a file-system path.
            String filePath = rawData.getPath();
            File file = new File(filePath);
            fileInputStream = new FileInputStream(file);
            outputStream = new DataOutputStream(connection.getOutputStream());
            // The MIME type is chosen from the extension in the path string, for example "png" for
            // ".../a.png".
            String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(extension);

            // This order fixes the body layout: the file part first, then the JSON part, then the
            // closing boundary.
            writeFileField(outputStream, file.getName(), mimeType, fileInputStream);
            writeFormField(outputStream, createJsonStringForArtwork(artworkResource));

            // The trailing "--" after the boundary tells the server that no more parts follow.
            outputStream.writeBytes(DELIMETER_TWO_HYPHENS + DELIMETER_BOUNDARY
                    + DELIMETER_TWO_HYPHENS + DELIMETER_CRLF);
        } finally {
            // Closing in finally releases the file even when a write fails; the output stream is
            // flushed before closing so buffered bytes reach the connection.
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        }
    }

    private static void writeStreamForCollection(final HttpURLConnection connection,
            final String collectionName) throws JSONException, SocketTimeoutException, IOException {
        DataOutputStream outputStream = null;

        try {
            outputStream = new DataOutputStream(connection.getOutputStream());
            JSONObject json = new JSONObject();
            json.put(JSON_COLLECTION_NAME, collectionName);

            // write with UTF-8 bytes is used instead of writeBytes, because writeBytes keeps only
            // the low byte of each char and would garble names outside ASCII.
            outputStream.write(json.toString().getBytes(CHARSET_UTF_8));
        } finally {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        }
    }

    private static void writeFileField(final DataOutputStream outputStream, final String fileName,
            final String type, final FileInputStream fileInputStream)
            throws SocketTimeoutException, IOException {
        // Each part is "--boundary" CRLF, then header lines, then an empty CRLF line, then the
        // content and a closing CRLF.
        outputStream.writeBytes(DELIMETER_TWO_HYPHENS + DELIMETER_BOUNDARY + DELIMETER_CRLF);
        outputStream.writeBytes(PAYLOAD_CONTENT_DISPOSITION + PAYLOAD_FIELD_FILE
                + PAYLOAD_FILENAME + '\"' + fileName + '\"' + DELIMETER_CRLF);
        outputStream.writeBytes(PAYLOAD_CONTENT_TYPE + type + DELIMETER_CRLF);
        outputStream.writeBytes(DELIMETER_CRLF);

        // Copies the file in chunks of at most 1024 bytes, each sized by available(), and the loop
        // ends once read returns 0 or -1.
        int bytesAvailable = fileInputStream.available();
        int bufferSize = Math.min(bytesAvailable, 1024);
        byte[] buffer = new byte[bufferSize];
        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        while (bytesRead > 0) {
            outputStream.write(buffer, 0, bufferSize);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, 1024);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }

        // Ends the file content so that the next boundary line starts on its own line.
        outputStream.writeBytes(DELIMETER_CRLF);
    }

    private static void writeFormField(final DataOutputStream outputStream, final String value)
            throws SocketTimeoutException, IOException {
        outputStream.writeBytes(DELIMETER_TWO_HYPHENS + DELIMETER_BOUNDARY + DELIMETER_CRLF);
        // The JSON part carries only a disposition line and no Content-Type line.
        outputStream.writeBytes(PAYLOAD_CONTENT_DISPOSITION + PAYLOAD_FIELD_JSON);
        outputStream.writeBytes(DELIMETER_CRLF);
        outputStream.writeBytes(DELIMETER_CRLF);
        // Sent as UTF-8 bytes for the same reason as the collection body.
        outputStream.write(value.getBytes(CHARSET_UTF_8));
        outputStream.writeBytes(DELIMETER_CRLF);
    }

    private static String createJsonStringForArtwork(final ArtworkResource artworkResource)
            throws JSONException {
        JSONObject json = new JSONObject();

        // The JSON keys here are the field names the server reads from the "json" part.
        json.put(JSON_COLLECTION_ID, artworkResource.getCollectionId());
        json.put(JSON_TITLE, artworkResource.getTitle());
        json.put(JSON_DESCRIPTION, artworkResource.getDescription());
        // The full description is sent as it is, and the words marked with a hash are also sent
        // separately as a tag list.
        String description = parseDescription(artworkResource.getDescription());
        // The tagName key is left out entirely when the description has no hash-marked words.
        if (description != null) {
            json.put(JSON_TAG_NAME, description);
        }
        json.put(JSON_IS_DOWNLOADABLE, artworkResource.getDownloadable());

        return json.toString();
    }

    private static String parseDescription(final String description) {
        // Splits on runs of whitespace, so "sunset  #sky #sea" gives the words "sunset", "#sky"
        // and "#sea", which yield the string "sky,sea".
        String[] words = description.split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (word.startsWith(HASH_TAG)) {
                // Only the leading mark is dropped, so a lone "#" adds an empty tag and "#a#b"
                // becomes "a#b".
                sb.append(word.substring(1)).append(COMMA);
            }
        }
        final int len = sb.length();
        if (len != 0) {
            // Removes the comma that follows the last tag, so "sky,sea," becomes "sky,sea".
            sb.deleteCharAt(len - 1);
            return sb.toString();
        } else {
            // Returns null rather than an empty string, so the caller can leave the tagName key
            // out.
            return null;
        }
    }
}
