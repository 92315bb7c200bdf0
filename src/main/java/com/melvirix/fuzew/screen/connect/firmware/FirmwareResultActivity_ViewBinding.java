/*
 * Binds FirmwareResultActivity's title, content text and result image fields, wires ok_btn to both
 * of its click methods, and clears all of them in unbind. The one-argument constructor looks the
 * views up in the window's decor view, so the layout must already be set; each required lookup
 * throws when its id is missing.
 */
package com.melvirix.fuzew.screen.connect.firmware;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class FirmwareResultActivity_ViewBinding implements Unbinder {
  private FirmwareResultActivity target;

  private View view2131296572;

  @UiThread
  public FirmwareResultActivity_ViewBinding(FirmwareResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FirmwareResultActivity_ViewBinding(final FirmwareResultActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.update_result_title, "field 'mTitleTextView'", TextView.class);
    target.mContentTextView = Utils.findRequiredViewAsType(source, R.id.update_result_content, "field 'mContentTextView'", TextView.class);
    target.mResultImage = Utils.findRequiredViewAsType(source, R.id.update_result_image, "field 'mResultImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ok_btn, "method 'clickOK' and method 'clickOk'");
    view2131296572 = view;
    // Each debounced click calls clickOK and then clickOk, in that order, on the same target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOK();
        target.clickOk();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FirmwareResultActivity target = this.target;
    // Unbinding twice throws, because the target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mContentTextView = null;
    target.mResultImage = null;

    // The stored button reference lets its listener be removed after the fields are cleared.
    view2131296572.setOnClickListener(null);
    view2131296572 = null;
  }
}
