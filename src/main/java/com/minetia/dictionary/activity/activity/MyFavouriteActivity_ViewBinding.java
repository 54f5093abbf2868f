/*
 * Binds MyFavouriteActivity's tab indicator and view pager with ButterKnife: the constructor finds
 * each view by id under the given root (the window's decor view by default) and assigns it to the
 * activity, throwing if a view is missing or has the wrong type. unbind clears both fields.
 */
package com.minetia.dictionary.activity.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minetia.dictionary.view.TextIndicator;
import com.minetia.wcc.dictionary.R;

public class MyFavouriteActivity_ViewBinding implements Unbinder {
  private MyFavouriteActivity target;

  @UiThread
  public MyFavouriteActivity_ViewBinding(MyFavouriteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyFavouriteActivity_ViewBinding(MyFavouriteActivity target, View source) {
    this.target = target;

    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", TextIndicator.class);
    target.vpContent = Utils.findRequiredViewAsType(source, R.id.vpContent, "field 'vpContent'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFavouriteActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabContent = null;
    target.vpContent = null;
  }
}
