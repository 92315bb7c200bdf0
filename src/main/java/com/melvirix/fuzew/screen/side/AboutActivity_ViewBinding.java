/*
 * Connects AboutActivity's six row views and its website click handler to the layout, and undoes
 * both on unbind. The one-argument constructor searches the window's decor view; the two-argument
 * one searches any view given that contains the rows. Every lookup is required, so a missing id
 * fails while binding and not later on use.
 */
package com.melvirix.fuzew.screen.side;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View websiteClickView;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    target.mAppVersionLayout = Utils.findRequiredView(source, R.id.about_app_version, "field 'mAppVersionLayout'");
    target.mHWVersionLayout = Utils.findRequiredView(source, R.id.about_hw_version, "field 'mHWVersionLayout'");
    target.mBLEVersionLayout = Utils.findRequiredView(source, R.id.about_ble_version, "field 'mBLEVersionLayout'");
    target.mMCUVersionLayout = Utils.findRequiredView(source, R.id.about_mcu_version, "field 'mMCUVersionLayout'");
    target.mSeicVersionLayout = Utils.findRequiredView(source, R.id.about_seic_version, "field 'mSeicVersionLayout'");
    View view;
    // The website row is both a field and a click target, so it is also kept in websiteClickView,
    // which unbind uses to remove the listener.
    view = Utils.findRequiredView(source, R.id.about_website, "field 'mWebsiteLayout' and method 'clickWebsite'");
    target.mWebsiteLayout = view;
    websiteClickView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap calls clickWebsite once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickWebsite();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // unbind sets the held activity to null first, so a second call throws instead of clearing
    // fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppVersionLayout = null;
    target.mHWVersionLayout = null;
    target.mBLEVersionLayout = null;
    target.mMCUVersionLayout = null;
    target.mSeicVersionLayout = null;
    target.mWebsiteLayout = null;

    websiteClickView.setOnClickListener(null);
    websiteClickView = null;
  }
}
