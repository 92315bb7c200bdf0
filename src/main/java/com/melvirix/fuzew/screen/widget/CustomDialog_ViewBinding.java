/*
 * Fills the view fields of a CustomDialog from its inflated layout, wires the address text and the
 * copy icon so that a tap on either calls copyToClipboard, and undoes all of this in unbind. The
 * one-argument constructor searches under the dialog window's decor view, so the layout must
 * already be set, as CustomDialog.onCreate does before ButterKnife.bind(this). Each lookup throws
 * if the id is missing or the view has the wrong type, and the message names the field. unbind
 * works once; a second call throws.
 */
package com.melvirix.fuzew.screen.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class CustomDialog_ViewBinding implements Unbinder {
  private CustomDialog target;

  /**
   * The two clickable views are kept here so unbind can detach their listeners after the dialog's
   * own fields have been nulled.
   */
  private View addressClickView;
  private View copyAddressClickView;

  @UiThread
  public CustomDialog_ViewBinding(CustomDialog dialog) {
    // The decor view is the root of the window's whole view tree, so every id in the content
    // layout is found beneath it.
    this(dialog, dialog.getWindow().getDecorView());
  }

  @UiThread
  public CustomDialog_ViewBinding(final CustomDialog target, View source) {
    this.target = target;

    // view is reused for the two ids that carry both a field and a click handler.
    View view;
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.custom_dialog_title, "field 'mTitleText'", TextView.class);
    target.mContentSmallText = Utils.findRequiredViewAsType(source, R.id.custom_dialog_content_small_text, "field 'mContentSmallText'", TextView.class);
    target.mContentBigText = Utils.findRequiredViewAsType(source, R.id.custom_dialog_content_big_text, "field 'mContentBigText'", TextView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.custom_dialog_edit, "field 'mEditText'", EditText.class);
    target.mFirstButton = Utils.findRequiredViewAsType(source, R.id.custom_dialog_first_btn, "field 'mFirstButton'", Button.class);
    target.mSecondButton = Utils.findRequiredViewAsType(source, R.id.custom_dialog_second_btn, "field 'mSecondButton'", Button.class);
    target.mGapView = Utils.findRequiredView(source, R.id.custom_dialog_gap_btn, "field 'mGapView'");
    target.mCurrencyValue = Utils.findRequiredViewAsType(source, R.id.custom_dialog_currency_value, "field 'mCurrencyValue'", TextView.class);
    // The description names both the field and the method, so an error for a missing view points
    // at both uses.
    view = Utils.findRequiredView(source, R.id.custom_dialog_address, "field 'mAddressText' and method 'copyToClipboard'");
    target.mAddressText = Utils.castView(view, R.id.custom_dialog_address, "field 'mAddressText'", TextView.class);
    addressClickView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a fast
    // double tap copies once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyToClipboard();
      }
    });
    view = Utils.findRequiredView(source, R.id.custom_dialog_copy_address, "field 'mAddressCopy' and method 'copyToClipboard'");
    // mAddressCopy is a plain View, so no cast is needed, unlike mAddressText just above.
    target.mAddressCopy = view;
    copyAddressClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyToClipboard();
      }
    });
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.custom_dialog_image, "field 'mImageView'", ImageView.class);
    target.mCustomViewLayout = Utils.findRequiredViewAsType(source, R.id.custom_dialog_custom_view_parent, "field 'mCustomViewLayout'", FrameLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    CustomDialog target = this.target;
    // A null target marks bindings that are already cleared, so a second unbind fails at once
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleText = null;
    target.mContentSmallText = null;
    target.mContentBigText = null;
    target.mEditText = null;
    // After this, mFirstButton is null again, so a later enableFirstButton call takes its
    // waiting-thread branch.
    target.mFirstButton = null;
    target.mSecondButton = null;
    target.mGapView = null;
    target.mCurrencyValue = null;
    target.mAddressText = null;
    target.mAddressCopy = null;
    target.mImageView = null;
    target.mCustomViewLayout = null;

    // Removing the listeners drops the anonymous classes' references to the dialog held by these
    // views.
    addressClickView.setOnClickListener(null);
    addressClickView = null;
    copyAddressClickView.setOnClickListener(null);
    copyAddressClickView = null;
  }
}
