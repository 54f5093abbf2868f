/*
 * Connects GalleryActivity's view fields to views found under a source view, and routes clicks on
 * the title, arrow, post button and enable-access button to its handler methods. The constructor
 * does all the lookups. unbind reverses them by clearing the fields and removing the listeners.
 */
package com.minetia.dictionary.activity.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minetia.wcc.dictionary.R;

public class GalleryActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the bindings as already released.
   */
  private GalleryActivity target;

  /**
   * The clickable views are kept separately so unbind can still remove their listeners after the
   * activity's fields are nulled.
   */
  private View tvTitleView;

  private View tvPostView;

  private View tvEnableAccessView;

  private View ivDownView;

  @UiThread
  public GalleryActivity_ViewBinding(GalleryActivity target) {
    // Without an explicit source, lookups start from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GalleryActivity_ViewBinding(final GalleryActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the given field if the view is missing or has the
    // wrong type.
    target.rvPhoto = Utils.findRequiredViewAsType(source, R.id.rvPhoto, "field 'rvPhoto'", RecyclerView.class);
    target.ablPhoto = Utils.findRequiredViewAsType(source, R.id.ablPhoto, "field 'ablPhoto'", AppBarLayout.class);
    target.ivSelectedPhoto = Utils.findRequiredViewAsType(source, R.id.ivSelectedPhoto, "field 'ivSelectedPhoto'", ImageView.class);
    target.rvAlbum = Utils.findRequiredViewAsType(source, R.id.rvAlbum, "field 'rvAlbum'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tvTitle, "field 'tvTitle' and method 'onClickedDown'");
    target.tvTitle = Utils.castView(view, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    tvTitleView = view;
    // DebouncingOnClickListener drops repeated taps that arrive before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedDown();
      }
    });
    target.rlNoAccess = Utils.findRequiredView(source, R.id.rlNoAccess, "field 'rlNoAccess'");
    view = Utils.findRequiredView(source, R.id.tvPost, "field 'tvPost' and method 'onClickNext'");
    target.tvPost = view;
    tvPostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEnableAccess, "method 'onClickEnableAccess'");
    tvEnableAccessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEnableAccess();
      }
    });
    // The arrow has no field; it is bound only for its click and, like tvTitle, calls
    // onClickedDown.
    view = Utils.findRequiredView(source, R.id.ivDown, "method 'onClickedDown'");
    ivDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedDown();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryActivity target = this.target;
    // A second call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPhoto = null;
    target.ablPhoto = null;
    target.ivSelectedPhoto = null;
    target.rvAlbum = null;
    target.tvTitle = null;
    target.rlNoAccess = null;
    target.tvPost = null;

    tvTitleView.setOnClickListener(null);
    tvTitleView = null;
    tvPostView.setOnClickListener(null);
    tvPostView = null;
    tvEnableAccessView.setOnClickListener(null);
    tvEnableAccessView = null;
    ivDownView.setOnClickListener(null);
    ivDownView = null;
  }
}
