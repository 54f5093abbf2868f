/*
 * Shows an inflated card view inside a host container for a set time, then removes it with
 * animations. show() adds the view, plays a show animation and posts a delayed runnable on the
 * main-thread handler that calls dismiss(). dismiss() plays a dismiss animation. When that
 * animation ends, it either posts a height-collapse step (API 11+) or removes the view at once.
 * removeFromParentView() ends every path: it cancels both runnables, clears the handler and
 * detaches the view, so a later show() returns early on the null handler or view.
 */
package com.jalvedex.supertoast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.minetia.core.util.GBAnimationUtil;

/**
 *
 * 一个普通的轻量级AutoHideToast.
 *
 */

public class GBCardToast extends GBToast
{
    private static final String TAG = "GBCardToast";

    /**
     * Both runnables are kept in fields so removeFromParentView can cancel them: the first is the
     * delayed auto-dismiss, the second the posted collapse step.
     */
    private Runnable mHideRunnable, mHideWithAnimationRunnable;

    /**
     * 创建一个 GBCardToast
     *
     * @param activity       activity
     * @param containerResId Host ViewGroup id
     * @param layoutResId    card view resource id
     */
    public GBCardToast(Activity activity, int containerResId, int layoutResId)
    {
        super(activity, containerResId, layoutResId);
    }

    /**
     * Shows the GBCardToast.
     *
     * @param type The animation to use.
     */
    @Override
    public void show(final GBAnimationUtil.GBAnimationType type)
    {
        // When mIsIndeterminate is true, show does nothing: the view is not added and no dismiss
        // is scheduled.
        if (!mIsIndeterminate)
        {
            // removeFromParentView clears both fields, so a toast that was already dismissed logs
            // an error here instead of being added again.
            if (mHideHandler == null || mToastView == null)
            {
                Log.e(TAG, ERROR_VIEWCONTAINERNULL);
                return;
            }
            // 获得hide runnable,当时间到达后,执行隐藏动画
            mHideRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // The toast is hidden with the same animation type it was shown with.
                    dismiss(type);
                }
            };
            // 延期后执行hide runnable
            mHideHandler.postDelayed(mHideRunnable, mDuration);
            // 把toast view添加到宿主view中
            mHostAtyContentView.addView(mToastView);
            // 执行动画
            if (!mIsIndeterminate)
            {
                // 获取动画
                Animation animation = GBAnimationUtil.getShowAnimation(type);
                // The animation starts only after addView has attached the view to the host
                // container.
                mToastView.startAnimation(animation);
            }
        }
    }

    /**
     * Dismisses the GBCardToast.
     *
     * @param type The animation to use to hide the GBCardToast.
     */
    @Override
    public void dismiss(GBAnimationUtil.GBAnimationType type)
    {
        // This can be called directly before the timer fires; the pending auto-dismiss is only
        // cancelled later, in removeFromParentView.
        Animation dismissAnimation = GBAnimationUtil.getDismissAnimation(type);

        dismissAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // ValueAnimator exists from API 11 (Honeycomb), so older devices skip the height
                // collapse and detach the view at once.
                if (Build.VERSION.SDK_INT >= 11)
                {
                    mHideWithAnimationRunnable = new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            dismissWithLayoutAnimation();
                        }
                    };
                    if (mHideHandler != null)
                    {
                        // The collapse runs as a separate main-thread message, not inside this
                        // animation callback. It is skipped when the handler was already cleared
                        // by a removal.
                        mHideHandler.post(mHideWithAnimationRunnable);
                    }
                } else
                {
                    removeFromParentView();
                }
            }
        });

        if (mToastView != null)
        {
            mToastView.startAnimation(dismissAnimation);
        }
    }

    /**
     * Shared teardown for the pre-11 path, the collapse animator's end and a missing view.
     * Cancelling both runnables stops a removed toast from being dismissed again. A second call
     * finds mToastView null and only logs.
     */
    public void removeFromParentView()
    {
        if (mHideHandler != null)
        {
            mHideHandler.removeCallbacks(mHideRunnable);
            mHideHandler.removeCallbacks(mHideWithAnimationRunnable);
            mHideHandler = null;
        }
        if (mToastView != null && mHostAtyContentView != null)
        {
            mHostAtyContentView.removeView(mToastView);
            mToastView = null;
        } else
        {
            Log.e(TAG, ERROR_VIEWCONTAINERNULL);
        }
    }

    /**
     * 从父view中移除toast
     */
    @SuppressLint("NewApi")
    private void dismissWithLayoutAnimation()
    {
        if (mToastView != null)
        {
            // INVISIBLE hides the content but keeps the view's space, so the collapse can shrink
            // that space smoothly.
            mToastView.setVisibility(View.INVISIBLE);
            final ViewGroup.LayoutParams layoutParams = mToastView.getLayoutParams();
            // Height animates from the current height down to 1 over the platform short animation
            // time. For example, a 120px card steps through 120…1 and is then removed.
            ValueAnimator hiderContainer = ValueAnimator
                    .ofInt(mToastView.getHeight(), 1)
                    .setDuration(
                            mHostActivity.getResources().getInteger(
                                    android.R.integer.config_shortAnimTime));

            hiderContainer.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // The view is detached only once the collapse has finished.
                    removeFromParentView();
                }
            });

            hiderContainer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator)
                {
                    // removeFromParentView may null the view while frames are still arriving.
                    if (mToastView != null)
                    {
                        try
                        {
                            // The same LayoutParams object is changed and applied again on each
                            // frame, so the parent lays the view out with the new height.
                            layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                            mToastView.setLayoutParams(layoutParams);
                        } catch (NullPointerException e)
                        {
                            // Ignored: the toast view may be removed while the animation is still running.
                        }
                    }
                }
            });

            hiderContainer.start();
        } else
        {
            // With no view to collapse, the teardown still runs to cancel runnables and clear the
            // handler.
            removeFromParentView();
        }

    }
}
