package com.jalvedex.supertoast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minetia.core.util.GBAnimationUtil;

/**
 * 这里描述了灵活的通知弹窗，并且,它被拆分成继承GBToast的子类.
 */
public abstract class GBToast
{
    /** Error message for a SuperCardToast cast to an incompatible variable. */
    protected static final String ERROR_NOTBUTTONTYPE = " is only compatible with BUTTON type SuperCardToasts.";

    /** Error message for a missing card_container LinearLayout. */
    protected static final String ERROR_CONTAINERNULL = " - You must have a LinearLayout with the id of card_container in your layout!";

    /** Error message for a SuperCardToast cast to an incompatible variable. */
    protected static final String ERROR_NOTPROGRESSHORIZONTALTYPE = " is only compatible with PROGRESS_HORIZONTAL type SuperCardToasts.";

    /** Error message for a null Activity. */
    protected static final String ERROR_ACTIVITYNULL = " - You cannot pass a null Activity as a parameter.";

    /** Error message logged when the view or its container is null on removal. */
    protected static final String ERROR_VIEWCONTAINERNULL = " - Either the View or Container was null when trying to dismiss.";

    /** Warning message for swipe to dismiss on a pre-Honeycomb SDK. */
    protected static final String WARNING_PREHONEYCOMB = "Swipe to dismiss was enabled but the SDK version is pre-Honeycomb";

    /** Used to inflate the toast layout. */
    protected LayoutInflater mInflater;

    /** The container in the Activity layout that the toast view is added to. */
    protected ViewGroup mHostAtyContentView;

    /** Whether the toast is indeterminate. */
    protected boolean mIsIndeterminate = false;

    /** Handler used to dismiss the toast after its duration. */
    protected Handler mHideHandler;

    /** The Activity hosting the toast. */
    protected Activity mHostActivity;

    /** The Duration the toast will display for. */
    protected int mDuration = Duration.SHORT;

    /**
     * This is the inflated toast view. It becomes null once the toast is removed, which is why
     * every use checks it first.
     */
    protected View mToastView;

    /** Duration values. */
    public static class Duration
    {

        /** 1500ms */
        public static final int VERY_SHORT = 1500;

        /** 2000ms */
        public static final int SHORT = 2000;

        /** 2750ms */
        public static final int MEDIUM = 2750;

        /** 3500ms */
        public static final int LONG = 3500;

        /** 4500ms */
        public static final int EXTRA_LONG = 4500;

    }

    /**
     * 创建一个Toast弹窗, 宿主为Activity.
     * <p/>
     * The layoutID parameter will determine what view will be added.
     * GBCardToast lb = new GBCardToast(this, R.id.container_id, R.layout.commonui_supertoast_card);
     *
     * @param activity       Current Activity.
     * @param containerResId The ID of the container in your layout that the toast is added to.
     * @param layoutResId    The layout you wish to be inflated as the toast.
     */
    public GBToast(final Activity activity, int containerResId, int layoutResId)
    {
        // A null activity fails immediately, because the inflater, container and resources all
        // come from it.
        if (activity == null)
        {
            throw new IllegalArgumentException("activity can't be null");
        } else
        {
            mHostActivity = activity;
            mInflater = (LayoutInflater) mHostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // findViewById returns null when the id is not in the activity's current content view.
            // Removal then logs ERROR_VIEWCONTAINERNULL.
            mHostAtyContentView = (ViewGroup) activity.findViewById(containerResId);
            // attachToRoot is false, so the container only supplies layout params. The view is
            // added later, by show().
            mToastView = mInflater.inflate(layoutResId, mHostAtyContentView, false);
            // The handler is bound to the main looper, so delayed hides touch views on the UI
            // thread whatever thread built the toast.
            mHideHandler = new Handler(Looper.getMainLooper());
            return;
        }
    }

    /**
     * 通过id查找toast view中的子view
     *
     * @param resId The id of the view to find.
     * @return View The generic View, or null if the toast view is gone.
     */
    public View findViewByID(int resId)
    {
        if (mToastView != null)
        {
            return mToastView.findViewById(resId);
        } else
        {
            return null;
        }
    }

    /**
     * 设置倒计时时间.
     *
     * @param duration The Duration.
     */
    public void setDuration(int duration)
    {
        // The duration is in milliseconds and is used as the postDelayed delay for the automatic
        // hide. See the Duration constants.
        this.mDuration = duration;
    }

    /**
     * Gets the duration.
     *
     * @return int The duration.
     */
    public int getDuration()
    {
        return mDuration;
    }

    /**
     * Sets whether the toast is indeterminate.
     *
     * @param isIndeterminate True to make the toast indeterminate.
     */
    public void setIndeterminate(boolean isIndeterminate)
    {
        // This must be set before show(). When true, GBCardToast.show() neither adds the view nor
        // schedules a hide.
        this.mIsIndeterminate = isIndeterminate;
    }

    /**
     * 检查toast是否是不确定的.
     *
     * @return True if it is indeterminate.
     */
    public boolean isIndeterminate()
    {
        return mIsIndeterminate;
    }

    public abstract void show(GBAnimationUtil.GBAnimationType animations);

    public abstract void dismiss(GBAnimationUtil.GBAnimationType animations);
}
