/*
 * Sends an HTTP POST on AsyncTask's thread pool and passes the host, status code and status
 * message to the native logResponse when it finishes. _createAndExecute is the only way to build
 * and start a task. activeTasks holds each task from onPreExecute until onPostExecute or
 * onCancelled, callbacks that AsyncTask runs on the main thread.
 */
package com.elmedor.utils;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class HttpAsyncTask extends AsyncTask<Void, Void, HttpAsyncTask.HttpResult> {

	public static class HttpResult {
		/**
		 * Stays 0 when an IOException ends the request before a status is read; responseMessage
		 * then holds the exception's message.
		 */
		public int responseCode;
		public String responseMessage;
	}

	private static final Set<HttpAsyncTask> activeTasks = new HashSet<>();

	private URL url;
	private String body;
	private String contentType;

	public static void _createAndExecute(String url, String body, String contentType) {
		HttpAsyncTask newTask = new HttpAsyncTask(url, body, contentType);
		newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private HttpAsyncTask(String url, String body, String contentType) {
		super();
		this.body = body;
		this.contentType = contentType;
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			// In the case of failure, the url will be null below
		}
	}

	@Override
	protected void onPreExecute() {
		activeTasks.add(this);
	}

	@Override
	protected void onPostExecute(HttpResult result) {
		logResponse(url.getHost(), result.responseCode, result.responseMessage);
		activeTasks.remove(this);
	}

	@Override
	protected void onCancelled() {
		activeTasks.remove(this);
	}

	@Override
	protected HttpResult doInBackground(Void... params) {
		HttpResult result = new HttpResult();

		HttpURLConnection conn;
		DataOutputStream out;
		try {
			conn = (HttpURLConnection) url.openConnection();

			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			conn.setRequestMethod("POST");
			// 60 * 1000 = 60000 ms, a one-minute limit on opening the connection.
			conn.setConnectTimeout(60 * 1000);

			out = new DataOutputStream(conn.getOutputStream());
			// writeBytes sends only the low eight bits of each char.
			out.writeBytes(body);

			// getOutputStream has already connected, so this call adds nothing.
			conn.connect();
			result.responseCode = conn.getResponseCode();
			result.responseMessage = conn.getResponseMessage();

			out.flush();
			out.close();
		} catch (IOException e) {
			result.responseMessage = e.getMessage();
		}

		return result;
	}

	/**
	 * Implemented in native code through JNI.
	 */
	private native void logResponse(String host, int statusCode, String statusMessage);
}
