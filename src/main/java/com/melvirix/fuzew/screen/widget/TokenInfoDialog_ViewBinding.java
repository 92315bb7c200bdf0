/*
 * Looks up the six views of TokenInfoDialog's layout, assigns them to its fields and nulls them
 * again in unbind. The one-argument constructor searches the window's decor view, so the layout
 * must already be set. A missing or wrongly typed view throws, and the message names the field.
 */
package com.melvirix.fuzew.screen.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class TokenInfoDialog_ViewBinding implements Unbinder {
  private TokenInfoDialog target;

  @UiThread
  public TokenInfoDialog_ViewBinding(TokenInfoDialog dialog) {
    this(dialog, dialog.getWindow().getDecorView());
  }

  @UiThread
  public TokenInfoDialog_ViewBinding(TokenInfoDialog target, View source) {
    this.target = target;

    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mContractAddress = Utils.findRequiredViewAsType(source, R.id.contract_address, "field 'mContractAddress'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mSymbol = Utils.findRequiredViewAsType(source, R.id.symbol, "field 'mSymbol'", TextView.class);
    target.mDecimal = Utils.findRequiredViewAsType(source, R.id.decimal, "field 'mDecimal'", TextView.class);
    // mOkBtn is bound as a TextView, so any TextView subclass, such as a Button, may carry this
    // id.
    target.mOkBtn = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'mOkBtn'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    TokenInfoDialog target = this.target;
    // A null target means unbind already ran, so a second call throws; no listeners are attached
    // here, so unbind only clears fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mContractAddress = null;
    target.mName = null;
    target.mSymbol = null;
    target.mDecimal = null;
    target.mOkBtn = null;
  }
}
