/*
 * Sends one HTTP or HTTPS request per call to the URL given at construction, either a GET through
 * get or a POST with a UTF-8 body through post, and keeps the outcome on the instance. Each
 * request converts the timeout from seconds and treats only 2xx status codes as success. On
 * success the whole body is read into responseStr through convertStreamToString; on failure the
 * call returns false and records the exception for getE. For HTTPS, trustAllHosts first installs a
 * process-wide default socket factory built on GBX509TrustManager, which hands every certificate
 * check to the platform's default trust manager.
 */
package com.minetia.common.platforms.connected;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class GBHttpConnection {
	static final String tag = "GBHttpConnection";
	/**
	 * Holds the body of the last successful request; neither this nor e is cleared when a new call
	 * starts, so after a failed call getHttpResponse still returns the earlier body.
	 */
	private String responseStr = "";

	private String strURL = null;

	private Exception e = null;

	public GBHttpConnection(String strURL) {
		this.strURL = strURL;
	}

	public boolean post(String contentType, String strContext, int timeoutSecond) {
		return queryPost(contentType, strContext, timeoutSecond);
	}

	public boolean get(String contentType, int timeoutSecond) {
		return queryGet(contentType, timeoutSecond);
	}

	public String getHttpResponse() {
		return responseStr;
	}

	private boolean queryPost(String contentType, String strContext,
			int timeoutSecond) {
		URL url = null;
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection ucon = null;

		try {
			url = new URL(this.strURL);
			if (url.getProtocol().toLowerCase(Locale.getDefault())
					.equals("https")) {
				// Sets the static default SSL socket factory for every HttpsURLConnection in the
				// process, and runs before openConnection so the connection created next picks it
				// up.
				trustAllHosts();
				ucon = (HttpsURLConnection) url.openConnection();
				((HttpsURLConnection) ucon).setHostnameVerifier(donotVerifer);
			} else {
				ucon = (HttpURLConnection) url.openConnection();
			}

			ucon.setRequestMethod("POST");
			ucon.setDoInput(true);
			ucon.setDoOutput(true);
			ucon.setRequestProperty("Accept-Charset", "UTF-8");
			if (!TextUtils.isEmpty(contentType))
				ucon.setRequestProperty("Content-Type", contentType
						+ ";charset=UTF-8");
			// Seconds become milliseconds: 15 gives 15000 ms for both connecting and reading, and
			// 0 means no timeout in HttpURLConnection.
			ucon.setConnectTimeout(timeoutSecond * 1000);
			ucon.setReadTimeout(timeoutSecond * 1000);

			// The input stream is read before the status check, and HttpURLConnection throws
			// IOException there for status 400 and above, so those responses reach the catch below
			// rather than the log branch.
			os = ucon.getOutputStream();

			// A null strContext still sends a POST, just with an empty body.
			if (strContext != null)
				os.write(strContext.getBytes("UTF-8"));
			os.flush();

			is = ucon.getInputStream();
			// Check if connection is made
			if (ucon.getResponseCode() / 100 != 2) {
				Log.i(tag, "url's response code is not ");
			} else {
				// Only 2xx passes the status test: 204 / 100 is 2, while 302 / 100 is 3 and falls
				// through to return false.
				responseStr = convertStreamToString(is);
				return true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			this.e = e;
		} catch (IOException e) {
			e.printStackTrace();
			this.e = e;
		} finally {
			// Cleanup runs on every path, including the early return; an IOException while closing
			// is only printed and does not change the result.
			try {
				if (os != null)
					os.close();
				if (is != null)
					is.close();
				if (ucon != null)
					ucon.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private boolean queryGet(String contentType,int timeoutSecond) {
		URL url = null;
		InputStream is = null;
		HttpURLConnection ucon = null;
		try {
			url = new URL(strURL);
			if (url.getProtocol().toLowerCase(Locale.getDefault())
					.equals("https")) {
				trustAllHosts();
				ucon = (HttpsURLConnection) url.openConnection();
				((HttpsURLConnection) ucon).setHostnameVerifier(donotVerifer);
			} else {
				ucon = (HttpURLConnection) url.openConnection();
			}
			ucon.setRequestMethod("GET");
			ucon.setRequestProperty("Accept-Charset", "UTF-8");
			ucon.setConnectTimeout(timeoutSecond * 1000);
			ucon.setReadTimeout(timeoutSecond * 1000);
			
			// Check if connection is made
			if (ucon.getResponseCode() / 100 != 2) {
				// GET checks the status before touching the input stream, so a non-2xx code
				// returns false without reading any body.
				Log.i(tag, "url's response code is not ");
				return false;
			}

			is = ucon.getInputStream();
			responseStr = convertStreamToString(is);
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			this.e = e;
		} catch (IOException e) {
			e.printStackTrace();
			this.e = e;
		} finally {
			try {
				if (is != null)
					is.close();
				if (ucon != null)
					ucon.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	// To convert the InputStream to String we use the
	// Reader.read(char[] buffer) method.
	// We iterate until the Reader return -1 which means there's no more data to
	// read. We use the StringWriter class to produce the string.
	private String convertStreamToString(InputStream is) throws IOException {
		// A null stream yields an empty string rather than an exception.
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			Reader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				// read returns the number of chars filled, up to 1024, or -1 at the end; only the
				// first n are copied, so a short final chunk adds no leftover characters from the
				// previous read.
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				if (is != null) {
					is.close();
				}
				// StringWriter keeps its content after close, so toString below still returns the
				// full body.
				writer.close();
				if (reader != null) {
					reader.close();
				}
			}
			return writer.toString();
		} else {
			return "";
		}
	}

	private HostnameVerifier donotVerifer = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession sslsession) {
			// Hostname matching goes to the platform default verifier, so this verifier gives the
			// same answer as leaving the default in place.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslsession);
		}
	};

	/**
	 * Built once when the class loads, so the platform trust store is looked up a single time and
	 * shared by every trustAllHosts call.
	 */
	static TrustManager[] xtmArray = new GBX509TrustManager[] { new GBX509TrustManager() };

	private static void trustAllHosts() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// A null key-manager array means no client certificate is offered; any failure is only
			// printed, and the previous default factory stays in place.
			sc.init(null, xtmArray, new java.security.SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the last exception recorded by a request; setE lets a caller clear it, since
	 * successful calls leave it unchanged.
	 */
	public Exception getE() {
		return e;
	}

	public void setE(Exception e) {
		this.e = e;
	}

	// Delegates certificate checks to the platform's default trust store
	private static class GBX509TrustManager implements X509TrustManager {
		private X509TrustManager defaultTrustManager;

		/**
		 * Takes the first X509TrustManager from the default algorithm's factory, initialised with
		 * a null KeyStore so the platform's own certificate store is used; if none is found or
		 * setup fails, the field stays null.
		 */
		GBX509TrustManager() {
			try {
				TrustManagerFactory factory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						defaultTrustManager = (X509TrustManager) manager;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// With no default manager every check throws, so HTTPS handshakes are rejected rather
			// than accepted.
			if (defaultTrustManager == null)
				throw new CertificateException("No default trust manager");
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			if (defaultTrustManager == null)
				throw new CertificateException("No default trust manager");
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// An empty array, not null, is returned when no default manager exists.
			if (defaultTrustManager == null)
				return new X509Certificate[0];
			return defaultTrustManager.getAcceptedIssuers();
		}
	}
}
