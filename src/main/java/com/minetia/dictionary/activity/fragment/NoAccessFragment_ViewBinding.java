/*
 * Wires the no-access fragment's back and enable-access views to its onBackClicked and
 * onEnableAccessClicked methods, and removes that wiring again. The constructor finds both views
 * in the source hierarchy and gives each a debouncing click listener that calls into the target.
 * unbind is meant to be called once afterwards; it drops the target and view references and clears
 * both listeners.
 */
package com.minetia.dictionary.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minetia.wcc.dictionary.R;

public class NoAccessFragment_ViewBinding implements Unbinder {
  private NoAccessFragment target;

  private View ivBack;
  private View tvEnableAccess;

  @UiThread
  public NoAccessFragment_ViewBinding(final NoAccessFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the bound method so that the lookup error can say which binding
    // needed this view.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBackClicked'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEnableAccess, "method 'onEnableAccessClicked'");
    tvEnableAccess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnableAccessClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listener stops the view from calling into the fragment after unbinding.
    ivBack.setOnClickListener(null);
    ivBack = null;
    tvEnableAccess.setOnClickListener(null);
    tvEnableAccess = null;
  }
}
