/*
 * Connects AddNoteActivity to its layout. Each required view is found under the given root and
 * stored in the activity's field, and where the activity handles clicks, a listener forwards them
 * to the matching method. The clickable views are also kept here so that unbind can remove their
 * listeners and clear every field, after which this binding cannot be used again.
 */
package com.minetia.dictionary.activity.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minetia.wcc.dictionary.R;

public class AddNoteActivity_ViewBinding implements Unbinder {
  private AddNoteActivity target;

  private View shareTimeLineView;
  private View deleteView;
  private View shareToModeView;
  private View postView;
  private View selectPhotoView;

  @UiThread
  public AddNoteActivity_ViewBinding(AddNoteActivity target) {
    // Uses the window's decor view as the root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddNoteActivity_ViewBinding(final AddNoteActivity target, View source) {
    this.target = target;

    View view;
    // The description strings appear in the error raised when a required view is missing or has
    // the wrong type.
    view = Utils.findRequiredView(source, R.id.ivShareTimeLine, "field 'ivShareTimeLine' and method 'onClickToShareTimeLine'");
    target.ivShareTimeLine = Utils.castView(view, R.id.ivShareTimeLine, "field 'ivShareTimeLine'", ImageView.class);
    shareTimeLineView = view;
    // DebouncingOnClickListener ignores further clicks that arrive right after one is handled, so
    // a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickToShareTimeLine();
      }
    });
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.ivPhoto, "field 'ivPhoto'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivDelete, "field 'ivDelete' and method 'onClickedDelete'");
    target.ivDelete = view;
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedDelete();
      }
    });
    target.etContent = Utils.findRequiredViewAsType(source, R.id.etContent, "field 'etContent'", EditText.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvShareTo, "field 'tvShareTo' and method 'onClickedShareToMode'");
    target.tvShareTo = Utils.castView(view, R.id.tvShareTo, "field 'tvShareTo'", TextView.class);
    shareToModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is cast to TextView and passed in, so onClickedShareToMode reads the
        // current label from it.
        target.onClickedShareToMode(Utils.castParam(p0, "doClick", 0, "onClickedShareToMode", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPost, "field 'tvPost' and method 'onClickedPost'");
    target.tvPost = Utils.castView(view, R.id.tvPost, "field 'tvPost'", TextView.class);
    postView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedPost();
      }
    });
    // ivSelectPhoto has no field in the activity; only its click listener is set here and kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.ivSelectPhoto, "method 'onClickedToSelectPhoto'");
    selectPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedToSelectPhoto();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddNoteActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShareTimeLine = null;
    target.ivPhoto = null;
    target.ivDelete = null;
    target.etContent = null;
    target.tvCount = null;
    target.tvShareTo = null;
    target.tvPost = null;

    // Removing the listeners stops the views from holding references back to the activity.
    shareTimeLineView.setOnClickListener(null);
    shareTimeLineView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    shareToModeView.setOnClickListener(null);
    shareToModeView = null;
    postView.setOnClickListener(null);
    postView = null;
    selectPhotoView.setOnClickListener(null);
    selectPhotoView = null;
  }
}
