/*
 * Sends HTTP GET and POST requests over HttpURLConnection and keeps the outcome in instance fields
 * rather than returning it. httpGet and httpPost return a code from 0 to 3, and the caller reads
 * the rest afterwards through the getters: the body (or a "true"/"false" file marker), the last
 * status code and the last caught exception. Both request methods send a 2xx body either into a
 * UTF-8 string or into a file, depending on whether outFilePath is empty. isAtHome reuses httpGet
 * on two lookup URLs and caches its answer, so those lookups overwrite the same instance's
 * responseStr.
 */
package com.minetia.dictionary.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtil {
	/**
	 * Holds the last body read, or "true"/"false" when the body went to a file; a later failed
	 * request does not clear it, so it may hold an older result.
	 */
	private String responseStr;
	/**
	 * Holds the last HTTP status code received; a request that throws before getting a response
	 * leaves the previous value.
	 */
	private int status;
	/**
	 * Holds the last exception caught by httpGet or httpPost; a successful request never resets
	 * it.
	 */
	private Exception e;
	/**
	 * Set on the first isAtHome call before any lookup runs, so the lookup is attempted only once
	 * per instance even if both requests fail.
	 */
	private boolean mIsCheckNetwork = false;
	private boolean mNetWorkInChina = false;
	
	/**
	 * @method: httpPost
	 * @param strUrl 		发送数据的目的服务器地址
	 * @param data  		发送的数据
	 * @param dataType		发送的数据类型
	 * @param timeout		设置超时时间，单位为s
	 * @param outFilePath   接收返回数据文件路径名称
	 * @return   
	 *   0		operate success	
	 *   1 		表明这个请求已经拿到了Response，但responseCode/100!=2,如：404等
	 *   2		出现了MalformedURLException错误，如：输入的url不是一个正确的url格式
	 *   3      出现了IOException错误，如：连接超时，网络连接没打开等			
	 */
	public int httpPost(String strUrl, String data, String dataType, int timeout, String outFilePath) {		
		try {
			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", dataType);
			conn.setRequestProperty("Charset", "utf-8");
			// Converts seconds to milliseconds for both the connect and read timeouts: 60 becomes
			// 60000.
			timeout = 1000 * timeout;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			
			// The body must be written and closed before getResponseCode, which sends the request
			// and reads the status line.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(data.getBytes("utf-8"));
			dos.flush();
			dos.close();
			
			status = conn.getResponseCode();
			// Integer division keeps only the status class: 201 gives 2 and passes, while 404
			// gives 4 and returns 1.
			int statusDiv = status / 100;
			if(statusDiv != 2) {
				Log.v(getClass().getSimpleName(), "url's response code is " + status);
				conn.disconnect();
				return 1;
			}
			InputStream is = conn.getInputStream();
			
			// An empty or null path keeps the body in memory; otherwise the body goes to the file
			// and responseStr only records "true".
			if(TextUtils.isEmpty(outFilePath)) {
				String response = convertStreamToString(is);
				setResponseStr(response);
			} else {
				String response = writeStreamToFile(is, outFilePath);
				setResponseStr(response);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			setE(e);
			return 2;
		} catch (IOException e) {
			e.printStackTrace();
			setE(e);
			return 3;
		}
		
		return 0;
	}
	
	/**
	 * @method: httpGet
	 * @param strUrl 		发送数据的目的服务器地址
	 * @param timeout		设置超时时间，单位为s
	 * @param outFilePath   接收返回数据文件路径名称
	 * @return
	 *   0  	operate success
	 *   1 		表明这个请求已经拿到了Response，但responseCode/100!=2,如：404等
	 *   2		出现了MalformedURLException错误，如：输入的url不是一个正确的url格式
	 *   3      出现了IOException错误，如：连接超时，网络连接没打开等	
	 */
	public int httpGet(String strUrl, int timeout, String outFilePath) {	
		try {
			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			conn.setRequestProperty("Accept-Charset","UTF-8");
			// Same seconds-to-milliseconds conversion as in httpPost: 5 becomes 5000.
			timeout = 1000 * timeout;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDefaultUseCaches(true);
			
			// With no body to send, getResponseCode itself opens the connection and issues the
			// GET.
			status = conn.getResponseCode();
			int statusDiv = status / 100;
			if(statusDiv != 2) {
				Log.v(getClass().getSimpleName(), "url's response code is " + status);
				conn.disconnect();
				return 1;
			}
			InputStream is = conn.getInputStream();
			
			if(TextUtils.isEmpty(outFilePath)) {
				String response = convertStreamToString(is);
				setResponseStr(response);
			} else {
				String response = writeStreamToFile(is, outFilePath);
				setResponseStr(response);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			setE(e);
			return 2;
		} catch (IOException e) {
			e.printStackTrace();
			setE(e);
			return 3;
		}
		
		return 0;
	}
	
	public boolean isAtHome() {
		if(!mIsCheckNetwork) {
			mIsCheckNetwork = true;
			boolean val = false;
			mNetWorkInChina = false;
			
			// Primary lookup with a 5-second timeout; its body is accepted if it contains "CN"
			// anywhere.
			int status = httpGet(mCountryURL, 5, null);
			if(status == 0) {
				val = responseStr.contains("CN");
				if(val) {
					mNetWorkInChina = true;
				}
			} else {
				// Fallback lookup, tried only when the first one returns a non-zero code; here the
				// JSON text must contain the countryCode key with the value "CN" written exactly
				// this way.
				status = httpGet(mCountryInfoURL, 5, null);
				if(status == 0) {
					val = responseStr.contains("countryCode\":\"CN");
					if(val) {
						mNetWorkInChina = true;
					}
				}
			}
			// When both lookups fail the result is still false, and that false is cached like a
			// real answer.
			return mNetWorkInChina;
			
		} else {
			return mNetWorkInChina;
		}
	}
	
	/**
	 * @method: convertStreamToString 
	 * @param is 	传进来的InputStream
	 * @return
	 * @throws IOException
	 */
	private String convertStreamToString(InputStream is) throws IOException {
		// A null stream gives an empty string rather than an exception.
		if(is == null) {
			return "";
		}
		
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		Reader reader = null;
		
		try {
			// Decodes as UTF-8 in 1024-char chunks into a StringWriter, whatever charset the
			// server declares.
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			return writer.toString();
		} finally {
			// Closes the connection's input stream here, so callers must not read it again.
			if(is != null) {
				is.close();
			}

			writer.close();
			if(reader != null) {
				reader.close();
			}
		}
	}
	
	/**
	 * @method: writeStreamToFile
	 * @param is
	 * @param outFilePath
	 * @return
	 * @throws IOException
	 */
	private String writeStreamToFile(InputStream is, String outFilePath) throws IOException {
		// Returns the marker "false" for a null stream and "true" once all bytes are copied; a
		// failed write throws IOException, which httpGet and httpPost turn into code 3.
		if(is == null)
			return "false";
		File mFile = com.minetia.core.util.FileUtil.createFileIfNeed(outFilePath);
		// Uses a 100 KB copy buffer; FileOutputStream without append replaces any existing content
		// of the file.
		byte[] buffers = new byte[100 * 1024];
		FileOutputStream fileOutputStream = null;
		int len = 0;	
		try {
			fileOutputStream = new FileOutputStream(mFile);
			while((len = is.read(buffers)) != -1) {
				fileOutputStream.write(buffers, 0, len);
			}
		} finally {
			if(fileOutputStream != null) {
				fileOutputStream.flush();
				fileOutputStream.close();
			}
			if(is != null) {
				is.close();
			}
		}
		return "true";
	}
	
	public String getResponseStr() {
		return responseStr;
	}

	public void setResponseStr(String responseStr) {
		this.responseStr = responseStr;
	}
	
	public int getStatus() {
		return status;
	}
	
	public Exception getE() {
		return e;
	}

	public void setE(Exception e) {
		this.e = e;
	}
	
	private static String mCountryURL = "http://api.wipmania.com/";
	private static String mCountryInfoURL = "http://ip-api.com/json";
}
