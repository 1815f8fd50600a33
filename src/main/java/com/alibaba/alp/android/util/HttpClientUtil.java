/*
 * Sends form posts and opens downloads through one helper that applies 15-second connect and read
 * timeouts. post builds a URL-encoded UTF-8 body, writes it with a fixed length, reads the whole
 * response into a string and always disconnects. download leaves its connection open and hands the
 * response stream to the caller.
 */
package com.alibaba.alp.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP请求工具，走HttpURLConnection，因此系统的代理设置对它生效
 */
public class HttpClientUtil {

	private static final String CHARSET = "UTF-8";

	/**
	 * The limit applies to connecting and to each read separately, so a slow server can hold a
	 * call for longer than 15 seconds in total.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * 以UTF-8表单POST参数，返回响应体
	 */
	public static String post(String url, List<NameValuePair> params) throws IOException {
		// Example: the pairs (a, "x y") and (b, null) give a=x+y&b=, because URLEncoder turns a
		// space into + and a null value becomes empty.
		StringBuilder form = new StringBuilder();
		for (NameValuePair param : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(param.getName(), CHARSET)).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), CHARSET));
		}
		byte[] body = form.toString().getBytes(CHARSET);

		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// In fixed-length mode the body is streamed without being buffered, and writing any
			// other number of bytes than body.length makes the request fail.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();

			// For status codes of 400 and above this throws an IOException, so callers get a
			// failure instead of an error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString(CHARSET);
		} finally {
			// Runs after the body has been fully read on success, and also on any exception from
			// the writing or reading above.
			conn.disconnect();
		}
	}

	/**
	 * GET文件，返回响应体的流，由调用方关闭
	 */
	public static InputStream download(String url) throws IOException {
		// Unlike post, nothing here disconnects. An error status throws before any stream is
		// returned.
		return open(url).getInputStream();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MILLIS);
		conn.setReadTimeout(TIMEOUT_MILLIS);
		return conn;
	}
}
