/*
 * Connects FirmwareNoticeActivity's ok_btn to the mOkBtn field and to clickOk, and undoes both in
 * unbind. The one-argument constructor binds against the window's decor view, so the content view
 * must already be set.
 */
package com.melvirix.fuzew.screen.connect.firmware;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class FirmwareNoticeActivity_ViewBinding implements Unbinder {
  private FirmwareNoticeActivity target;

  private View view2131296572;

  @UiThread
  public FirmwareNoticeActivity_ViewBinding(FirmwareNoticeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FirmwareNoticeActivity_ViewBinding(final FirmwareNoticeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ok_btn, "field 'mOkBtn' and method 'clickOk'");
    target.mOkBtn = Utils.castView(view, R.id.ok_btn, "field 'mOkBtn'", Button.class);
    // The view is kept so that unbind can remove its listener.
    view2131296572 = view;
    // DebouncingOnClickListener drops a second click that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOk();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FirmwareNoticeActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOkBtn = null;

    view2131296572.setOnClickListener(null);
    view2131296572 = null;
  }
}
