/*
 * Wraps HttpURLConnection for text requests by POST, GET, DELETE and PUT, and for downloading
 * image bytes. Each protected entry method first throws NonetException when NetWork.getAPNType
 * reports -1. It then loads the saved cookie from the "Cookie" preferences under key "COOKIE" and
 * passes it to the matching do method, which sends it only when isLogin is true. A 200 body comes
 * back as one string and any other status as null; POST and GET can store a new cookie, and GET
 * and DELETE open LoginActivity when the body reports a lapsed login.
 */
package com.quavinix.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.quavinix.cxtx.LoginActivity;
import com.quavinix.sys.SystemUtil;
import com.quavinix.util.ParamsValue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpConnet {
	/**
	 * Sixty seconds in milliseconds. It is the connect timeout of every text request and the read
	 * timeout of POST, DELETE and PUT, while image downloads use their own 6000 ms.
	 */
	private static final int TIME = 60 * 1000;

	/**
	 * Because the lock is static, checkGet calls on different instances still wait for one
	 * another, so images download one at a time.
	 */
	private static Object lock = new Object();

	protected String post(String url, String parmasStr, Context context,
			boolean isLogin, boolean isSaveSession)
			throws SocketTimeoutException, ConnectTimeoutException,
			NonetException, Exception {
		if (NetWork.getAPNType(context) == -1) {
			throw new NonetException();
		}
		// The cookie is re-read on every call, so one stored by an earlier response is sent with
		// the next request.
		rememberCookie = context.getSharedPreferences("Cookie", Context.MODE_PRIVATE);
		String session = rememberCookie.getString("COOKIE", null);
		return doPost(url, parmasStr, context, session, isLogin, isSaveSession);
	}

	private String doPost(String path, String parmasStr, Context context,
			String session, boolean isLogin, boolean isSaveSession)
			throws SocketTimeoutException, ConnectTimeoutException, Exception {
		HttpURLConnection conn = null;
		// An empty or null path returns null before any connection opens, which callers cannot
		// tell apart from a non-200 reply.
		if (path == null || path.equals("")) {
			return null;
		}
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			if (session != null && isLogin) {
				conn.setRequestProperty("Cookie", session);
			}
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setReadTimeout(TIME);
			conn.setConnectTimeout(TIME);
			OutputStream outStream = conn.getOutputStream();
			// The body is sent as UTF-8 exactly as given, so parmasStr must already be encoded.
			// Writing to the stream opens the connection, so the later connect() has no further
			// effect.
			outStream.write(parmasStr.getBytes("utf-8"));
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String res = convertStreamToString(conn.getInputStream());
				if (isSaveSession) {
					// Header index 0 may be the status line, whose key is null and would end the
					// loop at once. The scan therefore starts at 1 and stops at the first missing
					// key.
					int i = 1;
					while (true) {
						String key = conn.getHeaderFieldKey(i);
						if (key == null) {
							break;
						}
						if (key.equalsIgnoreCase("set-cookie")) {
							String cookieVal = conn.getHeaderField(i);
							// Only cookies naming PHPSESSID are kept, cut to their first
							// name=value pair, so "PHPSESSID=ab12; path=/" is stored as
							// "PHPSESSID=ab12;". Each match overwrites the previous one, so the
							// last one wins.
							if (cookieVal.indexOf("PHPSESSID") != -1) {
								cookieVal = cookieVal.split(";")[0]
										+ ";";
								rememberCookie = context.getSharedPreferences(
										"Cookie", 0);
								Editor e = rememberCookie.edit();
								e.putString("COOKIE", cookieVal);
								e.commit();
							}
						}
						i++;
					}
				}
				return res;
			} else {
				return null;
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * readLine strips line breaks, so a body of "a\nb" comes back as "ab", and bytes are decoded
	 * with the platform default charset. A failure while reading or closing yields null and
	 * discards any text already read.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				return null;
			}
		}
	}

	/**
	 * Unlike checkGet, this takes no lock and lets every exception reach the caller.
	 */
	protected byte[] getImg(String queryString, Context context)
			throws SocketTimeoutException, ConnectTimeoutException,
			NonetException, Exception {
		if (NetWork.getAPNType(context) == -1) {
			throw new NonetException();
		}
		return doGet(queryString);
	}

	/**
	 * GET方式发送请求
	 * 
	 * @param path
	 *            请求路径
	 * @param parmas
	 *            get请求参数
	 * @param context
	 *            上下文
	 * @return 不为空，返回http响应数据；为空，http响应码不为200或登录已失效
	 */
	protected String get(String path, Map<String, String> parmas,
			Context context, boolean isLogin, boolean isSaveSession)
			throws SocketTimeoutException, ConnectTimeoutException,
			NonetException, Exception {
		if (NetWork.getAPNType(context) == -1) {
			throw new NonetException();
		}
		rememberCookie = context.getSharedPreferences("Cookie", Context.MODE_PRIVATE);
		String session = rememberCookie.getString("COOKIE", null);
		return doGet(path, parmas, context, session, isLogin, isSaveSession);
	}

	private String doGet(String path, Map<String, String> parmas,
			Context context, String session, boolean isLogin,
			boolean isSaveSession) throws SocketTimeoutException,
			ConnectTimeoutException, Exception {
		HttpURLConnection conn = null;
		if (path == null || path.equals("")) {
			return null;
		}
		try {
			// The result of ParamsValue.addParamsValue is appended straight onto the path, which
			// is logged in full before the request.
			path += new ParamsValue().addParamsValue(parmas);
			SystemUtil.sysOut("------" + path + "------");
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			if (isLogin && session != null) {
				conn.setRequestProperty("Cookie", session);
			}
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setConnectTimeout(TIME);
			// getResponseCode opens the connection itself. Only a connect timeout is set for this
			// request.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String res = convertStreamToString(conn.getInputStream());
				// The lapse check is a plain substring match on "isLogin":false with no spaces. It
				// runs before the cookie scan, so a lapsed reply never replaces the stored cookie.
				if (isLogin && res != null && res.contains("\"isLogin\":false")) {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("Expire", true);
					context.startActivity(intent);
					return null;
				}
				if (isSaveSession) {
					int i = 1;
					while (true) {
						String key = conn.getHeaderFieldKey(i);
						if (key == null) {
							break;
						}
						if (key.equalsIgnoreCase("set-cookie")) {
							String cookieVal = conn.getHeaderField(i);
							// Unlike POST, every Set-Cookie header is stored, not only PHPSESSID,
							// each cut to its first name=value pair; the last one read stays
							// saved.
							cookieVal = cookieVal.split(";")[0]
									+ ";";
							rememberCookie = context.getSharedPreferences(
									"Cookie", 0);
							Editor e = rememberCookie.edit();
							e.putString("COOKIE", cookieVal);
							e.commit();
						}
						i++;
					}
				}
				return res;
			} else {
				return null;
			}
		} finally {
			conn.disconnect();
		}
	}

	protected String delete(String path, Map<String, String> parmas,
			Context context, boolean isLogin)
			throws SocketTimeoutException, ConnectTimeoutException,
			NonetException, Exception {
		if (NetWork.getAPNType(context) == -1) {
			throw new NonetException();
		}
		rememberCookie = context.getSharedPreferences("Cookie", Context.MODE_PRIVATE);
		String session = rememberCookie.getString("COOKIE", null);
		return doDelete(path, parmas, context, session, isLogin);
	}

	/**
	 * Public, and unlike the other do methods it has no empty-path check. res stays null for any
	 * status other than 200, and a lapsed login opens LoginActivity and returns null, as in GET.
	 */
	public String doDelete(String urlStr, Map<String, String> parmas,
			Context context, String session, boolean isLogin)
			throws SocketTimeoutException, ConnectTimeoutException,
			NonetException, Exception {
		urlStr += new ParamsValue().addParamsValue(parmas);
		URL url = new URL(urlStr);
		String res = null;
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (isLogin && session != null) {
			conn.setRequestProperty("Cookie", session);
		}
		conn.setDoInput(true);
		conn.setReadTimeout(TIME);
		conn.setConnectTimeout(TIME);
		conn.setRequestMethod("DELETE");
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			res = convertStreamToString(conn.getInputStream());
			if (isLogin && res != null && res.contains("\"isLogin\":false")) {
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("Expire", true);
				context.startActivity(intent);
				return null;
			}
		}
		return res;
	}
	
	protected String put(String url,
			Map<String, String> parmas, Context context, boolean isLogin)
			throws SocketTimeoutException, ConnectTimeoutException,
			NonetException, Exception {
		if (NetWork.getAPNType(context) == -1) {
			throw new NonetException();
		}
		rememberCookie = context.getSharedPreferences("Cookie", Context.MODE_PRIVATE);
		String session = rememberCookie.getString("COOKIE", null);
		return doPut(url, parmas, context, session, isLogin);
	}

	private String doPut(String path, Map<String, String> parmas,
			Context context, String session, boolean isLogin)
			throws SocketTimeoutException, ConnectTimeoutException, Exception {
		HttpURLConnection conn = null;
		if (path == null || path.equals("")) {
			return null;
		}
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			// Parameters go in the body and are encoded with the platform default charset rather
			// than POST's explicit UTF-8. PUT neither stores cookies nor checks for a lapsed
			// login.
			String content = new ParamsValue().addPostParamsValue(parmas);
			SystemUtil.sysOut("doPut content        " +content);
			if (isLogin && session != null) {
				conn.setRequestProperty("Cookie", session);
			}
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setReadTimeout(TIME);
			conn.setConnectTimeout(TIME);
			OutputStream outStream = conn.getOutputStream();
			outStream.write(content.getBytes());
			conn.connect();
			SystemUtil.sysOut("conn.getResponseCode()      " +conn.getResponseCode());
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return convertStreamToString(conn.getInputStream());
			} else {
				return null;
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 有网络时发送请求，获取图片字节数据
	 * @param queryString
	 *            网络图片地址
	 * @return 图片字节数据，无网络或请求失败时为null
	 */
	public byte[] checkGet(String queryString, Context context) {
		byte[] img = null;
		if (NetWork.getAPNType(context) == -1) {
			return img;
		}
		// All failures are logged and swallowed, so the caller sees null for no network, an empty
		// URL, a non-200 status or any exception.
		synchronized (lock) {
			try {
				img = doGet(queryString);
			} catch (ConnectTimeoutException e) {
				System.out.println("网络连接超时！   " + e);
			} catch (Exception e) {
				System.out.println("Exception   " + e);
			}
		}

		return img;
	}

	private SharedPreferences rememberCookie;

	/**
	 * Holds the 1 KB read buffer while an image is read and is set back to null afterwards. It
	 * belongs to the instance, not to a single call.
	 */
	byte[] buffer = null;

	/**
	 * 发送GET请求，获取响应的图片字节数据
	 * 
	 * @param queryString
	 *            图片的http地址
	 * @return byte[]：http响应码为200时，返回获取到的图片字节数据，否则返回null
	 */
	private byte[] doGet(String queryString)
			throws ConnectTimeoutException,
			Exception {
		byte[] b = null;
		if (queryString == null || queryString.equals("")) {
			return b;
		}
		HttpURLConnection conn = null;
		try {
			URL url = new URL(queryString);
			conn = (HttpURLConnection) url.openConnection();
			// The identity encoding asks the server not to compress the reply, so the bytes read
			// are the image as sent.
			conn.setRequestProperty(
					"Accept-Encoding", "identity");
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// This 6000 ms connect timeout is much shorter than TIME, and no read timeout is set.
			conn.setConnectTimeout(6000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
				// 用固定大小的缓冲区读取
				buffer = new byte[1024];
				System.gc();
				try {
					int len = 0;
					while ((len = inStream.read(buffer)) != -1) {
						outSteam.write(buffer, 0, len);
					}
				} catch (OutOfMemoryError o) {
					System.out.println("内存溢出啦  " + o);
					// a partial image is dropped, so the caller gets no bytes
					outSteam.reset();
				}
				buffer = null;
				outSteam.close();
				inStream.close();
				// After the OutOfMemoryError reset, this is a zero-length array rather than null,
				// so callers get an empty result distinct from the null of a non-200 reply.
				b = outSteam.toByteArray();
			}
		} finally {
			try {
				// If new URL fails, conn is still null. The resulting NullPointerException is
				// caught and logged here, so the original exception is the one that propagates.
				conn.disconnect();
			} catch (Exception e) {
				System.out.println("Exception        " + e);
			}
		}
		return b;
	}

}
