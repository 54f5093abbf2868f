/*
 * A full-screen overlay attached to an activity's decor view that dims everything except a target
 * rectangle, or the whole screen, and places one tip view beside that rectangle. Constructors take
 * the target either as a Rect or as a View whose on-screen position becomes a Rect, and the tip
 * either as a ready View or as a string wrapped in a styled text box. init must run after the tip
 * is set, because it adds tvText as the only child, and before initRect, which subtracts the
 * window offset init records. show() attaches the overlay, onLayout places the tip by ShowPlace
 * and clamps it into bounds, onDraw paints the mask, and a touch after the show animation ends
 * dismisses it and notifies the oldest pending dismiss listener.
 */
package com.minetia.dictionary.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetia.dictionary.activity.customview.FontTView;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制引导视图
 */
public class GuideView extends ViewGroup {
    /**
     * 遮罩画笔
     */
    private Paint mPaint;
    /**
     * 目标区域
     */
    private Rect rect;
    /**
     * 显示方向
     */
    private ShowPlace showPlace;
    /**
     * 提示View
     */
    private View tvText;
    /**
     * 最外层父容器
     */
    private ViewGroup rootView;
    /**
     * 整个窗口的y坐标，用于剪掉状态栏y坐标，防止绘制遮罩的y坐标错误
     */
    private int windowY = 0;

    /**
     * 显示动画是否完毕
     */
    private boolean isFinish = false;

    /**
     * 是否显示镂空view true：镂空，false:无镂空
     */
    private boolean isShow;

    /**
     * 是否已经取消
     */
    private boolean isDissmiss = false;

    /**
     * 记录是否正在显示
     */
    private boolean mShowing = false;

    /** 取消监听器列表 */
    private List<OnDismissListener> onDismissListenerList = new ArrayList<OnDismissListener>();


    /**
     * 构造方法
     *
     * @param context
     * @param targetRect 目标
     * @param showPlace  提示窗的位置
     * @param textView   提示内容文字 TextView
     * @param isShow     是否显示镂空view
     */
    public GuideView(Activity context, Rect targetRect, ShowPlace showPlace, View textView, boolean isShow) {
        // The tip is assigned before init because init adds it as child 0; the given rect is
        // stored as is, with no window offset subtracted.
        super(context);
        this.showPlace = showPlace;
        this.isShow = isShow;
        this.tvText = textView;
        init(context);
        this.rect = targetRect;
    }

    /**
     * 构造方法
     *
     * @param context
     * @param targetRect         目标
     * @param showPlace          提示窗的位置
     * @param textContent        提示内容文字 String
     * @param isShow 是否显示镂空view true：镂空，false:无镂空
     */
    public GuideView(Activity context, Rect targetRect, ShowPlace showPlace, String textContent, boolean isShow) {
        super(context);
        this.showPlace = showPlace;
        this.isShow = isShow;
        // initTextView has to come before init, since init adds whatever tvText holds at that
        // moment.
        initTextView(textContent);
        init(context);
        this.rect = targetRect;
    }

    /**
     * 构造方法
     *
     * @param context
     * @param targetView 目标
     * @param showPlace  提示窗的位置
     * @param textView   提示内容文字 TextView
     * @param isShow     是否显示镂空view true：镂空，false:无镂空
     */
    public GuideView(Activity context, View targetView, ShowPlace showPlace, View textView, boolean isShow) {
        super(context);

        this.showPlace = showPlace;
        this.isShow = isShow;
        this.tvText = textView;
        init(context);

        // initRect runs after init so that windowY already holds the decor view's screen offset.
        initRect(targetView);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param targetView          目标
     * @param showPlace           提示窗的位置
     * @param textContent         提示内容文字 String
     * @param isShow true：镂空，false:无镂空
     */
    public GuideView(Activity context, View targetView, ShowPlace showPlace, String textContent, boolean isShow) {
        super(context);
        setAnimationCacheEnabled(false);

        this.showPlace = showPlace;
        this.isShow = isShow;
        this.initTextView(textContent);
        this.init(context);

        this.initRect(targetView);
    }

    /**
     * 初始化需要绘制镂空指向的区域
     *
     * @param target 目标View
     */
    private void initRect(View target) {
        // 获取屏幕密度
        float densityDpi = getResources().getDisplayMetrics().density;

        rect = new Rect();

        // 获取在整个屏幕内的绝对坐标,注意这个值是要从状态栏开始算的
        int[] location = new int[2];
        // Width and height are 0 until the target has been laid out, so an unmeasured target
        // yields a rect made of the 4dp margin alone.
        target.getLocationOnScreen(location);

        // Example: density 2, target at screen (100, 300), size 50x40, windowY 0 gives left 96,
        // top 296, right 154, bottom 344, which grows the target by 2dp on each side.
        rect.left = (int) (location[0] - 2 * densityDpi);
        // 减去窗口的y坐标，使坐标相对于最外层布局
        rect.top = (int) (location[1] - 2 * densityDpi) - windowY;
        rect.right = (int) ((rect.left + target.getWidth()) + 4 * densityDpi);
        rect.bottom = (int) ((rect.top + target.getHeight()) + 4 * densityDpi);
        Log.v(getClass().getSimpleName(), "left:" + rect.left + ",right:" + rect.right + ",top:" + rect.top + ",bottom:" + rect.bottom);
    }

    /**
     * 初始化提示TextView
     */
    private void initTextView(String textContent) {
        // 创建提示文字框
        TextView guideText = new FontTView(getContext());
        guideText.setText(textContent);

        float densityDpi = getResources().getDisplayMetrics().density;

        // Padding is in dp; at density 3 this is 24 px horizontally and 18 px vertically.
        int hSpace = (int) (8 * densityDpi);
        int vSpace = (int) (6 * densityDpi);
        guideText.setPadding(hSpace, vSpace, hSpace, vSpace);
        guideText.setTextSize(16.f);
        //设置行间隔
        guideText.setLineSpacing(1.0f, 1.5f);
        guideText.setTextColor(0xff000000);
        guideText.setGravity(Gravity.CENTER);
        // 设置宽度
        guideText.setWidth((int) (248 * densityDpi));

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setBackgroundResource(R.drawable.tips_bg3);
        // This later call wins over the 16 set above, so the text ends up at 18sp.
        guideText.setTextSize(18);
        // The minimum height is given in raw pixels, 180 px at any density.
        guideText.setMinHeight(60*3);
        linearLayout.addView(guideText);
        // tvText becomes the wrapping LinearLayout with the text view as its first child; setText
        // checks for exactly this shape.
        this.tvText = linearLayout;
    }

    /**
     * 初始化布局
     *
     * @param context
     */
    private void init(Activity context) {
        // ViewGroups skip onDraw by default, and the mask is painted in onDraw.
        setWillNotDraw(false);

        // 获取最外层View，来获取最外层View坐标
        rootView = (ViewGroup) context.getWindow().getDecorView();

        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        // 整个窗口的y坐标，可以用于剪掉状态栏的y坐标，防止绘制遮罩的时候y坐标错误
        windowY = location[1];
        // 将提示的View添加到引导层上面
        addView(tvText);
        // 设置遮罩颜色，使用画笔实现
        mPaint = new Paint();
        // Alpha 0xcc of 0xff gives a mostly opaque black; the no-cutout branch of onDraw draws the
        // same color directly.
        int mColor = 0xcc000000;
        mPaint.setColor(mColor);
    }

    /**
     * 显示
     */
    public void show() {
        // Guards against adding the overlay to the decor view twice.
        if (!this.mShowing) {
            // 设置正在显示
            mShowing = true;
            // Until the animation's end callback sets isFinish again, onTouchEvent does not
            // dismiss.
            isFinish = false;
            // 启动动画效果
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation);
            // With zero duration the show animation ends as soon as it runs, so touches begin
            // dismissing at once.
            animation.setDuration(0);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isFinish = true;
                }
            });
            // 显示
            rootView.addView(this);
            setAnimation(animation);
        }
    }

    /**
     * 判断当前是否正在显示
     *
     * @return
     */
    public boolean isShowing() {
        return mShowing;
    }

    /**
     * 取消显示
     */
    public void dismiss() {
        Log.v("GuideView", "" + mShowing);
        if (this.mShowing) {
            this.mShowing = false;
            // isDissmiss becomes true only through the dismiss animation's end callback.
            isDissmiss = false;
            // 动画效果
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dismsanimation);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isDissmiss = true;
                }
            });

            setAnimation(animation);
            // 移除
            rootView.removeView(this);

            // Only the first registered listener is removed and called per dismiss; with two
            // listeners, the second fires on the next dismiss.
            if (onDismissListenerList != null && onDismissListenerList.size() > 0) {
                OnDismissListener onDismissListener = onDismissListenerList.get(0);
                onDismissListenerList.remove(0);
                onDismissListener.onDismiss(this);
            }

        }
    }

    /**
     * 设置提示语
     *
     * @param text
     */
    public void setText(String text) {
        // A fresh text box replaces the tip unless tvText is a ViewGroup whose first child is a
        // TextView; for example, a plain TextView set through settvText gets replaced, not edited.
        if (!(tvText instanceof ViewGroup) || !(((ViewGroup) tvText).getChildAt(0) instanceof TextView)) {
            removeView(tvText);
            initTextView(text);
            addView(tvText);
        } else {
            ((TextView) ((ViewGroup) tvText).getChildAt(0)).setText(text);
        }
    }

    /**
     * 设置显示的View
     *
     * @param view 自己的View层，可以在里面添加文字或者图片
     */
    public void settvText(View view) {
        // Removing before adding keeps the new tip as child 0, the only child onLayout positions.
        removeView(tvText);
        this.tvText = view;
        addView(tvText);
    }

    /**
     * 设置遮罩区域
     *
     * @param rect
     */
    public void setRect(Rect rect) {
        // Stored as given, in this view's coordinates, with no windowY adjustment; no relayout or
        // redraw is requested here.
        this.rect = rect;
    }

    /**
     * 设置遮罩区域
     *
     * @param view
     */
    public void setRect(View view) {
        // The screen position is converted with the windowY captured at construction.
        initRect(view);
    }

    /**
     * 设置提示位置
     *
     * @param showPlace
     */
    public void setShowPlace(ShowPlace showPlace) {
        this.showPlace = showPlace;
    }

    /**
     * 设置是否显示镂空view
     *
     * @param show
     */
    public void setShow(boolean show) {
        isShow = show;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取窗口的宽度，包括了状态栏
        int widthSize = getResources().getDisplayMetrics().widthPixels;
        // 获取窗口高度，包括了状态栏
        int heightSize = getResources().getDisplayMetrics().heightPixels;
        // 测量提示View
        measureChild(tvText, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 这个方法主要计算引导View
        View viewGroup = getChildAt(0);
        // If showPlace matches no branch, as when it is null, all four stay 0 before clamping.
        int l = 0, t = 0, r = 0, b = 0;
        if (showPlace == ShowPlace.LEFT) {
            // Example: rect 96..154 by 296..344 and tip 200x100 give l -104, r 96, t 320-50=270, b
            // 370; with left 0 the clamp below shifts it to 0..200.
            l = rect.left - viewGroup.getMeasuredWidth();
            r = rect.left;
            t = (rect.height() / 2 + rect.top) - (viewGroup.getMeasuredHeight() / 2);
            b = t + viewGroup.getMeasuredHeight();

        } else if (showPlace == ShowPlace.RIGHT) {
            l = rect.left + rect.width();
            r = l + viewGroup.getMeasuredWidth();
            t = (rect.height() / 2 + rect.top) - (viewGroup.getMeasuredHeight() / 2);
            b = t + viewGroup.getMeasuredHeight();

        } else if (showPlace == ShowPlace.TOP) {
            // Centred horizontally on the rect, with its bottom touching the rect's top.
            l = (rect.width() / 2 + rect.left) - (viewGroup.getMeasuredWidth() / 2);
            r = l + viewGroup.getMeasuredWidth();
            t = rect.top - viewGroup.getMeasuredHeight();
            b = rect.top;

        } else if (showPlace == ShowPlace.BOTTOM) {
            l = (rect.width() / 2 + rect.left) - (viewGroup.getMeasuredWidth() / 2);
            r = l + viewGroup.getMeasuredWidth();
            t = rect.top + rect.height();
            b = t + viewGroup.getMeasuredHeight();

        } else if (showPlace == ShowPlace.LEFT_TOP) {
            // LEFT_ variants align the tip's left edge with the rect's left edge, above or below
            // it.
            l = rect.left;
            r = l + viewGroup.getMeasuredWidth();
            t = rect.top - viewGroup.getMeasuredHeight();
            b = rect.top;

        } else if (showPlace == ShowPlace.LEFT_BOTTOM) {
            l = rect.left;
            r = l + viewGroup.getMeasuredWidth();
            t = rect.top + rect.height();
            b = t + viewGroup.getMeasuredHeight();

        } else if (showPlace == ShowPlace.RIGHT_TOP) {
            // RIGHT_ variants align the tip's right edge with the rect's right edge.
            l = (rect.left + rect.width()) - viewGroup.getMeasuredWidth();
            r = l + viewGroup.getMeasuredWidth();
            t = rect.top - viewGroup.getMeasuredHeight();
            b = rect.top;

        } else if (showPlace == ShowPlace.RIGHT_BOTTOM) {
            l = (rect.left + rect.width()) - viewGroup.getMeasuredWidth();
            r = l + viewGroup.getMeasuredWidth();
            t = rect.top + rect.height();
            b = t + viewGroup.getMeasuredHeight();

        } else if (showPlace == ShowPlace.SCREEN_CENTER) {
            // Ignores the rect and the tip's measured width: the tip spans the full width and is
            // centred vertically.
            l = left;
            r = right;
            t = (top + bottom) / 2 - viewGroup.getMeasuredHeight() / 2;
            b = t + viewGroup.getMeasuredHeight();
        } else if (showPlace == ShowPlace.CENTER) {
            // Centres the tip on the rect itself, over the target.
            t = (rect.height() / 2 + rect.top) - (viewGroup.getMeasuredHeight() / 2);
            b = t + viewGroup.getMeasuredHeight();
            l = (rect.width() / 2 + rect.left) - (viewGroup.getMeasuredWidth() / 2);
            r = l + viewGroup.getMeasuredWidth();
        }
        // 判断左边是否超出最外层View的左边
        if (l < left) {
            // Shifting keeps the tip's size; the left edge is checked first, so a tip wider than
            // the bounds stays pinned left and runs past the right.
            r = r + left - l;
            l = left;
        } else if (r > right) {// 判断右边是否超出屏幕了
            l = right + l - r;
            r = right;
        }
        // 判读上下是否超出最外层View的上下
        if (t < top) {
            // Same shift vertically, with the top edge taking priority over the bottom.
            b = b + top - t;
            t = top;
        } else if (b > bottom) {
            t = t + bottom - b;
            b = bottom;
        }
        Log.v(getClass().getSimpleName(), "left:" + l + ",right:" + r + ",top:" + t + ",bottom:" + b);
        // 计算好布局后传给第一个儿子View
        viewGroup.layout(l, t, r, b);
    }

    /**
     * 绘制遮罩
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Four bands around the rect leave it unpainted, so it has to be in this view's
        // coordinates, which is why initRect subtracts windowY.
        if (isShow) {
            // 绘制被屏幕的区域
            // 上
            canvas.drawRect(0, 0, canvas.getWidth(), rect.top, mPaint);
            // 左
            canvas.drawRect(0, rect.top, rect.left, rect.bottom, mPaint);
            // 右
            canvas.drawRect(rect.right, rect.top, canvas.getWidth(), rect.bottom, mPaint);
            // 下
            canvas.drawRect(0, rect.bottom, canvas.getWidth(), canvas.getHeight(), mPaint);
        } else {
            canvas.drawColor(0xcc000000);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 如果当前动画是否已经完成
        if (isFinish) {
            // Only ACTION_DOWN dismisses, and dismiss removes the overlay from the decor view.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();// 取消引导视图显示
            }
            if (!isShow) {
                return true;
            }
            // Returning false for a touch inside the cutout lets a view underneath receive it;
            // touches elsewhere are consumed.
            return !rect.contains((int) event.getX(), (int) event.getY());// 点击在镂空区域内时不消耗事件
        } else if (isDissmiss) {
            if (!isShow) {
                return true;
            }
            return !rect.contains((int) event.getX(), (int) event.getY());
        } else {
            // Before the show animation ends, and with no dismiss animation finished, touches are
            // not consumed.
            return false;
        }

    }

    /**
     * 显示位置
     */
    public static enum ShowPlace {
        /**
         * Placements relative to the target rect; SCREEN_CENTER alone ignores it.
         */
        LEFT, RIGHT, TOP, BOTTOM, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, SCREEN_CENTER, CENTER
    }

    public static interface OnDismissListener {
        public void onDismiss(GuideView guideView);
    }

    /**
     * Listeners are appended, so they fire in registration order, one per dismiss call.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        onDismissListenerList.add(onDismissListener);
    }
}
