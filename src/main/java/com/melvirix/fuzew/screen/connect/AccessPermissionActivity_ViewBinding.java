package com.melvirix.fuzew.screen.connect;

import android.support.annotation.ar;
import android.support.annotation.i;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.e_2;

import com.melvirix.fuzew.R;

/**
 * Binds the checkbox and next button into the activity and routes button clicks to clickNextBtn.
 */
public class AccessPermissionActivity_ViewBinding implements Unbinder {
  private AccessPermissionActivity target;

  /**
   * Kept so unbind can detach the click listener from the same view it was set on.
   */
  private View view2131296564;

  @ar
  public AccessPermissionActivity_ViewBinding(AccessPermissionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @ar
  public AccessPermissionActivity_ViewBinding(final AccessPermissionActivity target, View source) {
    this.target = target;

    View view;
    target.mCheckBox = e_2.b(source, R.id.access_permission_check, "field 'mCheckBox'", CheckBox.class);
    view = e_2.a(source, R.id.next_btn, "field 'mOkBtn' and method 'clickNextBtn'");
    target.mOkBtn = e_2.c(view, R.id.next_btn, "field 'mOkBtn'", Button.class);
    view2131296564 = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void doClick(View p0) {
        target.clickNextBtn();
      }
    });
  }

  @Override
  @i
  public void unbind() {
    AccessPermissionActivity target = this.target;
    // A second unbind call fails here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckBox = null;
    target.mOkBtn = null;

    view2131296564.setOnClickListener(null);
    view2131296564 = null;
  }
}
