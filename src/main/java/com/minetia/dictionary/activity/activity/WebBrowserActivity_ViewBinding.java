/*
 * Connects WebBrowserActivity's annotated fields and click methods to views found under a given
 * root, and disconnects them again. The constructor resolves each required view by id and stores
 * it in the activity field. For click targets it also keeps the view locally so unbind can detach
 * its listener. Clicks go through DebouncingOnClickListener to the activity method. unbind may run
 * once after construction, and it nulls both the activity fields and these references.
 */
package com.minetia.dictionary.activity.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minetia.wcc.dictionary.R;

public class WebBrowserActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; null means the bindings are already gone.
   */
  private WebBrowserActivity target;

  /**
   * Each of these holds a view with a click listener, kept only so unbind can remove it; the four
   * fl* views and the retry view have no activity field.
   */
  private View markView;

  private View refreshView;

  private View forwardView;

  private View backView;

  private View flBackView;

  private View flForwardView;

  private View flMarkView;

  private View flRefreshView;

  private View retryView;

  @UiThread
  public WebBrowserActivity_ViewBinding(WebBrowserActivity target) {
    // Uses the window's decor view as the root when no source is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebBrowserActivity_ViewBinding(final WebBrowserActivity target, View source) {
    this.target = target;

    View view;
    target.wbContent = Utils.findRequiredViewAsType(source, R.id.wbContent, "field 'wbContent'", WebView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    // A view with both a field and a click method is found once and then cast to the field's type;
    // ivMark becomes an ImageView, while the other icons stay plain View.
    view = Utils.findRequiredView(source, R.id.ivMark, "field 'ivMark' and method 'onMarkClicked'");
    target.ivMark = Utils.castView(view, R.id.ivMark, "field 'ivMark'", ImageView.class);
    markView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMarkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRefresh, "field 'ivRefresh' and method 'onRefreshClicked'");
    target.ivRefresh = view;
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam converts the clicked View to the ImageView parameter that onRefreshClicked
        // declares, so the method receives the refresh icon itself.
        target.onRefreshClicked(Utils.castParam(p0, "doClick", 0, "onRefreshClicked", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ivForward, "field 'ivForward' and method 'onForwardClicked'");
    target.ivForward = view;
    forwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForwardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onBackClicked'");
    target.ivBack = view;
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    // Area views only forward clicks, so they are looked up but not stored on the activity.
    view = Utils.findRequiredView(source, R.id.flBack, "method 'onBackAreaClick'");
    flBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackAreaClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.flForward, "method 'onForwardAreaClick'");
    flForwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForwardAreaClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.flMark, "method 'onMarkAreaClick'");
    flMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMarkAreaClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.flRefresh, "method 'onRefreshAreaClick'");
    flRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefreshAreaClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRetry, "method 'onRetryhClicked'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryhClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebBrowserActivity target = this.target;
    // A second unbind throws instead of running against already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so its click and page callbacks must not run
    // against them.
    target.wbContent = null;
    target.tvTitle = null;
    target.pbLoading = null;
    target.ivMark = null;
    target.ivRefresh = null;
    target.ivForward = null;
    target.ivBack = null;

    // Each listener is detached before the reference is dropped, so the view no longer calls back
    // into the activity.
    markView.setOnClickListener(null);
    markView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
    forwardView.setOnClickListener(null);
    forwardView = null;
    backView.setOnClickListener(null);
    backView = null;
    flBackView.setOnClickListener(null);
    flBackView = null;
    flForwardView.setOnClickListener(null);
    flForwardView = null;
    flMarkView.setOnClickListener(null);
    flMarkView = null;
    flRefreshView.setOnClickListener(null);
    flRefreshView = null;
    retryView.setOnClickListener(null);
    retryView = null;
  }
}
