package com.melvirix.fuzew.screen.connect;

import android.support.annotation.ar;
import android.support.annotation.i;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.e_2;

import com.melvirix.fuzew.R;

/**
 * Binds the OK button and status text into the activity and routes OK clicks to clickOK.
 */
public class ConfigurationActivity_ViewBinding implements Unbinder {
  private ConfigurationActivity target;

  /**
   * Kept so unbind can remove the click listener from the same view it was set on.
   */
  private View view2131296322;

  @ar
  public ConfigurationActivity_ViewBinding(ConfigurationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @ar
  public ConfigurationActivity_ViewBinding(final ConfigurationActivity target, View source) {
    this.target = target;

    View view;
    view = e_2.a(source, R.id.btn_ok, "field 'mOkButton' and method 'clickOK'");
    target.mOkButton = e_2.c(view, R.id.btn_ok, "field 'mOkButton'", Button.class);
    view2131296322 = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void doClick(View p0) {
        target.clickOK();
      }
    });
    target.mConfigurationState = e_2.b(source, R.id.configuration_state, "field 'mConfigurationState'", TextView.class);
  }

  @Override
  @i
  public void unbind() {
    ConfigurationActivity target = this.target;
    // A second unbind call fails here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOkButton = null;
    target.mConfigurationState = null;

    view2131296322.setOnClickListener(null);
    view2131296322 = null;
  }
}
