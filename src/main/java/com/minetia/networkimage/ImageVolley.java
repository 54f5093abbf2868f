/*
 * Holds one Volley request queue and three GBImageLoaders on it: one backed by a PNG BitmapCache,
 * one by a JPEG BitmapCache, and one whose cache stores and returns nothing. getIntance lazily
 * creates a single shared instance. cacheBitmap, getCachedBitmap and isCachedBitmapExist pick the
 * cache by CompressFormat, and the first two build keys with GBImageLoader.getCacheKey(url, 0, 0),
 * so they address the same entries as Volley's zero-size requests. The download methods start
 * loads through the saving loaders, replacing a null listener with one that ignores results.
 */
package com.minetia.networkimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.minetia.networkimage.GBImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.com.minetia.cache.BitmapCache;
import com.minetia.core.util.FileUtil;

import java.io.File;

public class ImageVolley {
	private GBImageLoader pngSaveImageLoader;
	private GBImageLoader jpgSaveImageLoader;
	private RequestQueue mRequestQueue;
	private BitmapCache pngBitmapCache;
	private BitmapCache jpgBitmapCache;
	private GBImageLoader noSaveIamgeLoader;

	private static ImageVolley imageVolley;
	/**
	 * 5 * 1024 * 1024 = 5,242,880, passed to each BitmapCache as its size limit.
	 */
	private static final int MAX_CACHE_SIZE = 5 * 1024 * 1024;

	public static ImageVolley getIntance(Context context) {
		// The first call creates the instance from its context; later calls return that instance
		// whatever context they pass.
		if (imageVolley == null) {
			imageVolley = new ImageVolley(context);
		}
		return imageVolley;
	}

	public ImageVolley(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());

		// Both caches use the same folder under FileUtil.getCacheDir and differ only in the
		// CompressFormat they are given.
		pngBitmapCache = new BitmapCache(MAX_CACHE_SIZE,
				FileUtil.getCacheDir(context) + File.separator
						+ "MenuTempImageCache", CompressFormat.PNG);
		pngSaveImageLoader = new GBImageLoader(getmRequestQueue(),
				pngBitmapCache);

		jpgBitmapCache = new BitmapCache(MAX_CACHE_SIZE,
				FileUtil.getCacheDir(context) + File.separator
						+ "MenuTempImageCache", CompressFormat.JPEG);
		jpgSaveImageLoader = new GBImageLoader(mRequestQueue, jpgBitmapCache);
		// 不做任何缓存的图片加载器
		noSaveIamgeLoader = new GBImageLoader(getmRequestQueue(),
				new ImageCache() {

					@Override
					public void putRoundBitmap(String url, Bitmap bitmap,
							int corner) {
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {

					}

					@Override
					public Bitmap getRoundBitmap(String url, int corner) {
						return null;
					}

					@Override
					public Bitmap getBitmapFromCache(String cacheKey) {
						return null;
					}

					// Because every lookup returns null, each request made through this loader
					// goes to the network.
					@Override
					public Bitmap getBitmap(String url) {
						return null;
					}
				});
	}

	public boolean cacheBitmap(Bitmap bitmap, String url, CompressFormat const_format) {
		return cacheBitmap(bitmap, url, const_format, null, 0.0f);
	}

	public boolean cacheBitmap(Bitmap bitmap, String imageUrl,
			CompressFormat const_format, String processImageUrl, float ratio) {
		try {
			String key = GBImageLoader.getCacheKey(imageUrl, 0, 0);
			BitmapCache bitmapCache = null;
			// A format other than PNG or JPEG leaves bitmapCache null, so putBitmap throws and the
			// catch returns false.
			if (const_format == CompressFormat.PNG) {
				bitmapCache = pngBitmapCache;
			} else if (const_format == CompressFormat.JPEG) {
				bitmapCache = jpgBitmapCache;
			}
			bitmapCache.putBitmap(key, bitmap);
			if (processImageUrl != null) {
				// The processed copy is scaled by ratio with FileUtil.createScaleBitmap and stored
				// under the processed url's own key.
				bitmapCache.putBitmap(GBImageLoader.getCacheKey(processImageUrl, 0, 0), FileUtil.createScaleBitmap(bitmap, ratio));
			}
			// Success is judged by reading the entry back; a null read gives false.
			Bitmap cacheBitmap = bitmapCache.getBitmap(key);
			if (cacheBitmap != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}


	public void downloadJPGImage(String imageUrl, ImageListener listener) {
		// A null listener is replaced with one that does nothing, so the loader always has a
		// callback target and the fetch still runs.
		if (listener == null) {
			listener = new ImageListener() {
				public void onErrorResponse(VolleyError error) {
				}

				public void onResponse(
						com.android.volley.toolbox.ImageLoader.ImageContainer response,
						boolean isImmediate) {
				}
			};
		}
		jpgSaveImageLoader.get(imageUrl, listener);
	}

	public void downloadPngImage(String imageUrl, ImageListener listener, int maxWidth, int maxheight) {
		if (listener == null) {
			listener = new ImageListener() {
				public void onErrorResponse(VolleyError error) {
				}

				public void onResponse(
						com.android.volley.toolbox.ImageLoader.ImageContainer response,
						boolean isImmediate) {
				}
			};
		}
		// The size limits are passed through, so the cache key carries them, unlike the 0, 0 keys
		// used by cacheBitmap and getCachedBitmap.
		pngSaveImageLoader.get(imageUrl, listener, maxWidth, maxheight);
	}

	public void downloadJPGImage(String imageUrl, ImageListener listener, int maxWidth, int maxheight) {
		if (listener == null) {
			listener = new ImageListener() {
				public void onErrorResponse(VolleyError error) {
				}

				public void onResponse(
						com.android.volley.toolbox.ImageLoader.ImageContainer response,
						boolean isImmediate) {
				}
			};
		}
		jpgSaveImageLoader.get(imageUrl, listener, maxWidth, maxheight);
	}

	public void downloadPngImage(String imageUrl, ImageListener listener) {
		if (listener == null) {
			listener = new ImageListener() {
				public void onErrorResponse(VolleyError error) {
				}

				public void onResponse(
						com.android.volley.toolbox.ImageLoader.ImageContainer response,
						boolean isImmediate) {
				}
			};
		}
		pngSaveImageLoader.get(imageUrl, listener);
	}


	/**
	 * Returns null when the format is neither JPEG nor PNG, or when the cache holds nothing for
	 * the key.
	 */
	public Bitmap getCachedBitmap(String imageUrl, CompressFormat const_format) {
		if (const_format == CompressFormat.JPEG) {
			if (jpgBitmapCache != null) {
				String key = GBImageLoader.getCacheKey(imageUrl, 0, 0);
				return jpgBitmapCache.getBitmap(key);
			}
		} else if (const_format == CompressFormat.PNG) {
			if (pngBitmapCache != null) {
				String key = GBImageLoader.getCacheKey(imageUrl, 0, 0);
				return pngBitmapCache.getBitmap(key);
			}
		}
		return null;
	}

	public boolean isCachedBitmapExist(String imageUrl, CompressFormat const_format) {
		if (const_format == CompressFormat.JPEG) {
			if (jpgBitmapCache != null) {
				return jpgBitmapCache.isExist(imageUrl);
			}
		} else if (const_format == CompressFormat.PNG) {
			if (pngBitmapCache != null) {
				return pngBitmapCache.isExist(imageUrl);
			}
		}
		return false;
	}

	public GBImageLoader getPngSaveImageLoader() {
		return pngSaveImageLoader;
	}

	public GBImageLoader getJpgSaveImageLoader() {
		return jpgSaveImageLoader;
	}

	public RequestQueue getmRequestQueue() {
		return mRequestQueue;
	}

	public GBImageLoader getNoSaveIamgeLoader() {
		return noSaveIamgeLoader;
	}

	private void logs(String logStr) {
	}
}
