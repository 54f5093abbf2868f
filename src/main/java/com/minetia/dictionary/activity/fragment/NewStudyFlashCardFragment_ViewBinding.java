/*
 * ButterKnife binding for NewStudyFlashCardFragment. The constructor looks up the list, the tab
 * indicator and the "get more" text view in the source view and assigns them to the target's
 * fields, and unbind nulls those fields again.
 */
package com.minetia.dictionary.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minetia.dictionary.view.Swipelistview.SwipeMenuListView;
import com.minetia.dictionary.view.TextIndicator;
import com.minetia.wcc.dictionary.R;

public class NewStudyFlashCardFragment_ViewBinding implements Unbinder {
  private NewStudyFlashCardFragment target;

  @UiThread
  public NewStudyFlashCardFragment_ViewBinding(NewStudyFlashCardFragment target, View source) {
    this.target = target;

    target.rvContent = Utils.findRequiredViewAsType(source, R.id.rvContent, "field 'rvContent'", SwipeMenuListView.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", TextIndicator.class);
    target.tvGetMore = Utils.findRequiredViewAsType(source, R.id.tvGetMore, "field 'tvGetMore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewStudyFlashCardFragment target = this.target;
    // A second unbind throws instead of passing silently, because the target reference is cleared
    // on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvContent = null;
    target.tabContent = null;
    target.tvGetMore = null;
  }
}
