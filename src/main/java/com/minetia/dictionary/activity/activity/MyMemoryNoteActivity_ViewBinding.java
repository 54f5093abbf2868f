/*
 * Connects MyMemoryNoteActivity's rvContent and prlCotent fields to their views by id, through
 * Utils.findRequiredViewAsType, which fails if a view is missing or of the wrong type; unbind sets
 * both fields back to null.
 */
package com.minetia.dictionary.activity.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvedex.PullToRefreshNew.PullToRefreshLayout;
import com.minetia.wcc.dictionary.R;

public class MyMemoryNoteActivity_ViewBinding implements Unbinder {
    private MyMemoryNoteActivity target;

    @UiThread
    public MyMemoryNoteActivity_ViewBinding(MyMemoryNoteActivity target) {
        // Without an explicit source view, lookups search under the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyMemoryNoteActivity_ViewBinding(MyMemoryNoteActivity target, View source) {
        this.target = target;

        target.rvContent = Utils.findRequiredViewAsType(source, R.id.rvContent, "field 'rvContent'", RecyclerView.class);
        target.prlCotent = Utils.findRequiredViewAsType(source, R.id.prlCotent, "field 'prlCotent'", PullToRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyMemoryNoteActivity target = this.target;
        // Each binding can be unbound once; a second call finds target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvContent = null;
        target.prlCotent = null;
    }
}
