/*
 * Connects ReaderEditActivity's annotated fields and its Done click handler to views found under a
 * source view. The constructor looks up each required view, stores it in the activity's fields and
 * routes Done clicks to onClickedDone. unbind reverses this by clearing those fields and the
 * listener.
 */
package com.minetia.dictionary.activity.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minetia.wcc.dictionary.R;

public class ReaderEditActivity_ViewBinding implements Unbinder {
    private ReaderEditActivity target;

    private View tvDoneView;

    @UiThread
    public ReaderEditActivity_ViewBinding(ReaderEditActivity target) {
        // Uses the window's decor view as the root to search.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ReaderEditActivity_ViewBinding(final ReaderEditActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups throw when the id is missing or the view has another type; the quoted
        // text names the field in that error.
        target.etContent = Utils.findRequiredViewAsType(source, R.id.etContent, "field 'etContent'", EditText.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tvDone, "field 'tvDone' and method 'onClickedDone'");
        target.tvDone = Utils.castView(view, R.id.tvDone, "field 'tvDone'", TextView.class);
        // Kept so unbind can detach the listener after the target's field is cleared.
        tvDoneView = view;
        // A debouncing listener drops rapid repeat taps, so one burst of clicks runs onClickedDone
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickedDone();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ReaderEditActivity target = this.target;
        // A second unbind throws, since target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etContent = null;
        target.tvCount = null;
        target.tvDone = null;


        tvDoneView.setOnClickListener(null);
        tvDoneView = null;

    }
}
