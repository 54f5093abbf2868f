/*
 * Wires the tvCreateSubList view to onClickCreateSubList through ButterKnife, in addition to the
 * bindings the parent class sets up, and removes them again in unbind.
 */
package com.minetia.dictionary.activity.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minetia.wcc.dictionary.R;

public class FlashCardOnlineDetailFromBrowserActivity_ViewBinding extends FlashCardDetailActivity_ViewBinding {
  private FlashCardOnlineDetailFromBrowserActivity target;

  private View view2131296962;

  @UiThread
  public FlashCardOnlineDetailFromBrowserActivity_ViewBinding(FlashCardOnlineDetailFromBrowserActivity target) {
    // This constructor uses the window's decor view as the root in which bound views are looked
    // up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FlashCardOnlineDetailFromBrowserActivity_ViewBinding(final FlashCardOnlineDetailFromBrowserActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvCreateSubList, "method 'onClickCreateSubList'");
    view2131296962 = view;
    // The debouncing listener ignores repeated taps that arrive in quick succession, which limits
    // duplicate save attempts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCreateSubList();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296962.setOnClickListener(null);
    view2131296962 = null;

    super.unbind();
  }
}
