package com.drabevex.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drabevex.callback.OnConnectAPIListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the platform: GET when the body is null, else POST with the JSON body.
 * Runs off the UI thread and hands the answer (HTTP 2xx) or the failure to the listener on the
 * main thread. The system property platform.server (e.g. http://127.0.0.1:8089) replaces the
 * URL's scheme and host, keeping path and query.
 */
public class ConnectAPI {
	private final String url;
	private final String postBody;
	private final int requestCode;
	private final OnConnectAPIListener listener;

	public ConnectAPI(String url, String postBody, int requestCode, OnConnectAPIListener listener, Context context) {
		this.url = url;
		this.postBody = postBody;
		this.requestCode = requestCode;
		this.listener = listener;
	}

	public void startExecute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer = null;
				String error = null;
				try {
					answer = request();
				} catch (Exception e) {
					error = e.toString();
				}
				deliver(answer, error);
			}
		}).start();
	}

	private String request() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(target()).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		if (postBody != null) {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(postBody.getBytes("UTF-8"));
			out.close();
		}
		int status = connection.getResponseCode();
		if (status < 200 || status > 299) {
			throw new Exception("HTTP " + status + " " + url);
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			text.write(buffer, 0, n);
		}
		in.close();
		connection.disconnect();
		return text.toString("UTF-8");
	}

	private String target() {
		String server = System.getProperty("platform.server");
		if (server == null || server.isEmpty()) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	private void deliver(final String answer, final String error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (error == null) {
					listener.onSuccess(requestCode, answer);
				} else {
					listener.onFail(requestCode, error);
				}
			}
		});
	}
}
