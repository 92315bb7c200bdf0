/*
 * Puts the coin type list view into a MainBottomCurrencyFragment's mRecyclerView, searching the
 * view it is given, and takes it out again on unbind.
 */
package com.melvirix.fuzew.screen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class MainBottomCurrencyFragment_ViewBinding implements Unbinder {
  private MainBottomCurrencyFragment target;

  @UiThread
  public MainBottomCurrencyFragment_ViewBinding(MainBottomCurrencyFragment target, View source) {
    this.target = target;

    // The lookup throws if the view has no coin_type_list id or that view is not a RecyclerView,
    // so a layout mismatch fails while binding rather than later.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.coin_type_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainBottomCurrencyFragment target = this.target;
    // unbind sets the held fragment to null first, so a second call throws instead of working on a
    // released target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
