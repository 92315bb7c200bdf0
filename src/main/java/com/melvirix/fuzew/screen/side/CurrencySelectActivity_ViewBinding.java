/*
 * Binds the two pager views to the activity's fields by id. The one-argument constructor looks
 * them up in the window's decor view. unbind clears both fields and drops the activity reference,
 * and a second unbind throws IllegalStateException.
 */
package com.melvirix.fuzew.screen.side;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class CurrencySelectActivity_ViewBinding implements Unbinder {
  private CurrencySelectActivity target;
  
  @UiThread
  public CurrencySelectActivity_ViewBinding(CurrencySelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }
  
  @UiThread
  public CurrencySelectActivity_ViewBinding(CurrencySelectActivity target, View source) {
    this.target = target;
    
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.currency_select_tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.currency_select_tab_viewpager, "field 'mViewPager'", ViewPager.class);
  }
  
  @Override
  @CallSuper
  public void unbind() {
    CurrencySelectActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
