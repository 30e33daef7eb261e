/*
 * Sends form-encoded HTTP requests on a background thread and delivers the parsed result or the
 * error to a callback on the main thread. getJsonData starts a thread that calls request, passes
 * the body text to the caller's BaseParser, and posts success or fail through a main-looper
 * Handler. request writes parameters as a UTF-8 form body, only when params is non-null. Any
 * status other than 200 counts as an error. The server base address comes from a system property,
 * so tests can point the app elsewhere.
 */
package com.calneto.net;

import android.os.Handler;
import android.os.Looper;

import com.calneto.parse.BaseParser;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** 访问学校服务器，结果在主线程回调 */
public class HttpClientUtils {

	/** 学校服务器地址，可用系统属性 bms.server 指定 */
	public static String getServer() {
		// Falls back to the built-in address when the property is unset.
		return System.getProperty("bms.server", "http://203.0.113.5/bms");
	}

	public interface JsonRequestCallBack<T> {
		void success(T object);

		void fail(String errorinfo);
	}

	public <T> void getJsonData(final HttpMethod method, final String url,
			final RequestParams params, final BaseParser<T> parser,
			final JsonRequestCallBack<T> callBack) {
		// The handler is bound to the main looper, so callbacks can touch views whatever thread
		// called getJsonData.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Parsing runs on the worker thread, so any exception from the network or the
					// parser ends in fail.
					final T object = parser.parseObject(request(method, url, params));
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.success(object);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// fail receives only the exception's toString text.
							callBack.fail(e.toString());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Connect and read each time out after 10 seconds, and those errors surface as exceptions.
	 */
	private static String request(HttpMethod method, String url, RequestParams params)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod(method.name());
		if (params != null) {
			StringBuilder body = new StringBuilder();
			// Builds key=value pairs joined by '&', for example phoneNo=138...&password=..., with
			// keys and values encoded as UTF-8.
			for (Map.Entry<String, String> entry : params.getBodyParams().entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		// Any status other than 200, including other 2xx codes, throws an exception, so the
		// caller's fail runs.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until read returns -1 at end of stream, collecting all bytes before decoding as
		// UTF-8.
		for (int n; (n = in.read(buffer)) > 0;) {
			data.write(buffer, 0, n);
		}
		in.close();
		return data.toString("UTF-8");
	}
}
