/*
 * Builds the show and dismiss animations for a toast type. Both public getters call create with a
 * show flag, and create pairs a fade with at most one movement. Every from and to value is chosen
 * by that flag, so a dismiss runs the same path backwards. A show slows down as it settles into
 * place, and a dismiss speeds up as it leaves and then holds its last frame.
 */
package com.minetia.core.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Show and dismiss animations of the toasts; a dismiss animation is the reverse of its show
 * animation.
 */
public class GBAnimationUtil {

    /**
     * FADE has no case in create, so it is the alpha change alone.
     */
    public enum GBAnimationType {
        FADE, FLYIN, SCALE, POPUP
    }

    /**
     * Milliseconds, set on the whole set, so the fade and the movement run for the same 250 ms.
     */
    private static final long DURATION = 250;

    public static Animation getShowAnimation(GBAnimationType type) {
        Animation animation = create(type, true);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    public static Animation getDismissAnimation(GBAnimationType type) {
        Animation animation = create(type, false);
        animation.setInterpolator(new AccelerateInterpolator());
        // Fill-after keeps the view at zero alpha, and moved or shrunk, once the animation ends
        // instead of snapping back to full view.
        animation.setFillAfter(true);
        return animation;
    }

    private static Animation create(GBAnimationType type, boolean show) {
        // True makes all children share the set's interpolator, so the one the getters set drives
        // the fade and the movement alike.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f));
        switch (type) {
            case FLYIN:
                // enters from the left, leaves to the right
                set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, show ? -1f : 0f,
                        Animation.RELATIVE_TO_SELF, show ? 0f : 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
                break;
            case SCALE:
                // Scales about the view's centre (0.5 of its own width and height): show grows
                // from 0.9 to 1 in both axes, dismiss shrinks from 1 to 0.9.
                set.addAnimation(new ScaleAnimation(show ? 0.9f : 1f, show ? 1f : 0.9f, show ? 0.9f : 1f, show ? 1f : 0.9f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                break;
            case POPUP:
                // Moves vertically by the view's own height: show rises from one height below into
                // place, dismiss drops one height down.
                set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, show ? 1f : 0f, Animation.RELATIVE_TO_SELF, show ? 0f : 1f));
                break;
            default:
                break;
        }
        set.setDuration(DURATION);
        return set;
    }
}
