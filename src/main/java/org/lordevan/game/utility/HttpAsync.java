/*
 * Runs form-style HTTP GET and POST requests, each on its own new thread, and reports back through
 * HttpAsyncCallback. Both methods build the same URL-encoded parameter string from a HashMap. GET
 * appends it after '?' and POST sends it as the request body, and both then read the response body
 * through _inputStreamToString. The callback runs on that worker thread, not the caller's, and
 * get() and post() return as soon as the thread is started. The sessionId and the original url are
 * passed back unchanged, so a caller can match each response to its request.
 */
package org.lordevan.game.utility;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpAsync {
	private static final String TAG = HttpAsync.class.getName();
	
	/**
	 * Callers get onData for the body of any HTTP response, successful or not, with span as the
	 * milliseconds from thread start until the body is fully read. They get onError with -1 when
	 * url is null or empty, and with -2 when any exception is thrown.
	 */
	public interface HttpAsyncCallback {
		public void onError(String sessionIdString, int reason, String url);
		public void onData(String sessionIdString, String data, String url, long span);
	}
	
	/**
	 * Returns immediately, and every outcome, including a bad url, is delivered later on the new
	 * thread, so a callback that touches views has to move to the UI thread itself.
	 */
	public static void get(final String sessionId, final String url, final HashMap<String, String> params, final HttpAsyncCallback callback) {
		Log.d(TAG, "get() start");
		
		new Thread(new Runnable(){
			public void run() {
				// The non-empty check also guards the last-character substring below, which would
				// throw on an empty string.
				if (null != url && url.length() > 0) {
					InputStream inputStream = null;
					HttpURLConnection connect = null;
					URL tmpUrl = null;
					int code = -1;
					String dataString = "";
					long startTime = 0;
					long endTime = 0;
					
					try {
						startTime = System.currentTimeMillis();
						
						String u = url;
						String preParam = "";
						// A single trailing '/' is dropped, so a base ending in 'path/' with
						// params {a: "1 2"} becomes 'path?a=1+2', because URLEncoder turns a space
						// into '+'.
						if (u.substring(u.length() - 1, u.length()).equalsIgnoreCase("/")) {
							u = url.substring(0, u.length() - 1);
						}
						
						if (null != params) {
							for (Map.Entry<String, String> entry : params.entrySet()) {
								String k = entry.getKey();
								String v = entry.getValue();
								// Keys and values are URL-encoded as UTF-8, and their order follows
								// HashMap iteration, which is unspecified.
								preParam += URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v, "UTF-8") + "&";
							}
							
							// Removes the '&' left after the last pair; an empty map leaves
							// preParam empty, so the URL gets no '?'.
							if (preParam.length() > 0) {
								preParam = preParam.substring(0, preParam.length() - 1);
							}
						}
						
						if (null != preParam && preParam.length() > 0) {
							tmpUrl = new URL(u + "?" + preParam);
						}
						else {
							tmpUrl = new URL(u);
						}
						
						connect = (HttpURLConnection)tmpUrl.openConnection();
						// Only the connect phase is limited to 2000 ms; no read timeout is set
						// here, so a slow response body keeps this thread waiting.
						connect.setConnectTimeout(2000);
						connect.setRequestMethod("GET");
						connect.connect();
						// getResponseCode blocks until the status line arrives.
						code = connect.getResponseCode();
						
						if (code == HttpURLConnection.HTTP_OK) {	
							// With no callback the body is never read.
							if (null != callback) {
								inputStream = connect.getInputStream();
								dataString = _inputStreamToString(inputStream);
								
								endTime = System.currentTimeMillis();
								callback.onData(sessionId, dataString, url, endTime - startTime);
								
								inputStream.close();
							}
						}
						else {
							if (null != callback) {
								// Non-200 answers still go to onData, not onError, so the caller
								// has to tell them apart from content, and data is null when there
								// is no error stream.
								inputStream = connect.getErrorStream();
								dataString = _inputStreamToString(inputStream);
								endTime = System.currentTimeMillis();
								callback.onData(sessionId, dataString, url, endTime - startTime);
								
								// the error stream is null when the server sent no body
								if (null != inputStream) {
									inputStream.close();
								}
							}
						}
					}
					catch (Exception e) {
						// Any failure from URL building to reading ends here and reports -2,
						// including one thrown by onData itself, so onError can follow an onData
						// call.
						e.printStackTrace();
						
						if (null != callback) {
							callback.onError(sessionId, -2, url);
						}
					}				
				}
				else {
					Log.e(TAG, "params is null!");
					if (null != callback) {
						// -1 marks a null or empty url, while the exception path uses -2.
						callback.onError(sessionId, -1, url);
					}
				}
			}
		}).start();
		
		Log.d(TAG, "get() end");
	}
	
	/**
	 * Same flow as get(), except the encoded parameters go in the request body and the URL is used
	 * without a query string.
	 */
	public static void post(final String sessionId, final String url, final HashMap<String, String> params, final HttpAsyncCallback callback) {
		Log.d(TAG, "post() start");
		
		new Thread(new Runnable(){
			public void run() {
				if (null != url && url.length() > 0) {
					InputStream inputStream = null;
					HttpURLConnection connect = null;
					URL tmpUrl = null;
					int code = -1;
					String dataString = "";
					long startTime = 0;
					long endTime = 0;
					
					try {
						startTime = System.currentTimeMillis();
						
						String u = url;
						String preParam = "";
						if (u.substring(u.length() - 1, u.length()).equalsIgnoreCase("/")) {
							u = url.substring(0, u.length() - 1);
						}
						
						if (null != params) {
							for (Map.Entry<String, String> entry : params.entrySet()) {
								String k = entry.getKey();
								String v = entry.getValue();
								preParam += URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v, "UTF-8") + "&";
							}
							
							if (preParam.length() > 0) {
								preParam = preParam.substring(0, preParam.length() - 1);
							}
						}
						
						tmpUrl = new URL(u);
						
						connect = (HttpURLConnection)tmpUrl.openConnection();
						connect.setConnectTimeout(2000);
						connect.setRequestMethod("POST");
						connect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						// Content-Length is the string's char count; after URL encoding every char
						// is ASCII, so it matches the bytes written by getBytes below, e.g.
						// 'a=1+2' is 5 chars and 5 bytes.
						connect.setRequestProperty("Content-Length", "" + preParam.length());
						// setDoOutput has to precede getOutputStream so that a body may be written
						// before the response is requested.
						connect.setDoOutput(true);
						
						OutputStream outStream = connect.getOutputStream();
						outStream.write(preParam.getBytes());
						
						connect.connect();
						// Reading the response code sends the written body and waits for the
						// status line.
						code = connect.getResponseCode();
						
						if (code == HttpURLConnection.HTTP_OK) {
							if (null != callback) {
								inputStream = connect.getInputStream();
								dataString = _inputStreamToString(inputStream);
								
								endTime = System.currentTimeMillis();
								callback.onData(sessionId, dataString, url, endTime - startTime);
								
								inputStream.close();
							}
						}
						else {
							if (null != callback) {
								inputStream = connect.getErrorStream();
								dataString = _inputStreamToString(inputStream);
								
								endTime = System.currentTimeMillis();
								callback.onData(sessionId, dataString, url, endTime - startTime);
								
								// the error stream is null when the server sent no body
								if (null != inputStream) {
									inputStream.close();
								}
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						
						if (null != callback) {
							callback.onError(sessionId, -2, url);
						}
					}
				}
				else {
					Log.e(TAG, "params is null!");
					if (null != callback) {
						callback.onError(sessionId, -1, url);
					}
				}
			}
		}).start();
		
		Log.d(TAG, "post() end");
	}
	
	/**
	 * Returns null for a null stream, otherwise the whole stream decoded with the platform default
	 * charset. A read that fails throws, so the caller reports onError.
	 */
	private static String _inputStreamToString(InputStream inputStream) {
		Log.d(TAG, "_inputStreamToString() start");
		byte[] buffer = null;
		int len = 0;
		String dataString = null;
		ByteArrayOutputStream bytes = null;
		
		try {
			if (null != inputStream) {
				bytes = new ByteArrayOutputStream();
				// Reads in 4 KB chunks until read returns -1, copying only the len bytes each read
				// filled, so a short final read adds no stale bytes.
				buffer = new byte[4096];
				
				while((len = inputStream.read(buffer)) != -1) {
					bytes.write(buffer, 0, len);
				}
				
				dataString = bytes.toString();
			}
			else {
				Log.e(TAG, "params is null!");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		Log.d(TAG, "_inputStreamToString() end");
		return dataString;
	}
}
