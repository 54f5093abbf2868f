package com.minetia.dictionary.view.Swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a SwipeMenu: a background, an optional icon above an optional title, and a width
 * in px.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private Drawable mIcon;
    private Drawable mBackground;
    private int mWidth;
    private String mTitle;
    private int mTitleColor;
    private int mTitleSize;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setIcon(int resId) {
        mIcon = ContextCompat.getDrawable(mContext, resId);
    }

    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * A drawable or color resource.
     */
    public void setBackground(int resId) {
        mBackground = ContextCompat.getDrawable(mContext, resId);
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    /**
     * In sp.
     */
    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public int getTitleSize() {
        return mTitleSize;
    }
}
