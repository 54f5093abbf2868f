/*
 * Fills three view fields of a SelectGroupView (a RecyclerView, a TextView and a DicPopupView) by
 * looking them up by id under a source view, and nulls them again in unbind. The one-argument
 * constructor uses the target itself as the source; unbind works once, and a second call throws
 * because the target reference is already cleared.
 */
package com.minetia.dictionary.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minetia.wcc.dictionary.R;

public class SelectGroupView_ViewBinding implements Unbinder {
  private SelectGroupView target;

  @UiThread
  public SelectGroupView_ViewBinding(SelectGroupView target) {
    this(target, target);
  }

  @UiThread
  public SelectGroupView_ViewBinding(SelectGroupView target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a wrong view type fails during binding rather
    // than at later use.
    target.rvContent = Utils.findRequiredViewAsType(source, R.id.rvContent, "field 'rvContent'", RecyclerView.class);
    target.tvPvTitle = Utils.findRequiredViewAsType(source, R.id.tvPvTitle, "field 'tvPvTitle'", TextView.class);
    target.pvContent = Utils.findRequiredViewAsType(source, R.id.pvContent, "field 'pvContent'", DicPopupView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectGroupView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvContent = null;
    target.tvPvTitle = null;
    target.pvContent = null;
  }
}
