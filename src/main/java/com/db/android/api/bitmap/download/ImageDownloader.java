/*
 * Fetches a URL synchronously on the calling thread and returns the whole body as bytes, setting
 * any given request headers first.
 */
package com.db.android.api.bitmap.download;

import com.db.android.api.http.HttpClient;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 同步下载图片
 */
public final class ImageDownloader {

	/**
	 * @return the body, or null on any failure or a status other than 200
	 */
	public byte[] download(String url, Map<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// getResponseCode sends the request. A non-200 status and any exception below both end
			// in null, so callers cannot tell failures apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// copy closes the input stream. The disconnect in finally releases the connection even
			// after an early return.
			HttpClient.copy(conn.getInputStream(), out);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
