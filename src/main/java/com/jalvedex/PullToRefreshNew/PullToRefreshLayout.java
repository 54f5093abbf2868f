package com.jalvedex.PullToRefreshNew;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新, 上拉加载的布局. Its first child from the layout file is the content; a header above it
 * and a footer below it are added here. When the content is at its top (or bottom, see
 * PullableWrapper), dragging pulls the header (or footer) into view; releasing beyond its height
 * calls OnPullListener.onRefresh (or onLoadMore). The caller ends it with refreshFinish (or
 * loadmoreFinish), which shows the result briefly and hides the header (or footer) again.
 */
public class PullToRefreshLayout extends RelativeLayout {

    // refreshFinish / loadmoreFinish 的结果
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int INIT = 0;                  // 初始状态
    private static final int RELEASE_TO_REFRESH = 1;    // 释放刷新
    private static final int REFRESHING = 2;            // 正在刷新
    private static final int RELEASE_TO_LOAD = 3;       // 释放加载
    private static final int LOADING = 4;               // 正在加载
    private static final int DONE = 5;                  // 操作完毕, 显示结果

    // 手指移动距离与拉出距离之比
    private static final float RESISTANCE = 2f;
    private static final long RESULT_SHOW_TIME = 800;
    private static final long BACK_DURATION = 200;

    private int mState = INIT;
    private OnPullListener mOnPullListener;
    private boolean mPullDownEnable = true;
    private boolean mPullUpEnable = true;

    // 头部拉出的距离(>=0)与底部拉出的距离(<=0)
    private float mPullDownY;
    private float mPullUpY;
    private float mDownY;
    private float mLastY;
    private boolean mIsBeingDragged;
    private final int mTouchSlop;

    private View mContentView;
    private Pullable mPullable;
    private LinearLayout mHeaderView;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    private LinearLayout mFooterView;
    private TextView mFooterText;
    private ProgressBar mFooterProgress;
    private ValueAnimator mAnimator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderText = new TextView(context);
        mHeaderView = createIndicator(mHeaderProgress, mHeaderText);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterText = new TextView(context);
        mFooterView = createIndicator(mFooterProgress, mFooterText);
        changeState(INIT);
    }

    private LinearLayout createIndicator(ProgressBar progressBar, TextView textView) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(0, padding, 0, padding);
        layout.addView(progressBar);
        textView.setPadding(padding / 2, 0, 0, 0);
        layout.addView(textView);
        return layout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mContentView = getChildAt(0);
            mPullable = mContentView instanceof Pullable ? (Pullable) mContentView
                    : PullableWrapper.newInstance(mContentView);
        }
        addView(mHeaderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mFooterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnPullListener(OnPullListener listener) {
        mOnPullListener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        mPullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        mPullUpEnable = enable;
    }

    /**
     * 自动刷新: shows the header as if pulled and released, and calls onRefresh. Does nothing while a
     * refresh is already running.
     */
    public void autoRefresh() {
        if (mState == REFRESHING) {
            return;
        }
        startRefresh();
    }

    /**
     * 完成刷新操作, 显示刷新结果. Only ends a running refresh; a call at any other time is ignored.
     * @param refreshResult SUCCEED 或 FAIL
     */
    public void refreshFinish(int refreshResult) {
        if (mState != REFRESHING) {
            return;
        }
        changeState(DONE);
        mHeaderText.setText(refreshResult == SUCCEED ? "Refresh succeeded" : "Refresh failed");
        hideAfterResult(mPullDownY > 0);
    }

    /**
     * 完成加载操作, 显示加载结果. Only ends a running load; a call at any other time is ignored.
     * @param refreshResult SUCCEED 或 FAIL
     */
    public void loadmoreFinish(int refreshResult) {
        if (mState != LOADING) {
            return;
        }
        changeState(DONE);
        mFooterText.setText(refreshResult == SUCCEED ? "Loaded" : "Load failed");
        hideAfterResult(mPullUpY < 0);
    }

    private void hideAfterResult(boolean shown) {
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                // A refresh or load that began meanwhile keeps its indicator.
                if (mState != DONE) {
                    return;
                }
                animateTo(0, 0, new Runnable() {
                    @Override
                    public void run() {
                        changeState(INIT);
                    }
                });
            }
        };
        // The result stays readable for a moment only when it is in view.
        if (shown) {
            postDelayed(hide, RESULT_SHOW_TIME);
        } else {
            hide.run();
        }
    }

    private void startRefresh() {
        // True when a load-more was still running as the refresh began.
        boolean isLoadingMore = mState == LOADING;
        changeState(REFRESHING);
        animateTo(getRefreshDistance(), 0, null);
        if (mOnPullListener != null) {
            mOnPullListener.onRefresh(this, isLoadingMore);
        }
    }

    private void startLoadMore() {
        changeState(LOADING);
        animateTo(0, -getLoadMoreDistance(), null);
        if (mOnPullListener != null) {
            mOnPullListener.onLoadMore(this);
        }
    }

    private void changeState(int state) {
        mState = state;
        switch (state) {
            case INIT:
                mHeaderText.setText("Pull down to refresh");
                mFooterText.setText("Pull up to load more");
                mHeaderProgress.setVisibility(View.GONE);
                mFooterProgress.setVisibility(View.GONE);
                break;
            case RELEASE_TO_REFRESH:
                mHeaderText.setText("Release to refresh");
                break;
            case REFRESHING:
                mHeaderText.setText("Refreshing...");
                mHeaderProgress.setVisibility(View.VISIBLE);
                break;
            case RELEASE_TO_LOAD:
                mFooterText.setText("Release to load more");
                break;
            case LOADING:
                mFooterText.setText("Loading...");
                mFooterProgress.setVisibility(View.VISIBLE);
                break;
            case DONE:
                mHeaderProgress.setVisibility(View.GONE);
                mFooterProgress.setVisibility(View.GONE);
                break;
        }
    }

    private int getRefreshDistance() {
        return measuredHeight(mHeaderView);
    }

    private int getLoadMoreDistance() {
        return measuredHeight(mFooterView);
    }

    // Before the first layout pass the indicator has no size yet, so it is measured here.
    private int measuredHeight(View indicator) {
        if (indicator.getMeasuredHeight() == 0) {
            int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            indicator.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return indicator.getMeasuredHeight();
    }

    private void animateTo(final float pullDownY, final float pullUpY, final Runnable endAction) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final float startDown = mPullDownY;
        final float startUp = mPullUpY;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(BACK_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                mPullDownY = startDown + (pullDownY - startDown) * fraction;
                mPullUpY = startUp + (pullUpY - startUp) * fraction;
                requestLayout();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A canceled animation stays where it is; the one replacing it starts from there.
                if (mCanceled) {
                    return;
                }
                mPullDownY = pullDownY;
                mPullUpY = pullUpY;
                requestLayout();
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        mAnimator.start();
    }

    private boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    private boolean canStartPullDown() {
        return mPullDownEnable && mState == INIT && mPullable != null && mPullable.canPullDown();
    }

    private boolean canStartPullUp() {
        return mPullUpEnable && mState == INIT && mPullable != null && mPullable.canPullUp();
    }

    /**
     * A drag starts once the finger has moved past the touch slop towards a pull the content
     * allows, or at once while the header or footer is out.
     */
    private boolean checkStartDrag(float y) {
        if (mIsBeingDragged || isAnimating()) {
            return mIsBeingDragged;
        }
        float dy = y - mDownY;
        if (Math.abs(dy) > mTouchSlop) {
            if ((dy > 0 && canStartPullDown()) || (dy < 0 && canStartPullUp())
                    || mPullDownY > 0 || mPullUpY < 0) {
                mIsBeingDragged = true;
                mLastY = y;
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mIsBeingDragged = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkStartDrag(ev.getY());
            default:
                return mIsBeingDragged;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch; returning true keeps the gesture here.
                mDownY = mLastY = ev.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!checkStartDrag(ev.getY())) {
                    return true;
                }
                float dy = (ev.getY() - mLastY) / RESISTANCE;
                mLastY = ev.getY();
                if (mPullDownY > 0 || (mPullUpY == 0 && dy > 0 && (mState == REFRESHING || canStartPullDown()))) {
                    mPullDownY = Math.max(0, mPullDownY + dy);
                    if (mState == INIT || mState == RELEASE_TO_REFRESH) {
                        changeState(mPullDownY >= getRefreshDistance() ? RELEASE_TO_REFRESH : INIT);
                    }
                } else if (mPullUpY < 0 || (dy < 0 && (mState == LOADING || canStartPullUp()))) {
                    mPullUpY = Math.min(0, mPullUpY + dy);
                    if (mState == INIT || mState == RELEASE_TO_LOAD) {
                        changeState(-mPullUpY >= getLoadMoreDistance() ? RELEASE_TO_LOAD : INIT);
                    }
                }
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                if (mState == RELEASE_TO_REFRESH) {
                    startRefresh();
                } else if (mState == LOADING || mState == REFRESHING || mState == INIT) {
                    // A running refresh or load keeps its indicator in view; anything else goes back.
                    animateTo(mState == REFRESHING && mPullDownY > 0 ? getRefreshDistance() : 0,
                            mState == LOADING && mPullUpY < 0 ? -getLoadMoreDistance() : 0, null);
                } else if (mState == RELEASE_TO_LOAD) {
                    startLoadMore();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header sits right above the content and the footer right below it; both move with it.
        int offset = (int) (mPullDownY + mPullUpY);
        mHeaderView.layout(0, offset - mHeaderView.getMeasuredHeight(), mHeaderView.getMeasuredWidth(), offset);
        if (mContentView != null) {
            mContentView.layout(0, offset, mContentView.getMeasuredWidth(), offset + mContentView.getMeasuredHeight());
            offset += mContentView.getMeasuredHeight();
        }
        mFooterView.layout(0, offset, mFooterView.getMeasuredWidth(), offset + mFooterView.getMeasuredHeight());
    }

    /**
     * 刷新加载回调接口
     */
    public interface OnPullListener {
        /**
         * 刷新操作
         * @param isLoadingMore true when a load-more was still running as the refresh began
         */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout, boolean isLoadingMore);

        /**
         * 加载操作
         */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
