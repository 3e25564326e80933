/*
 * Sends HTTP requests through Apache HttpClient and returns each response body as one string.
 * postURL and upFile share a single lazily built client and a static cookie map. Cookie values
 * received from the server are copied into that map and sent back on later calls as form fields or
 * multipart text parts, not as Cookie headers. Both methods are synchronized on the class and
 * return the literal "Error" on failure; get uses its own client and returns null instead.
 * haveNetworkConnection checks connectivity and resets MyApplication.netWorkType when offline.
 */
package com.evrorix.unit.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class NetWork {
	/**
	 * 20 000 ms, applied as both the connect and the socket read timeout in postURL and upFile;
	 * get uses its own 30 s connect timeout instead.
	 */
	private static final int TIMEOUT = 1000 * 20;

	private static HashMap<String, String> CookieContiner = new HashMap<String, String>();// 保存服务端返回的 Cookie
	/**
	 * One client shared by every call and rebuilt lazily; any error or non-200 status sets it to
	 * null. Its single connection serves one request at a time, so postURL and upFile take turns.
	 */
	private static DefaultHttpClient httpclient = null;

	/**
	 * Returns true only when an active network exists and reports itself connected;
	 * getActiveNetworkInfo returns null when there is no active network.
	 */
	public static boolean haveNetworkConnection(Context appContext) {
		ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network_info = cm.getActiveNetworkInfo();
		if (network_info != null && network_info.isConnected()) {
			return true;
		} else {
			// When offline, the check also resets the shared network type to 0 before returning
			// false.
			MyApplication.netWorkType = 0;
		}
		return false;
	}

	// args： 向服务端发送的数据集合
	// return： 返回结果
	public static String postURL(HashMap<String, Object> args, boolean saveCookie, boolean sendCookie) {
		// UrlUitl builds the full request URL from args, so every request value travels in the
		// URL, and the body carries only cookies.
		String url = UrlUitl.getUrl(args);
		if (MyApplication.outLog)
			System.out.println("NetWork--->getId:" + Thread.currentThread().getId());
		return postURL(url, saveCookie, sendCookie);
	}

	/**
	 * Never saves cookies, and inverts its flag, so passing true means stored cookies are not
	 * sent.
	 */
	@Deprecated
	public static String postURL(HashMap<String, Object> args, boolean notSendCookie) {
		String url = UrlUitl.getUrl(args);
		if (MyApplication.outLog)
			System.out.println("NetWork--->getId:" + Thread.currentThread().getId());
		return postURL(url, false, !notSendCookie);
	}

	public static String postURL(String urlPath, boolean saveCookie, boolean sendCookie) {
		return postURL(urlPath, saveCookie, sendCookie, null);
	}
	
	/**
	 * Returns the response body with line breaks removed, or "Error" on a non-200 status, on any
	 * exception, or when closing the reader fails.
	 */
	public static synchronized String postURL(String urlPath, boolean saveCookie, boolean sendCookie, File file) {

		BufferedReader buffer = null;
		HttpParams httpParams = new BasicHttpParams();
		if (httpclient == null)
			httpclient = new DefaultHttpClient(httpParams);
		// Timeouts are set again on every call because the client may be a reused instance.
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
		HttpPost httppost;
		if (MyApplication.outLog)
			System.out.println("NetWork--->RequestUrl:" + urlPath);

		// A URL containing a colon, as any URL with a scheme does, is handed to HttpPost
		// unchanged.
		if (urlPath.indexOf(":")!=-1) {
			httppost = new HttpPost(urlPath);
		} else {
			URI uri = null;
			try {
				URL url = new URL(urlPath);
				uri = new URI(url.getProtocol(), url.getHost(), url.getPath(), url.getQuery(), null);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			httppost = new HttpPost(uri);
		}

		// Stored cookies become a UTF-8 form-encoded body; when sendCookie is false, the POST is
		// sent with no entity at all.
		if (sendCookie) {
			Iterator<Entry<String, String>> it = CookieContiner.entrySet().iterator();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				String key = pairs.getKey().toString();
				String val = pairs.getValue().toString();
				nvps.add(new BasicNameValuePair(key, val));
			}
			try {
				// 对提交的表单进行Encode.转换成UTF-8
				httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		}
		try {

			HttpResponse httpResponse = httpclient.execute(httppost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Dropping the client makes the next call build a fresh one, which also loses that
			// client's own cookie store; the static map keeps its entries.
			if (statusCode != HttpStatus.SC_OK) {
				httpclient = null;
				if (MyApplication.outLog)
					System.out.println("NetWork--->Error: statusCode=" + statusCode);
				return "Error";
			}
			if (saveCookie) {
				CookieStore cookiebox = null;
				if (httpclient != null)
					cookiebox = httpclient.getCookieStore();
				if (cookiebox != null) {
					List<Cookie> cookies = cookiebox.getCookies();
					if (!cookies.isEmpty()) {
						// The loop copies every cookie in the client's store, not just those from
						// this response, because the store accumulates while the same client is
						// reused. A name already present is overwritten with the newer trimmed
						// value.
						for (int i = 0; i < cookies.size(); i++) {
							Cookie cookie = cookies.get(i);
							String cookname = cookie.getName().trim();
							String cookvalue = cookie.getValue().trim();
							if (CookieContiner.containsKey(cookname)) {
								CookieContiner.remove(cookname);
							}
							CookieContiner.put(cookname, cookvalue);
						}
					}
				}
			}

			HttpEntity entity = httpResponse.getEntity();
			StringBuffer sb = new StringBuffer();

			buffer = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));

			// readLine strips line terminators, so a body of "a\nb" is returned as "ab".
			while (true) {
				String line = buffer.readLine();
				if (line == null) {
					break;
				}
				sb.append(line);
			}
			if (entity != null) {
				entity.consumeContent();
			}
			httppost.abort();
			String rs = sb.toString();
			if (MyApplication.outLog)
				System.out.println("NetWork--->RequestContent:" + rs);
			return rs;

		} catch (Exception e) {
			// Timeouts, connection failures and read errors all end here and reset the shared
			// client.
			httpclient = null;
			if (MyApplication.outLog) {
				System.out.println("NetWork--->Error: Exception=" + e.toString());
				e.printStackTrace();
			}
			return "Error";
		} finally {
			// A return inside finally replaces the try block's result, so a failed close yields
			// "Error" even after the body was read successfully.
			if (buffer != null) {
				try {
					buffer.close();
				} catch (Exception e) {
					httpclient = null;
					if (MyApplication.outLog) {
						System.out.println("NetWork--->Error: buffer.close ");
						e.printStackTrace();
					}
					return "Error";
				}
			}
		}
	}

	public static String upFile(File file, HashMap<String, Object> params, boolean notSendCookie) {
		return upFile(file, params, notSendCookie, "", null);
	}
	
	public static String upFile(ArrayList<File> files, HashMap<String, Object> params, boolean notSendCookie) {
		return upFile(null, params, notSendCookie, "", files);
	}

	/**
	 * When url is null or empty, it is built from params. The multipart body carries any stored
	 * cookies, then an optional single file, then an optional list of files.
	 */
	public static synchronized String upFile(File file, HashMap<String, Object> params, boolean notSendCookie, String url, ArrayList<File> files) {
		
		BufferedReader buffer = null;
		
		
		if (StringUnit.isNullOrEmpty(url))
			url = UrlUitl.getUrl(params);

		if (MyApplication.outLog)
			System.out.println("NetWork--->RequestUrl:" + url);
		HttpParams httpParams = new BasicHttpParams();
		if (httpclient == null)
			httpclient = new DefaultHttpClient(httpParams);

		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);

		HttpPost httppost = new HttpPost(url);
		try {
			HttpResponse httpResponse;
			MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
			// Stored cookies are added as multipart text parts only when notSendCookie is false.
			if (!notSendCookie) {
				Iterator<Entry<String, String>> it = CookieContiner.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> pairs = it.next();
					String key = pairs.getKey().toString();
					String val = pairs.getValue().toString();
					mpEntity.addPart(key, new StringBody(val));
				}
			}

			// The single file is added under the part name "file" only when it exists on disk.
			if (file != null && file.exists()) {
				mpEntity.addPart("file", new FileBody(file));
			}
			
			// The index counts only files that exist, so the list [a, missing, b] produces parts
			// "file0"=a and "file1"=b.
			if (files != null && files.size() > 0) {
				int i = 0;
				for (File _file : files) {
					if (_file != null && _file.exists()) {
						mpEntity.addPart("file" + i, new FileBody(_file));
						i++;
					}
				}
			}
			
			httppost.setEntity(mpEntity);

			httpResponse = httpclient.execute(httppost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Unlike postURL, a non-200 status here returns "Error" without logging.
			if (statusCode != HttpStatus.SC_OK) {
				httpclient = null;
				return "Error";
			}

			// Cookies are always saved after a successful upload, whatever notSendCookie is.
			List<Cookie> cookies = httpclient.getCookieStore().getCookies();
			if (!cookies.isEmpty()) {
				for (int i = 0; i < cookies.size(); i++) {
					Cookie cookie = cookies.get(i);
					String cookname = cookie.getName().trim();
					String cookvalue = cookie.getValue().trim();
					if (CookieContiner.containsKey(cookname)) {
						CookieContiner.remove(cookname);
					}
					CookieContiner.put(cookname, cookvalue);
				}
			}
			HttpEntity entity_ = httpResponse.getEntity();
			StringBuffer sb = new StringBuffer();

			buffer = new BufferedReader(new InputStreamReader(entity_.getContent(), "UTF-8"));

			while (true) {
				String line = buffer.readLine();
				if (line == null) {
					break;
				}
				sb.append(line);
			}
			if (entity_ != null) {
				entity_.consumeContent();
			}
			httppost.abort();
			String rs = sb.toString();
			if (MyApplication.outLog)
				System.out.println("NetWork--->RequestContent:" + rs);
			return rs;

		} catch (Exception e) {
			httpclient = null;
			return "Error";
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (Exception e) {
					// As in postURL, a failed close overrides the body with "Error".
					return "Error";
				}
			}
		}

	}

	/**
	 * Builds a new client for each call, sets only a 30 s connect timeout and uses neither the
	 * shared client nor the cookie map. It returns the body with line breaks removed, or null on a
	 * non-200 status or any exception.
	 */
	public static String get(String url) {
		String rString = null;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 1000 * 30);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				StringBuffer sb = new StringBuffer();
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(entity.getContent(), "UTF-8"));

				while (true) {
					String line = buffer.readLine();
					if (line == null) {
						break;
					}
					sb.append(line);
				}
				if (entity != null) {
					entity.consumeContent();
				}
				rString = sb.toString();
			}
		} catch (Exception e) {
		}
		return rString;
	}
}
