/*
 * Connects MainBottomAccountFragment to its view: the constructor finds the view with id
 * coin_type_list and stores it in the fragment's mRecyclerView, and fails if that view is missing
 * or is not a RecyclerView. unbind clears that field and the target, and it may be called only
 * once, since a second call finds the target null and throws IllegalStateException.
 */
package com.melvirix.fuzew.screen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class MainBottomAccountFragment_ViewBinding implements Unbinder {
  private MainBottomAccountFragment target;

  @UiThread
  public MainBottomAccountFragment_ViewBinding(MainBottomAccountFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.coin_type_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainBottomAccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
