/*
 * Finds the next button and the two reset rows of a ResetActivity under a root view and sends
 * their clicks to clickOk, selectApp and selectCard. It sets no activity fields, and unbind
 * removes the three listeners.
 */
package com.melvirix.fuzew.screen.side;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class ResetActivity_ViewBinding implements Unbinder {
  private ResetActivity target;

  private View nextBtnView;

  private View resetDeviceView;

  private View resetCardView;

  @UiThread
  public ResetActivity_ViewBinding(ResetActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetActivity_ViewBinding(final ResetActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.next_btn, "method 'clickOk'");
    nextBtnView = view;
    // Each listener is debounced, so a tap that follows the previous one too soon is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOk();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_device, "method 'selectApp'");
    resetDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_card, "method 'selectCard'");
    resetCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectCard();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    nextBtnView.setOnClickListener(null);
    nextBtnView = null;
    resetDeviceView.setOnClickListener(null);
    resetDeviceView = null;
    resetCardView.setOnClickListener(null);
    resetCardView = null;
  }
}
