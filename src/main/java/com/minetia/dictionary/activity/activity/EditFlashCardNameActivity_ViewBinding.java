/*
 * Connects EditFlashCardNameActivity to its layout. It fills etName, tvTitle and tvSave and sends
 * clicks on save and cancel to onClickSave and onClickCancel through debouncing listeners. unbind
 * clears those fields and listeners and may be called only once.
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

public class EditFlashCardNameActivity_ViewBinding implements Unbinder {
    private EditFlashCardNameActivity target;

    /**
     * These fields keep the save and cancel views so that unbind can remove their listeners;
     * tvCancel has no field of its own on the activity.
     */
    private View view2131297011;
    private View view2131296952;

    @UiThread
    public EditFlashCardNameActivity_ViewBinding(EditFlashCardNameActivity target) {
        // With only the activity given, views are looked up from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditFlashCardNameActivity_ViewBinding(final EditFlashCardNameActivity target, View source) {
        this.target = target;

        View view;
        // The findRequired helpers throw when the id is missing from the layout or the view has
        // the wrong type, so a mismatch fails here rather than later.
        target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        // One lookup serves both the tvSave field and its click handler.
        view = Utils.findRequiredView(source, R.id.tvSave, "field 'tvSave' and method 'onClickSave'");
        target.tvSave = Utils.castView(view, R.id.tvSave, "field 'tvSave'", TextView.class);
        view2131297011 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSave();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onClickCancel'");
        view2131296952 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditFlashCardNameActivity target = this.target;
        // A second call finds target already null and throws. The field is cleared first, so the
        // activity is released even though views are cleaned up after.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etName = null;
        target.tvTitle = null;
        target.tvSave = null;

        view2131297011.setOnClickListener(null);
        view2131297011 = null;
        view2131296952.setOnClickListener(null);
        view2131296952 = null;
    }
}
