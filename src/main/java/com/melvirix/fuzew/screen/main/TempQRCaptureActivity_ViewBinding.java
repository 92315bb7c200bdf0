/*
 * Looks up TempQRCaptureActivity's DecoratedBarcodeView by id in the given root, or in the
 * window's decor view when none is given, and drops the reference on unbind.
 */
package com.melvirix.fuzew.screen.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class TempQRCaptureActivity_ViewBinding implements Unbinder {
  private TempQRCaptureActivity target;

  @UiThread
  public TempQRCaptureActivity_ViewBinding(TempQRCaptureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TempQRCaptureActivity_ViewBinding(TempQRCaptureActivity target, View source) {
    this.target = target;

    // Fails with an exception if the id is missing or the view has another type.
    target.mBarcodeScannerView = Utils.findRequiredViewAsType(source, R.id.decorated_barcode, "field 'mBarcodeScannerView'", DecoratedBarcodeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TempQRCaptureActivity target = this.target;
    // A repeated unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBarcodeScannerView = null;
  }
}
