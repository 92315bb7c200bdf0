/*
 * Connects AccessPermissionActivity to its layout: it finds the checkbox and the next button in
 * the given root view and stores them in the activity's fields. Clicks on the button go to
 * clickNextBtn through a debouncing listener. unbind undoes this by clearing the fields and the
 * listener.
 */
package com.melvirix.fuzew.screen.connect;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class AccessPermissionActivity_ViewBinding implements Unbinder {
  private AccessPermissionActivity target;

  private View view2131296564;

  @UiThread
  public AccessPermissionActivity_ViewBinding(AccessPermissionActivity target) {
    // Without an explicit root, the activity window's decor view is searched, so the content view
    // must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccessPermissionActivity_ViewBinding(final AccessPermissionActivity target, View source) {
    this.target = target;

    View view;
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.access_permission_check, "field 'mCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.next_btn, "field 'mOkBtn' and method 'clickNextBtn'");
    target.mOkBtn = Utils.castView(view, R.id.next_btn, "field 'mOkBtn'", Button.class);
    view2131296564 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNextBtn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccessPermissionActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckBox = null;
    target.mOkBtn = null;

    // Removing the listener drops the button's reference to the activity, which the listener holds
    // through target.
    view2131296564.setOnClickListener(null);
    view2131296564 = null;
  }
}
