/*
 * Binds the activity's two view fields by id when it is created and sets them to null again in
 * unbind.
 */
package com.minetia.dictionary.activity.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minetia.dictionary.view.TextIndicator;
import com.minetia.wcc.dictionary.R;

public class DetailDiplayActivity_ViewBinding implements Unbinder {
  private DetailDiplayActivity target;

  @UiThread
  public DetailDiplayActivity_ViewBinding(DetailDiplayActivity target) {
    // Uses the window's decor view as the root for the id lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetailDiplayActivity_ViewBinding(DetailDiplayActivity target, View source) {
    this.target = target;

    // Lookup fails if the view is missing or has another type.
    target.rvContent = Utils.findRequiredViewAsType(source, R.id.rvContent, "field 'rvContent'", RecyclerView.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", TextIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailDiplayActivity target = this.target;
    // A second unbind throws, because the target is cleared after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvContent = null;
    target.tabContent = null;
  }
}
