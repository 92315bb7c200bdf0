/*
 * Looks up each view of AddTokenDialog by id in a source view and assigns it to the matching
 * field, then clears those fields again on unbind. The one-argument constructor uses the dialog
 * window's decor view as the source. A missing view or one of the wrong type makes the lookup
 * fail.
 */
package com.melvirix.fuzew.screen.widget;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class AddTokenDialog_ViewBinding implements Unbinder {
  private AddTokenDialog target;

  @UiThread
  public AddTokenDialog_ViewBinding(AddTokenDialog target) {
    // The decor view only contains the dialog's views after setContentView, so this must run after
    // that point.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddTokenDialog_ViewBinding(AddTokenDialog target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'mTitle'", TextView.class);
    target.mContractAddress = Utils.findRequiredViewAsType(source, R.id.contract_address, "field 'mContractAddress'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mSymbol = Utils.findRequiredViewAsType(source, R.id.symbol, "field 'mSymbol'", TextView.class);
    target.mDecimal = Utils.findRequiredViewAsType(source, R.id.decimal, "field 'mDecimal'", TextView.class);
    target.mSaveBtn = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'mSaveBtn'", TextView.class);
    target.mCancelBtn = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mCancelBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddTokenDialog target = this.target;
    // A second unbind throws, since the target is released the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call fail before it touches the fields.
    this.target = null;

    target.mTitle = null;
    target.mContractAddress = null;
    target.mName = null;
    target.mSymbol = null;
    target.mDecimal = null;
    target.mSaveBtn = null;
    target.mCancelBtn = null;
  }
}
