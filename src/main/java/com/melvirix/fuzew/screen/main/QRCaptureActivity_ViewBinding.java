/*
 * Finds QRCaptureActivity's DecoratedBarcodeView by id, defaulting to the window's decor view as
 * root, and clears the field on unbind.
 */
package com.melvirix.fuzew.screen.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class QRCaptureActivity_ViewBinding implements Unbinder {
  private QRCaptureActivity target;

  @UiThread
  public QRCaptureActivity_ViewBinding(QRCaptureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRCaptureActivity_ViewBinding(QRCaptureActivity target, View source) {
    this.target = target;

    // Throws if the layout lacks decorated_barcode or the view there is not a
    // DecoratedBarcodeView.
    target.mBarcodeScannerView = Utils.findRequiredViewAsType(source, R.id.decorated_barcode, "field 'mBarcodeScannerView'", DecoratedBarcodeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRCaptureActivity target = this.target;
    // Unbinding twice throws because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBarcodeScannerView = null;
  }
}
