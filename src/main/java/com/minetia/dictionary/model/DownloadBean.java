/*
 * Describes one downloadable item and its progress, and persists its total size through
 * PreferencesWrapper under the key "download_url" plus the name. Setting the name reloads that
 * stored size through setTotalSize, which also rebuilds the size title, so a bean recreated with
 * the same name shows its size again. Progress is reported to at most one listener through
 * notifyProgress.
 */
package com.minetia.dictionary.model;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.util.DMPUtil;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;

public class DownloadBean extends   DBObjectBean {

	public DownloadBean() {

	}

	private static final long serialVersionUID = 1L;
	
	private String url;
	private int state;
	private String name;
	private String key;
	private String storePath;
	private String unzipPath;
	private long totalSize;
	private long currentSize;
	private boolean isDownloading;
	private String sizefortitle = "Calculating";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUnzipPath() {
		return unzipPath;
	}

	public void setUnzipPath(String unzipPath) {
		this.unzipPath = unzipPath;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		if (this.totalSize != totalSize) {
			// A total of 100 is stored in the field but neither reformats the title nor is written
			// to preferences.
			if (totalSize != 100) {
				DecimalFormat decimalFormat = new DecimalFormat(".0");

				// Gives the size in megabytes with one decimal and no forced leading zero: 5242880
				// bytes gives "5.0M" and 524288 gives ".5M".
				sizefortitle = decimalFormat.format(totalSize / 1048576D) + "M";

				if (BaseActivity.pref == null)
					BaseActivity.pref = PreferencesWrapper
							.getInstanse(DicApplication.getContext());
				BaseActivity.pref.setPreferenceLongValue("download_url" + name,
						totalSize);
			}
		}
		this.totalSize = totalSize;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	public String getUrl() {
		// The stored url is relative and is appended to the default download base on each call;
		// toString shows only the raw stored part.
		return DMPUtil.getDefaultDownloadUrl() + url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// name is assigned first so that the preference key built from it matches the key
		// setTotalSize writes under.
		if (BaseActivity.pref == null)
			BaseActivity.pref = PreferencesWrapper
					.getInstanse(DicApplication.getContext());
		this.setTotalSize(BaseActivity.pref.getPreferenceLongValue("download_url" + name));
	}

	public String getStorePath() {
		return storePath;
	}

	public void setStorePath(String path) {
		this.storePath = path;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	public String getSizefortitle() {
		return sizefortitle;
	}

	public void setSizefortitle(String sizefortitle) {
		this.sizefortitle = sizefortitle;
	}

	@Override
	public String toString() {
		return "DownloadBean [url=" + url + ", state=" + state + ", name="
				+ name + ", key=" + key + ", storePath=" + storePath
				+ ", unzipPath=" + unzipPath + ", totalSize=" + totalSize
				+ ", currentSize=" + currentSize + ", isDownloading="
				+ isDownloading + "]";
	}

	public void addProgressChangeListener(ProgressChangeListener listener) {
		if (listener != null)
			this.mListenerWk = new SoftReference<ProgressChangeListener>(
					listener);
	}

	/**
	 * Held softly and marked transient, so only the last listener added is kept, the garbage
	 * collector may clear it, and it is dropped on serialization.
	 */
	private transient SoftReference<ProgressChangeListener> mListenerWk;

	public void notifyProgress() {
		if ((this.mListenerWk != null) && (this.mListenerWk.get() != null))
			((ProgressChangeListener) this.mListenerWk.get())
					.onProgressChanged();
	}

	public interface ProgressChangeListener {
		public void onProgressChanged();
	}

}
