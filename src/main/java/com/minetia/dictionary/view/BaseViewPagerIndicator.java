package com.minetia.dictionary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs with a marker drawn by the subclass. The subclass supplies the tab views, how many
 * of them fit on screen, the marker drawing and the look of a selected tab. A tap on a tab selects
 * it; with a ViewPager attached, the pager and the tabs follow each other.
 */
public abstract class BaseViewPagerIndicator extends LinearLayout {

    /**
     * Horizontal offset of the marker, in px from the left edge of the first tab.
     */
    protected float mTranslationX;

    private ViewPager mViewPager;
    private PageChangeListener mListener;
    private int mSelectedIndex = 0;

    public BaseViewPagerIndicator(Context context) {
        this(context, null);
    }

    public BaseViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The marker is drawn in dispatchDraw, which a ViewGroup skips otherwise.
        setWillNotDraw(false);
    }

    /**
     * Draws the marker. The canvas is in the tabs' coordinates, so tranlationX can be used as is.
     */
    protected abstract void onTabViewOnDraw(Canvas canvas, float tranlationX);

    /**
     * perWidth is the width of one tab slot: the width divided by onSuitableCount.
     */
    protected abstract void onTabViewSizeChange(int w, int h, int oldW, int oldH, float perWidth);

    protected abstract int onTabViewCount();

    protected abstract View onTabViewAtIndex(int pos);

    /**
     * How many tabs are visible at once; more tabs than this make the row scroll.
     */
    protected abstract int onVisibleTabViewCount();

    /**
     * preTabView is null when the selection did not move to another tab.
     */
    protected abstract void onTabViewSelected(View preTabView, View nowTabView);

    /**
     * Number of slots the width is shared among: all tabs when they fit, otherwise the visible
     * count. Never less than 1.
     */
    protected int onSuitableCount() {
        return Math.max(1, Math.min(onTabViewCount(), onVisibleTabViewCount()));
    }

    /**
     * Rebuilds the tabs from onTabViewAtIndex and marks the selected one again once laid out.
     */
    public void reload() {
        removeAllViews();
        scrollTo(0, 0);
        int count = onTabViewCount();
        for (int i = 0; i < count; i++) {
            View tab = onTabViewAtIndex(i);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            addView(tab);
        }
        applyTabWidth();
        if (mSelectedIndex >= count) {
            mSelectedIndex = 0;
        }
        // The subclass reads the tab's measured size and position, which exist only after layout.
        post(new Runnable() {
            @Override
            public void run() {
                View now = getChildAt(mSelectedIndex);
                if (now != null) {
                    onTabViewSelected(null, now);
                }
            }
        });
    }

    /**
     * Selects tab pos and tells the listener, also when pos is already selected, so that callers
     * can use it to refresh. With a ViewPager attached on another page, the pager is moved and its
     * page change does the rest.
     */
    public void select(int pos) {
        if (mViewPager != null && mViewPager.getAdapter() != null && mViewPager.getCurrentItem() != pos) {
            mViewPager.setCurrentItem(pos);
            return;
        }
        changeSelected(pos);
        if (mListener != null) {
            mListener.onPageSelected(pos);
        }
    }

    private void changeSelected(int pos) {
        View pre = pos != mSelectedIndex ? getChildAt(mSelectedIndex) : null;
        mSelectedIndex = pos;
        View now = getChildAt(pos);
        if (now != null) {
            onTabViewSelected(pre, now);
        }
    }

    /**
     * Links the tabs to viewPager and shows page pos.
     */
    public void setViewPager(ViewPager viewPager, int pos) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scroll(position, positionOffset);
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                changeSelected(position);
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
        mViewPager.setCurrentItem(pos, false);
        changeSelected(pos);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Scrolls the row, when it holds more tabs than are visible, so that tab position (plus the
     * fraction offset towards the next) comes into view with one tab after it, within the ends of
     * the row. The marker moves to the same place.
     */
    protected void scroll(int position, float offset) {
        int visible = onSuitableCount();
        float perWidth = (float) getWidth() / visible;
        mTranslationX = perWidth * (position + offset);
        int count = getChildCount();
        if (count > visible) {
            float maxScroll = perWidth * (count - visible);
            float target = perWidth * (position - (visible - 2) + offset);
            scrollTo((int) Math.max(0, Math.min(target, maxScroll)), 0);
        }
        invalidate();
    }

    /**
     * When there are more tabs than slots, each tab gets the width of one slot instead of an
     * equal share, so the rest lie beyond the right edge.
     */
    private void applyTabWidth() {
        int count = getChildCount();
        if (getWidth() <= 0 || count <= onVisibleTabViewCount()) {
            return;
        }
        int perWidth = getWidth() / onSuitableCount();
        for (int i = 0; i < count; i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            params.width = perWidth;
            params.weight = 0;
            getChildAt(i).setLayoutParams(params);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        onTabViewSizeChange(w, h, oldw, oldh, (float) w / onSuitableCount());
        post(new Runnable() {
            @Override
            public void run() {
                applyTabWidth();
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        onTabViewOnDraw(canvas, mTranslationX);
    }

    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
