package com.minetia.networkimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;

public class GBImageLoader extends ImageLoader {
	
	
	public GBImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
		mImageCache = imageCache;
	}
	/**
	 * The null initializer runs before the constructor body, so the assignment there is kept.
	 */
	private ImageCache mImageCache=null;
	

	/**
	 * Expects a key already built by getCacheKey; returns null when there is no cache or no entry.
	 */
	public Bitmap getValueFromCache(String key) {
		if (mImageCache != null) {
			return mImageCache.getBitmapFromCache(key);
		}
		return null;
	}
	@Override
	protected void onGetImageSuccess(String cacheKey, Bitmap response) {
		super.onGetImageSuccess(cacheKey, response);
	}

	private HashMap<String, String> urlMapping;
	private HashMap<String, Float> ratioMapping;

	private synchronized HashMap<String, String> getUrlMapping() {
		if (urlMapping == null) {
			urlMapping = new HashMap<String, String>();
		}
		return urlMapping;
	}

	private synchronized HashMap<String, Float> getRatioMapping() {
		if (ratioMapping == null) {
			ratioMapping = new HashMap<String, Float>();
		}
		return ratioMapping;
	}

	/**
	 * 添加原图url的缓存key与处理后图片url的缓存key之间的映射。
	 * 
	 * @param originalUrl
	 * @param mappingCacheKey
	 */
	public void addUrlMapping(String originalUrl, String mappingCacheKey) {
		// Both keys use width and height 0, the form used for every lookup here.
		getUrlMapping().put(getCacheKey(originalUrl, 0, 0),
				getCacheKey(mappingCacheKey, 0, 0));
	}

	public void addRatioMapping(String mappingUrl, float ratio) {
		getRatioMapping().put(getCacheKey(mappingUrl, 0, 0), ratio);

	}

	/**
	 * The key Volley's own isCached(url, w, h) and get(url, listener, w, h) use for the url,
	 * e.g. "#W0#H0#S7http://a.example/b.png" for 0, 0 (7 = CENTER_INSIDE, which those forms use).
	 */
	public static String getCacheKey(String url, int maxWidth, int maxHeight) {
		return "#W" + maxWidth + "#H" + maxHeight + "#S" + ImageView.ScaleType.CENTER_INSIDE.ordinal() + url;
	}

	/**
	 * Volley's image cache with the memory-only lookup and the rounded-corner forms these loaders use.
	 */
	public interface ImageCache extends ImageLoader.ImageCache {
		/** The bitmap held in memory for the key, without reading the saved file. */
		Bitmap getBitmapFromCache(String cacheKey);

		/** @param corner 0 for square corners, -1 for the bitmap's width */
		Bitmap getRoundBitmap(String url, int corner);

		void putRoundBitmap(String url, Bitmap bitmap, int corner);
	}

}
