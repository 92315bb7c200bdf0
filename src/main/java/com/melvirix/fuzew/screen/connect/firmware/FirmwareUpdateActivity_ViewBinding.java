/*
 * Binds four views of the firmware update screen into the activity's fields and releases them
 * again. A constructor looks up each id under a source view and assigns it to the matching field
 * of the target. unbind nulls the same four fields and drops the target, so it must follow a
 * constructor and can run only once.
 */
package com.melvirix.fuzew.screen.connect.firmware;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class FirmwareUpdateActivity_ViewBinding implements Unbinder {
  private FirmwareUpdateActivity target;

  @UiThread
  public FirmwareUpdateActivity_ViewBinding(FirmwareUpdateActivity target) {
    // With no source given, lookups search the window's decor view, so the activity's content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FirmwareUpdateActivity_ViewBinding(FirmwareUpdateActivity target, View source) {
    this.target = target;

    // Each lookup needs the id to exist under source with the given view type, and the quoted
    // field name is only used in the failure message.
    target.mCustomProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mCustomProgressBar'", ProgressBar.class);
    target.mVersionText = Utils.findRequiredViewAsType(source, R.id.firmware_update_version, "field 'mVersionText'", TextView.class);
    target.mCustomProgressBarText = Utils.findRequiredViewAsType(source, R.id.firmware_update_progressbar_percent, "field 'mCustomProgressBarText'", TextView.class);
    target.mFirmwareName = Utils.findRequiredViewAsType(source, R.id.firmware_update_name, "field 'mFirmwareName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FirmwareUpdateActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCustomProgressBar = null;
    target.mVersionText = null;
    target.mCustomProgressBarText = null;
    target.mFirmwareName = null;
  }
}
