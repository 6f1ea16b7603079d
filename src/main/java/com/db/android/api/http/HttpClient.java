/*
 * Runs GET, form POST and file-download requests, each on its own new thread, and reports to an
 * ApiCallback on that same thread. get, post and download all lead to start, which spawns the
 * thread that calls execute. A non-null body selects POST, and a non-null path writes the response
 * to a file instead of returning a UTF-8 string. Only HTTP 200 counts as success: other statuses
 * go to onFail with the status code, and I/O errors go to onFail with -1.
 */
package com.db.android.api.http;

import android.content.Context;

import com.db.android.api.callback.ApiCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求类, 每个请求在新线程中执行, 回调也在该线程中执行
 */
public final class HttpClient {

	private static HttpClient instance;
	private Context mContext;

	private HttpClient(Context context) {
		this.mContext = context;
	}

	/**
	 * The first caller's context is kept.
	 */
	public static HttpClient getInstance(Context context) {
		if (instance == null) {
			synchronized (HttpClient.class) {
				if (instance == null) {
					instance = new HttpClient(context);
				}
			}
		}
		return instance;
	}

	public void get(String url, ApiCallback callback) {
		start(url, null, null, callback);
	}

	/**
	 * 以form-urlencoded (UTF-8) 提交参数
	 */
	public void post(String url, Map<String, String> params, ApiCallback callback) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A null value is sent as empty, so it becomes key=. Keys and values are
				// percent-encoded, for example "a b" becomes a+b.
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (IOException e) {
			// An encoding failure is reported on the caller's thread, and no request is started.
			callback.onFail(-1, e.getMessage());
			return;
		}
		// An empty map gives an empty body, which still selects POST because body is non-null.
		start(url, body.toString(), null, callback);
	}

	/**
	 * 下载到path, 成功后回调onDownloadSuccess
	 */
	public void download(String url, String path, ApiCallback callback) {
		start(url, null, path, callback);
	}

	private void start(final String url, final String body, final String path, final ApiCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				execute(url, body, path, callback);
			}
		}).start();
	}

	private void execute(String url, String body, String path, ApiCallback callback) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request and reads the status line, so a POST body must
			// already be written and closed by this point.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				callback.onFail(status, conn.getResponseMessage());
				return;
			}
			InputStream in = conn.getInputStream();
			if (path == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				// The whole response is buffered in memory and decoded as UTF-8, whatever charset
				// the server declares.
				callback.onSuccess(url, out.toString("UTF-8"));
			} else {
				File file = new File(path);
				// copy closes the FileOutputStream. The parent directory of path must already
				// exist, otherwise the FileNotFoundException goes to onFail with -1.
				copy(in, new FileOutputStream(file));
				callback.onDownloadSuccess(url, file);
			}
		} catch (IOException e) {
			callback.onFail(-1, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies the whole stream and closes both ends.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			// Each read returns at most 8192 bytes, and -1 marks the end of the stream. If every
			// read fills the buffer, a 20000-byte body is written as 8192, 8192 and 3616 bytes.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
