/*
 * Connects ConfigurationActivity to its layout: it finds the OK button and the status text in the
 * given root view and stores them in the activity's fields. Button clicks go to clickOK through a
 * debouncing listener. unbind clears the fields and the click listener, and a second call throws.
 */
package com.melvirix.fuzew.screen.connect;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class ConfigurationActivity_ViewBinding implements Unbinder {
  private ConfigurationActivity target;

  private View view2131296322;

  @UiThread
  public ConfigurationActivity_ViewBinding(ConfigurationActivity target) {
    // Uses the activity window's decor view as the root, so the content view must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfigurationActivity_ViewBinding(final ConfigurationActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'mOkButton' and method 'clickOK'");
    target.mOkButton = Utils.castView(view, R.id.btn_ok, "field 'mOkButton'", Button.class);
    view2131296322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOK();
      }
    });
    target.mConfigurationState = Utils.findRequiredViewAsType(source, R.id.configuration_state, "field 'mConfigurationState'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfigurationActivity target = this.target;
    // target is cleared on the first unbind, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOkButton = null;
    target.mConfigurationState = null;

    // Clearing the listener drops the button's reference to the activity, which the listener holds
    // through target.
    view2131296322.setOnClickListener(null);
    view2131296322 = null;
  }
}
