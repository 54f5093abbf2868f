/*
 * Connects ShareToActivity to its layout. It finds the two row views and the two checkmark images
 * under a source view, forwards row clicks to onClickedSelected and fills ivSelecteds, and unbind
 * undoes all of this. ShareToActivity binds against its content view, which reaches the
 * two-argument constructor.
 */
package com.minetia.dictionary.activity.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minetia.wcc.dictionary.R;

public class ShareToActivity_ViewBinding implements Unbinder {
    private ShareToActivity target;

    private View viewFlPublic;
    private View viewFlAnonymity;

    @UiThread
    public ShareToActivity_ViewBinding(ShareToActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ShareToActivity_ViewBinding(final ShareToActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.flPublic, "method 'onClickedSelected'");
        viewFlPublic = view;
        // DebouncingOnClickListener drops a click that arrives right after another one, so a quick
        // double tap does not call onClickedSelected twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedSelected(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.flAnonymity, "method 'onClickedSelected'");
        viewFlAnonymity = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedSelected(p0);
            }
        });

        // The list keeps the public image first and the anonymous one second, matching the indices
        // the activity uses. A missing view makes the lookup throw, with the quoted member name in
        // its message.
        target.ivSelecteds = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.ivPublicSelected, "field 'ivSelecteds'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.ivAnonymitySelected, "field 'ivSelecteds'", ImageView.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareToActivity target = this.target;
        // A second unbind throws because target is already null. Removing the listeners and
        // clearing the fields releases the views' links back to the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivSelecteds = null;

        viewFlPublic.setOnClickListener(null);
        viewFlPublic = null;
        viewFlAnonymity.setOnClickListener(null);
        viewFlAnonymity = null;
    }
}
