/*
 * Draws a translucent overlay across the activity's window that points at one target area and
 * places a tip view beside it. A show call stores the target rectangle, the tip (built from a
 * string or given as a view), the placement and whether the target is cut out of the dimming, then
 * attaches this view to the decor view. onLayout positions the single child against the target and
 * pushes it back inside the bounds, and onDraw paints the dim layer. A touch-down dismisses the
 * overlay, and each dismissal runs one queued listener, which lets showIfDismiss chain guides one
 * after another.
 */
package com.minetia.commonuilib.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetia.commonuilib.R;

import java.util.ArrayList;
import java.util.List;

public class GuideView extends ViewGroup {
    private Paint mPaint;
    private ViewGroup rootView;
    /**
     * Target area in screen coordinates, used directly as this view's drawing and touch
     * coordinates.
     */
    private Rect rect;
    /**
     * Current tip view, which is the single child that onLayout positions.
     */
    private View tvText;
    private ShowPlace showPlace;
    /**
     * When true the target rectangle is left undimmed; when false the whole view is dimmed.
     */
    private boolean isShow;
    /**
     * True while tvText is the wrapper built by initTextView, so later text can be set on its
     * TextView instead of rebuilding the wrapper.
     */
    private boolean isText = false;
    private boolean mShowing = false;
    /**
     * Queue of pending dismiss callbacks; each dismissal consumes only the first one.
     */
    private List<OnDismissListener> onDismissListenerList = new ArrayList<OnDismissListener>();

    public static interface OnDismissListener {
        public void onDismiss(GuideView guide);
    }

    public static enum ShowPlace {
        LEFT, RIGHT, TOP, BOTTOM, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, SCREEN_CENTER
    }

    public GuideView(Activity activity) {
        super(activity);
        init(activity);
    }

    private void initRect(View view) {
        // Grows the view's on-screen bounds by 2 dp on every side. At density 2, a 100x40 px view
        // at (50, 200) gives left 46, top 196, right 154 and bottom 244.
        final float scale = getResources().getDisplayMetrics().density;
        rect = new Rect();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        rect.left = (int) (location[0] - 2 * scale);
        rect.top = (int) (location[1] - 2 * scale);
        rect.right = (int) (rect.left + view.getWidth() + 4 * scale);
        rect.bottom = (int) (rect.top + view.getHeight() + 4 * scale);
        Log.v(getClass().getSimpleName(), "left:" + rect.left + ",right:" + rect.right + ",top:" + rect.top + ",bottom:" + rect.bottom);
    }

    private void initTextView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        final float scale = getResources().getDisplayMetrics().density;
        // Padding, width and height are dp values multiplied by density; the larger bottom padding
        // leaves extra room under the text inside the background.
        textView.setPadding((int) (15 * scale), (int) (15 * scale), (int) (15 * scale), (int) (30 * scale));
        textView.setTextSize(16);
        Typeface face = Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/Herculanum-Regular.ttf");
        textView.setTypeface(face);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        textView.setWidth((int) (238 * scale));
        textView.setHeight((int) (203 * scale));
        // The TextView is wrapped so the background drawable sits behind it; setText later reaches
        // the TextView as child 0 of this wrapper.
        final LinearLayout ll = new LinearLayout(getContext());
        ll.setBackgroundResource(R.drawable.tips_bg3);
        ll.addView(textView);
        tvText = ll;
    }

    private void init(Activity activity) {
        // A ViewGroup skips onDraw by default; this turns drawing on so the dim layer is painted.
        setWillNotDraw(false);
        // The decor view is the window's top-level view, so adding this view to it covers the
        // activity's content.
        rootView = (ViewGroup) activity.getWindow().getDecorView();
        mPaint = new Paint();
        mPaint.setColor(0xaa000000);
    }

    private void show() {
        if (!mShowing) {
            mShowing = true;
            // Removing first means addView never receives a view that already has this parent; the
            // mShowing guard turns repeated calls into no-ops.
            rootView.removeView(this);
            rootView.addView(this);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void dismiss() {
        if (mShowing) {
            // mShowing is cleared before the listener runs, so a listener that calls show again
            // re-attaches this view instead of being ignored.
            mShowing = false;
            rootView.removeView(this);
            if (onDismissListenerList != null && onDismissListenerList.size() > 0) {
                // Only the oldest listener runs and is then removed; a second queued listener
                // waits for the next dismissal.
                onDismissListenerList.get(0).onDismiss(this);
                onDismissListenerList.remove(0);
            }
        }
    }

    public void dismissAll() {
        // Clearing the queued listeners first means this dismissal triggers no follow-up guide.
        onDismissListenerList.clear();
        dismiss();
    }

    private void setText(final String text) {
        if (isText) {
            final ViewGroup vg = (ViewGroup) tvText;
            ((TextView) vg.getChildAt(0)).setText(text);
        } else {
            // Switching from a custom tip to text replaces the child with a freshly built wrapper.
            removeView(tvText);
            initTextView(text);
            isText = true;
            addView(tvText);
        }
    }

    private void settvText(final View view) {
        // The previous tip, whether the text wrapper or a custom view, is taken out so only one
        // child remains.
        removeView(tvText);
        this.tvText = view;
        isText = false;
        addView(tvText);
    }

    private void setRect(final Rect rect) {
        this.rect = rect;
    }

    private void setRect(final View view) {
        initRect(view);
    }

    private void setShowPlace(ShowPlace showPlace) {
        this.showPlace = showPlace;
    }

    private void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * Each public show overload sets the target, tip, placement and cut-out flag before attaching,
     * so layout and drawing see a complete state.
     */
    public void show(View view, String text, ShowPlace showPlace, boolean isShow) {
        setRect(view);
        setText(text);
        setShowPlace(showPlace);
        setShow(isShow);
        show();
    }

    public void show(Rect rect, String text, ShowPlace showPlace, boolean isShow) {
        setRect(rect);
        setText(text);
        setShowPlace(showPlace);
        setShow(isShow);
        show();
    }

    public void show(View view, View tvText, ShowPlace showPlace, boolean isShow) {
        setRect(view);
        settvText(tvText);
        setShowPlace(showPlace);
        setShow(isShow);
        show();
    }

    public void show(Rect rect, View tvText, ShowPlace showPlace, boolean isShow) {
        setRect(rect);
        settvText(tvText);
        setShowPlace(showPlace);
        setShow(isShow);
        show();
    }

    /**
     * When a guide is already up, the request is queued as a dismiss listener and runs when the
     * current guide is dismissed; the final parameters let the anonymous listener capture them.
     */
    public void showIfDismiss(final View view, final String text, final ShowPlace showPlace, final boolean isShow) {
        if (!mShowing) {
            show(view, text, showPlace, isShow);
        } else {
            setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(GuideView guide) {
                    show(view, text, showPlace, isShow);
                }

            });
        }
    }

    public void showIfDismiss(final Rect rect, final String text, final ShowPlace showPlace, final boolean isShow) {
        if (!mShowing) {
            show(rect, text, showPlace, isShow);
        } else {
            setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(GuideView guide) {
                    show(rect, text, showPlace, isShow);
                }
            });
        }
    }

    public void showIfDismiss(final View view, final View tvText, final ShowPlace showPlace, final boolean isShow) {
        if (!mShowing) {
            show(view, tvText, showPlace, isShow);
        } else {
            setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(GuideView guide) {
                    show(view, tvText, showPlace, isShow);
                }
            });
        }
    }

    public void showIfDismiss(final Rect rect, final View tvText, final ShowPlace showPlace, final boolean isShow) {
        if (!mShowing) {
            show(rect, tvText, showPlace, isShow);
        } else {
            setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(GuideView guide) {
                    show(rect, tvText, showPlace, isShow);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always claims the full display size, whatever the parent offers, while the tip
        // is measured against the incoming specs.
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int height = getResources().getDisplayMetrics().heightPixels;
        measureChild(tvText, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The layout bounds l, t, r and b are the limits the tip must stay within.
        int screenLeftBorder = l;
        int screenRightBorder = r;
        int screenTopBorder = t;
        int screenBottomBorder = b;
        int left = 0, right = 0, top = 0, bottom = 0;
        int offset = 0;
        // Only the first child is positioned; the show methods keep exactly one child.
        View child = this.getChildAt(0);
        // Example for LEFT: a 200x100 tip and the target (300, 400, 380, 440) give left 100, right
        // 300 and top 400+20-50=370, centering the tip vertically on the target.
        if (showPlace == ShowPlace.LEFT) {
            left = rect.left - child.getMeasuredWidth();
            right = rect.left;
            top = rect.top + rect.height() / 2 - child.getMeasuredHeight() / 2;
            bottom = top + child.getMeasuredHeight();
        } else if (showPlace == ShowPlace.RIGHT) {
            left = rect.left + rect.width();
            right = left + child.getMeasuredWidth();
            top = rect.top + rect.height() / 2 - child.getMeasuredHeight() / 2;
            bottom = top + child.getMeasuredHeight();
        } else if (showPlace == ShowPlace.TOP) {
            left = rect.left + rect.width() / 2 - child.getMeasuredWidth() / 2;
            right = left + child.getMeasuredWidth();
            top = rect.top - child.getMeasuredHeight();
            bottom = rect.top;
        } else if (showPlace == ShowPlace.BOTTOM) {
            left = rect.left + rect.width() / 2 - child.getMeasuredWidth() / 2;
            right = left + child.getMeasuredWidth();
            top = rect.top + rect.height();
            bottom = top + child.getMeasuredHeight();
        } else if (showPlace == ShowPlace.LEFT_TOP) {
            left = rect.left;
            right = left + child.getMeasuredWidth();
            top = rect.top - child.getMeasuredHeight();
            bottom = rect.top;
        } else if (showPlace == ShowPlace.LEFT_BOTTOM) {
            left = rect.left;
            right = left + child.getMeasuredWidth();
            top = rect.top + rect.height();
            bottom = top + child.getMeasuredHeight();
        } else if (showPlace == ShowPlace.RIGHT_TOP) {
            left = rect.left + rect.width() - child.getMeasuredWidth();
            right = left + child.getMeasuredWidth();
            top = rect.top - child.getMeasuredHeight();
            bottom = rect.top;
        } else if (showPlace == ShowPlace.RIGHT_BOTTOM) {
            left = rect.left + rect.width() - child.getMeasuredWidth();
            right = left + child.getMeasuredWidth();
            top = rect.top + rect.height();
            bottom = top + child.getMeasuredHeight();
        } else if (showPlace == ShowPlace.SCREEN_CENTER) {
            // SCREEN_CENTER ignores the target, stretching the tip across the full width and
            // centering it vertically.
            left = l;
            right = r;
            top = (t + b) / 2 - child.getMeasuredHeight() / 2;
            bottom = top + child.getMeasuredHeight();
        }
        // keep the child inside the view bounds
        if (left < screenLeftBorder) {
            // Example: a tip computed at left -30 with l at 0 moves 30 right and keeps its width.
            // The left check is tested first, so when the tip is wider than the view its right
            // edge still overflows.
            offset = screenLeftBorder - left;
            left += offset;
            right += offset;
        } else if (right > screenRightBorder) {
            offset = right - screenRightBorder;
            left -= offset;
            right -= offset;
        }
        // Vertical clamping works the same way, with the top edge taking priority.
        if (top < screenTopBorder) {
            offset = screenTopBorder - top;
            top += offset;
            bottom += offset;
        } else if (bottom > screenBottomBorder) {
            offset = bottom - screenBottomBorder;
            top -= offset;
            bottom -= offset;
        }
        Log.v(getClass().getSimpleName(), "left:" + left + ",right:" + right + ",top:" + top + ",bottom:" + bottom);
        child.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isShow) {
            // Four bands leave the target uncovered: full-width strips above and below it, and
            // strips to its left and right within its height.
            canvas.drawRect(0, 0, canvas.getWidth(), rect.top, mPaint);
            canvas.drawRect(0, rect.top, rect.left, rect.bottom, mPaint);
            canvas.drawRect(rect.right, rect.top, canvas.getWidth(), rect.bottom, mPaint);
            canvas.drawRect(0, rect.bottom, canvas.getWidth(), canvas.getHeight(), mPaint);
        } else {
            // Same semi-transparent black as mPaint, painted over the whole view.
            canvas.drawColor(0xaa000000);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Any touch-down dismisses the guide, including one inside the target.
            this.dismiss();
        }

        if (isShow) {
            // Returning false inside the cut-out means this view does not consume the touch;
            // outside the cut-out, or when there is no cut-out, every touch is consumed.
            return !rect.contains((int) event.getX(), (int) event.getY());
        } else {
            return true;
        }
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        // Listeners are queued in call order rather than replacing one another.
        onDismissListenerList.add(onDismissListener);
    }

    public List<OnDismissListener> getOnDismissListenerList() {
        // Returns the live list, so changes to it affect which callbacks dismiss runs.
        return onDismissListenerList;
    }
}
