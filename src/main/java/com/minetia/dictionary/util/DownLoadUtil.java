/*
 * Downloads a URL to a file path on a background thread and reports progress to an Android Handler
 * with integer message codes. startDownLoad creates the target file and then runs downloadFile.
 * While handling progress messages, the handler can read getFileSize and getDownLoadFileSize.
 * Calling setContinueDownload(false) from another thread ends the copy loop early.
 */
package com.minetia.dictionary.util;

import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadUtil {
	private String url;
	private Handler handler;
	private int fileSize;
	private int downLoadFileSize;
	private String path;
	/**
	 * Volatile so that a stop set from another thread is seen by the copy loop.
	 */
	private volatile boolean continueDownload = true;

	public DownLoadUtil(String url, String path, Handler handler) {
		super();
		this.url = url;
		this.handler = handler;
		this.path = path;
	}

	public void startDownLoad() {
		new ThreadWrap(new Runnable() {
			@Override
			public void run() {
				FileUtil.createFileIfNeed(path);
				downloadFile();
			}
		}).start();
	}

	// messages: 0 started, 1 progress, 2 finished, 3 stopped, 5 failed
	public void downloadFile() {
		InputStream inStream = null;
		FileOutputStream outfile = null;
		try {
			URL urlse = new URL(url);
			URLConnection conn = urlse.openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.connect();
			inStream = conn.getInputStream();
			fileSize = conn.getContentLength();
			// A missing or zero content length counts as a failure and is reported as message 5,
			// before any start message is sent.
			if (fileSize <= 0)
				throw new IOException("无法获知文件大小 ");
			if (inStream == null)
				throw new IOException("stream is null");
			outfile = new FileOutputStream(path);
			byte[] buffer = new byte[1024];
			int ch = 0;
			downLoadFileSize = 0;
			sendMsg(0);
			// The flag is checked before each read, so a stop takes effect before the next chunk
			// of up to 1024 bytes.
			while (continueDownload && (ch = inStream.read(buffer)) != -1) {
				outfile.write(buffer, 0, ch);
				downLoadFileSize += ch;
				// One progress message is sent per chunk written.
				sendMsg(1);
			}
			// If the loop ended on the flag rather than at end of stream, message 3 is sent and
			// the partial file stays on disk.
			if (continueDownload)
				sendMsg(2);
			else
				sendMsg(3);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			sendMsg(5);
		} catch (IOException e) {
			e.printStackTrace();
			sendMsg(5);
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				if (outfile != null)
					outfile.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getDownLoadFileSize() {
		return downLoadFileSize;
	}

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	private void sendMsg(int msg) {
		Message message = handler.obtainMessage(msg);
		handler.sendMessage(message);
	}

	public void setContinueDownload(boolean continueDownload) {
		this.continueDownload = continueDownload;
	}

}
