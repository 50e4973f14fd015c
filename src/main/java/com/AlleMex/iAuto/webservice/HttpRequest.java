/*
 * Both request kinds go through execute(). It opens the connection with serverUrl applied, sends a
 * JSON body for POST, and hands the open stream of a 200 reply to the caller's ResponseHandler.
 * The handler does its work inside the call, so results come back only through it.
 */
package com.AlleMex.iAuto.webservice;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Blocking HTTP calls. Any failure (no connection, a status other than 200, or an exception thrown
 * by handleResponse) ends in handler.handleException(); nothing is thrown to the caller.
 */
public class HttpRequest {

	/**
	 * Applied separately to connecting and to reading, in milliseconds.
	 */
	private static final int TIMEOUT = 20000;

	public static void executePostRequest(String url, JSONObject json, ResponseHandler handler) {
		execute(url, json.toString(), handler);
	}

	public static void executeGetRequest(String url, ResponseHandler handler) {
		execute(url, null, handler);
	}

	/**
	 * With the system property iauto.server set (e.g. http://127.0.0.1:41234), it replaces the
	 * scheme, host and port of the url; path and query are kept.
	 */
	public static String serverUrl(String url) throws MalformedURLException {
		String server = System.getProperty("iauto.server");
		return server == null ? url : server + new URL(url).getFile();
	}

	private static void execute(String url, String body, ResponseHandler handler) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A body makes the request a POST; without one, HttpURLConnection keeps its default of
			// GET.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				handler.handleException();
				return;
			}
			InputStream is = conn.getInputStream();
			try {
				handler.handleResponse(is);
			} finally {
				// Closed even when handleResponse throws; that exception then reaches the catch
				// below, so handleException can follow a partly finished handleResponse.
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.handleException();
		} finally {
			if (conn != null) {
				// Runs on every path, including the early return for a non-200 reply.
				conn.disconnect();
			}
		}
	}
}
