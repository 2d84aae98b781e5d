/*
 * A small helper for fetching a resource over HTTP. Its one static method builds the connection,
 * checks the status and returns the open body stream, which the caller then has to close.
 */
package com.dalvetec.infinitestudio.image.search;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTools {

	/**
	 * Sends a GET request and returns the body of the reply. Any reply but 200 OK throws, so a
	 * caller never parses an error page.
	 */
	public static InputStream openHttpConnection(String urlString) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(urlString).openConnection();
		con.setInstanceFollowRedirects(true);
		con.setRequestMethod("GET");
		con.connect();

		int code = con.getResponseCode();
		if(code != HttpURLConnection.HTTP_OK) {
			String message = code + " " + con.getResponseMessage();
			// Only the failure path disconnects here; on success the connection stays open because
			// the returned stream reads from it.
			con.disconnect();
			throw new IOException(message);
		}
		return con.getInputStream();
	}

}
