/*
 * Binds EditCardNameActivity's name field and OK button by id, routes taps on that button to
 * clickOk, and clears all of it on unbind. One view serves as both the mOkBtn field and the click
 * target, so castView checks that it is a Button after the required lookup. A second unbind
 * throws, because target has been cleared.
 */
package com.melvirix.fuzew.screen.side;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class EditCardNameActivity_ViewBinding implements Unbinder {
  private EditCardNameActivity target;

  private View viewOkBtn;

  @UiThread
  public EditCardNameActivity_ViewBinding(EditCardNameActivity target) {
    // Looks the views up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditCardNameActivity_ViewBinding(final EditCardNameActivity target, View source) {
    this.target = target;

    View view;
    target.mCardNameEdit = Utils.findRequiredViewAsType(source, R.id.edit_card_name_edit, "field 'mCardNameEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.edit_card_name_btn, "field 'mOkBtn' and method 'clickOk'");
    target.mOkBtn = Utils.castView(view, R.id.edit_card_name_btn, "field 'mOkBtn'", Button.class);
    viewOkBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOk();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditCardNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCardNameEdit = null;
    target.mOkBtn = null;

    viewOkBtn.setOnClickListener(null);
    viewOkBtn = null;

  }
}
