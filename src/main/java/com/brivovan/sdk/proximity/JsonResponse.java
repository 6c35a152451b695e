/*
 * Reads an HTTP-style response stream into a JSONObject and checks whether its status field says
 * okay.
 */
package com.brivovan.sdk.proximity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class JsonResponse {

	public static final Logger logger = new Logger(JsonResponse.class);

	private JsonResponse() {
	}

	/**
	 * Returns null when the stream is null, when reading or parsing fails, or when the top-level
	 * value is not an object (the cast failure is caught). A non-null stream is always closed.
	 */
	public static JSONObject parseJsonResponse(InputStream is) {
		JSONObject jsonResponse = null;
		if (null != is) {
			try {
				Writer writer = new StringWriter();
				char[] buffer = new char[1024];
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int count;
				while (-1 != (count = reader.read(buffer))) {
					writer.write(buffer, 0, count);
				}
				logger.d("Got Response: ", writer.toString());
				jsonResponse = (JSONObject) new JSONTokener(writer.toString()).nextValue();
			} catch (Exception e) {
				logger.e("Error reading JSON. Returning null due to: ", e);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					logger.e("Ignoring Error closing input stream", e);
				}
			}
		}
		return jsonResponse;
	}

	/**
	 * For {"status":"error","description":"bad key"} this logs bad key and returns false. The
	 * RuntimeException is only logged, never thrown.
	 */
	public static boolean isOkayStatus(JSONObject response) throws JSONException {
		if(null != response && response.has("status") && response.getString("status").equals("okay")) {
			return true;
		}
		RuntimeException error = (null == response) ? new RuntimeException("null response from server") : new RuntimeException(response.has("description") ? response.getString("description") : "unknown error");
		logger.e("ERROR:", error);
		return false;
	}

}
