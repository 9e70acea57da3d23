/*
 * Runs one HTTP GET per call on a new thread, builds the query string from params, and reports to
 * a DYHttpHandler by message: the body is stored on the handler first, then ON_RESP_SUCC or
 * ON_RESP_FAIL is sent to the handler's thread.
 */
package com.belbevo.common;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP GET off the UI thread; the answer reaches the handler's thread as a message whose what is
 * ON_RESP_SUCC (status 200, the body in getRespData()) or ON_RESP_FAIL.
 */
public class DYHttpMgr {

	public static final int ON_RESP_SUCC = 0;
	public static final int ON_RESP_FAIL = 1;

	public static abstract class DYHttpHandler extends Handler {
		/**
		 * Stays "" until a 200 response is read, and a later failure does not clear it.
		 */
		private String mRespData = "";

		public String getRespData() {
			return mRespData;
		}
	}

	public static void get(final String url, final HashMap<String, String> params, final DYHttpHandler handler) {
		new Thread(new Runnable() {
			public void run() {
				int what = ON_RESP_FAIL;
				try {
					StringBuilder query = new StringBuilder();
					// params must not be null; each pair is URL-encoded as UTF-8 and joined as
					// ?k=v&k=v, so {q: "a b"} gives ?q=a+b, in HashMap order.
					for (Map.Entry<String, String> entry : params.entrySet()) {
						query.append(query.length() > 0 ? "&" : "?")
								.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
								.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Any other status, or any exception on the way, leaves what as ON_RESP_FAIL.
					if (conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						for (int n; (n = in.read(buf)) > 0; ) {
							body.write(buf, 0, n);
						}
						in.close();
						// Stored before the message goes out, so the handler reads it while
						// handling ON_RESP_SUCC.
						handler.mRespData = body.toString("UTF-8");
						what = ON_RESP_SUCC;
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(what);
			}
		}).start();
	}
}
