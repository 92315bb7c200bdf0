/*
 * Connects CustomCurrencyActivity's annotated fields to their views and its confirm method to the
 * confirm button, then undoes both on unbind. The constructor looks up each id under the given
 * root and fails at once if a required view is missing or has the wrong type. unbind clears the
 * fields and the click listener and may run only once.
 */
package com.melvirix.fuzew.screen.side;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class CustomCurrencyActivity_ViewBinding implements Unbinder {
  private CustomCurrencyActivity target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View viewConfirm;

  @UiThread
  public CustomCurrencyActivity_ViewBinding(CustomCurrencyActivity target) {
    // Uses the window's decor view as the root, so ids are found anywhere in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomCurrencyActivity_ViewBinding(final CustomCurrencyActivity target, View source) {
    this.target = target;

    View view;
    target.mAddress = Utils.findRequiredViewAsType(source, R.id.address, "field 'mAddress'", EditText.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", EditText.class);
    target.mSymbol = Utils.findRequiredViewAsType(source, R.id.symbol, "field 'mSymbol'", EditText.class);
    target.mDecimal = Utils.findRequiredViewAsType(source, R.id.decimal, "field 'mDecimal'", EditText.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfo'", TextView.class);
    target.mUrl = Utils.findRequiredViewAsType(source, R.id.url, "field 'mUrl'", TextView.class);
    target.mInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'mInputLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.confirm, "method 'confirm'");
    viewConfirm = view;
    // DebouncingOnClickListener drops rapid repeat taps, so one burst of clicks does not enter
    // confirm twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomCurrencyActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddress = null;
    target.mName = null;
    target.mSymbol = null;
    target.mDecimal = null;
    target.mInfo = null;
    target.mUrl = null;
    target.mInputLayout = null;

    viewConfirm.setOnClickListener(null);
    viewConfirm = null;

  }
}
