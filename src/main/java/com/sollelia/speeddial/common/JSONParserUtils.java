/*
 * Fetches a URL with HttpURLConnection and parses the whole body, decoded as UTF-8, as one JSON
 * object. Callers get either the object or an exception.
 */
package com.sollelia.speeddial.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParserUtils {

	/**
	 * GETs the URL and parses its body. Any failure, a status other than 200 included, throws.
	 */
	public static JSONObject getJSONFromUrl(String url) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// getResponseCode sends the request, so the status is known before any body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// Reads 4096-byte chunks until the end of the stream, so a body of any length is
			// gathered before parsing.
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			// Runs both on return and on every exception, so the connection is released either
			// way.
			connection.disconnect();
		}
	}
}
