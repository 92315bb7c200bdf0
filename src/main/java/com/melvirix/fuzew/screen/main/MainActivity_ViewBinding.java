/*
 * Binds MainActivity's navigation view and test network flag by id from a root view, and clears
 * both fields again on unbind.
 */
package com.melvirix.fuzew.screen.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Without an explicit root, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a NavigationView, so the layout must hold
    // both ids.
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
    target.mTestFlag = Utils.findRequiredView(source, R.id.test_net_flag, "field 'mTestFlag'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, since target is nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavigationView = null;
    target.mTestFlag = null;
  }
}
