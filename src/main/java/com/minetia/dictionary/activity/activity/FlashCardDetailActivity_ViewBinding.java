/*
 * Attaches the views of a FlashCardDetailActivity window to the activity's fields and routes their
 * clicks to its handler methods; unbind undoes both. Views are looked up under one root, and a
 * required id that is missing fails at bind time. Every view given a listener is also kept here so
 * unbind can detach it. Clicks pass through DebouncingOnClickListener, which drops a click that
 * arrives before the previous one has been handled.
 */
package com.minetia.dictionary.activity.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minetia.dictionary.view.DicPopupView;
import com.minetia.dictionary.view.Swipelistview.SwipeMenuListView;
import com.minetia.wcc.dictionary.R;

public class FlashCardDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to reject a second call.
   */
  private FlashCardDetailActivity target;

  /**
   * Clickable views held only so unbind can remove their listeners. Some, like the share icons,
   * have no field on the activity.
   */
  private View createSubListClick;
  private View backClick;
  private View editCancelClick;
  private View editClick;
  private View shareBgClick;
  private View fbClick;
  private View twiClick;
  private View googleClick;
  private View copyLinkIconClick;
  private View copyLinkTextClick;
  private View cancelClick;

  @UiThread
  public FlashCardDetailActivity_ViewBinding(FlashCardDetailActivity target) {
    // Searches the whole window's decor view, so the content view must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FlashCardDetailActivity_ViewBinding(final FlashCardDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type. The quoted
    // text names the field in that error.
    target.rvContent = Utils.findRequiredViewAsType(source, R.id.rvContent, "field 'rvContent'", SwipeMenuListView.class);
    // Each view with a click method is looked up once, cast for its field, and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.tvCreateSubList, "field 'tvCreateSubList' and method 'onClickCreateSubList'");
    target.tvCreateSubList = Utils.castView(view, R.id.tvCreateSubList, "field 'tvCreateSubList'", TextView.class);
    createSubListClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCreateSubList();
      }
    });
    target.tvSelectAll = Utils.findRequiredViewAsType(source, R.id.tvSelectAll, "field 'tvSelectAll'", TextView.class);
    target.tvMoveTo = Utils.findRequiredViewAsType(source, R.id.tvMoveTo, "field 'tvMoveTo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClickBack'");
    // Assigned without a cast, as a plain View.
    target.ivBack = view;
    backClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEditCancel, "field 'tvEditCancel' and method 'onClickEditCancel'");
    target.tvEditCancel = view;
    editCancelClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEditCancel();
      }
    });
    target.tvRemove = Utils.findRequiredViewAsType(source, R.id.tvRemove, "field 'tvRemove'", TextView.class);
    target.vEditBar = Utils.findRequiredView(source, R.id.vEditBar, "field 'vEditBar'");
    view = Utils.findRequiredView(source, R.id.ivEdit, "field 'ivEdit' and method 'onClickEdit'");
    target.ivEdit = view;
    editClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    // The share backdrop and tvCancel both call onClickCancel, so tapping the backdrop does the
    // same as the Cancel view.
    view = Utils.findRequiredView(source, R.id.vBgShare, "field 'vBgShare' and method 'onClickCancel'");
    target.vBgShare = view;
    shareBgClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    target.llShare = Utils.findRequiredView(source, R.id.llShare, "field 'llShare'");
    target.pvMove = Utils.findRequiredViewAsType(source, R.id.pvMove, "field 'pvMove'", DicPopupView.class);
    // Bound only for its click; the activity gets no field for it.
    view = Utils.findRequiredView(source, R.id.ivFB, "method 'onClickFB'");
    fbClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFB();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivTWI, "method 'onClickTwi'");
    twiClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTwi();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivGooglePlus, "method 'onClickGoogle'");
    googleClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoogle();
      }
    });
    // The icon and the text of the copy-link row both call onClickCopyLink.
    view = Utils.findRequiredView(source, R.id.ivCopyLink, "method 'onClickCopyLink'");
    copyLinkIconClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCopyLink();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCopyLink, "method 'onClickCopyLink'");
    copyLinkTextClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCopyLink();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onClickCancel'");
    cancelClick = view;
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
    FlashCardDetailActivity target = this.target;
    // A second unbind throws here instead of failing later on the already-nulled click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the check above catches repeated calls.
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.rvContent = null;
    target.tvCreateSubList = null;
    target.tvSelectAll = null;
    target.tvMoveTo = null;
    target.ivBack = null;
    target.tvEditCancel = null;
    target.tvRemove = null;
    target.vEditBar = null;
    target.ivEdit = null;
    target.vBgShare = null;
    target.llShare = null;
    target.pvMove = null;

    // Each anonymous listener holds the activity, so detaching them stops the views from keeping
    // it reachable.
    createSubListClick.setOnClickListener(null);
    createSubListClick = null;
    backClick.setOnClickListener(null);
    backClick = null;
    editCancelClick.setOnClickListener(null);
    editCancelClick = null;
    editClick.setOnClickListener(null);
    editClick = null;
    shareBgClick.setOnClickListener(null);
    shareBgClick = null;
    fbClick.setOnClickListener(null);
    fbClick = null;
    twiClick.setOnClickListener(null);
    twiClick = null;
    googleClick.setOnClickListener(null);
    googleClick = null;
    copyLinkIconClick.setOnClickListener(null);
    copyLinkIconClick = null;
    copyLinkTextClick.setOnClickListener(null);
    copyLinkTextClick = null;
    cancelClick.setOnClickListener(null);
    cancelClick = null;
  }
}
