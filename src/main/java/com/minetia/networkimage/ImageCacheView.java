/*
 * Shows a network image through one of the loaders held by the shared ImageVolley instance, chosen
 * by whether the image is saved and whether the format is JPEG. The setImageUrl overloads fill in
 * defaults (save on, JPEG, no processed url, ratio 0.3) and end in Volley's setImageUrl(url,
 * loader), which this class overrides to decide on a fade-in. setImageViewFromCache shows only
 * what the chosen loader holds in memory, falling back to a default bitmap, resource or color.
 */
package com.minetia.networkimage;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

@SuppressLint("NewApi")
public class ImageCacheView extends NetworkImageView {

	private static final int ANIM_DURATION = 200;
	private static final CompressFormat defaultFormat = CompressFormat.JPEG;

	private boolean isNeedShowAnimate = false;
	/**
	 * Set in setImageUrl(url, loader) and read in setImageBitmap; it is true when the url was not
	 * cached yet, so only a network load fades in.
	 */
	private boolean shouldAnimate = false;

	ImageVolley imageVolley = null;
	private Bitmap mDefaultImageBmp;
	private int mDefaultImageId;
	private int mDefaultImageColor;

	public ImageCacheView(Context context) {
		this(context, null);
	}

	public ImageCacheView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageCacheView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		imageVolley = ImageVolley.getIntance(getContext());
	}

	public void setImageUrl(String imageUrl) {
		setImageUrl(imageUrl, true);
	}

	public void setImageUrl(String imageUrl, boolean isSave) {
		setImageUrl(imageUrl, isSave, defaultFormat);
	}

	public void setImageUrl(String imageUrl, boolean isSave,
			CompressFormat format) {
		setImageUrl(imageUrl, isSave, format, null);
	}

	public void setImageUrl(String imageUrl, boolean isSave,
			CompressFormat format, String processImageUrl) {
		// 0.3f is the default ratio that addRatioMapping stores when a processed url is given.
		setImageUrl(imageUrl, isSave, format, processImageUrl, 0.3f);
	}

	/**
	 * 显示图片
	 * 
	 * @param imageUrl
	 * @param isSave
	 * @param format
	 * @param processImageUrl
	 * @param ratio
	 */
	public void setImageUrl(String imageUrl, boolean isSave,
			CompressFormat format, String processImageUrl, float ratio) {
		if (isSave) {
			GBImageLoader loader = null;
			// Any format other than JPEG saves through the PNG loader.
			if (format == CompressFormat.JPEG) {
				loader = imageVolley.getJpgSaveImageLoader();
			} else {
				loader = imageVolley.getPngSaveImageLoader();
			}
			// With a processed url, the loader maps the original url's cache key to the processed
			// url's key and to the ratio.
			if (processImageUrl != null) {
				loader.addUrlMapping(imageUrl, processImageUrl);
				loader.addRatioMapping(imageUrl, ratio);
			}
			setImageUrl(imageUrl, loader);
		} else {
			setImageUrl(imageUrl, imageVolley.getNoSaveIamgeLoader());
		}
	}

	public void setImageViewFromCache(String imageUrl) {
		setImageViewFromCache(imageUrl, defaultFormat);
	}

	/**
	 * 从缓存中的加载显示图片
	 * 
	 * @param imageUrl
	 * @param format
	 */
	public void setImageViewFromCache(String imageUrl, CompressFormat format) {
		GBImageLoader loader = null;
		if (format == CompressFormat.JPEG) {
			loader = imageVolley.getJpgSaveImageLoader();
		} else {
			loader = imageVolley.getPngSaveImageLoader();
		}
		if (loader != null) {
			// getValueFromCache asks only the memory lookup, so a bitmap saved to file but not
			// held in memory falls through to the defaults.
			String cacheKey = GBImageLoader.getCacheKey(imageUrl, 0, 0);
			Bitmap bitmap = loader.getValueFromCache(cacheKey);
			if (bitmap != null) {
				setImageBitmap(bitmap);
				return;
			}
		}
		// The fallbacks are tried in this order; with none set, the view keeps whatever it showed
		// before.
		if (mDefaultImageBmp != null) {
			setImageBitmap(mDefaultImageBmp);
		} else if (mDefaultImageId != 0) {
			setImageResource(mDefaultImageId);
		} else if (mDefaultImageColor != 0) {
			// The image is cleared first so that the background color shows.
			setImageBitmap(null);
			setBackgroundColor(mDefaultImageColor);
		}
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		if (isNeedShowAnimate) {
			if (url != null && !url.isEmpty()) {
				// A null or empty url leaves shouldAnimate as the previous call set it.
				shouldAnimate = !imageLoader.isCached(url, 0, 0);
			}
		}
		super.setImageUrl(url, imageLoader);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (isNeedShowAnimate && shouldAnimate) {
			ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
					.setDuration(ANIM_DURATION).start();
		}
	}

	public Bitmap getBitmap() {
		Bitmap bitmap = null;
		try {
			// A drawable that is not a BitmapDrawable throws ClassCastException here, which is
			// caught and gives null.
			BitmapDrawable drawable = ((BitmapDrawable) getDrawable());
			if (drawable != null) {
				bitmap = drawable.getBitmap();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void setBackground(Drawable background) {
		// View.setBackground exists only from API 16, so older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			super.setBackgroundDrawable(background);
		} else {
			super.setBackground(background);
		}
	}

}
