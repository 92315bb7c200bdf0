// Stand-in for the phone's camera under a zxing-android-embedded capture screen: it shows the screen a QR code.
package com.melvirix.stubs.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.R;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Decoder;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera a capture screen (a DecoratedBarcodeView driven by CaptureManager) looks through. {@link #attach} puts
 * a back camera into the phone for the screen to open. {@link #show} renders a QR code of the text as a preview
 * frame (its luminance plane), decodes the frame with the decoder the screen's BarcodeView makes from its intent's
 * settings, and posts the result to the view's result handler as its decoder thread does, so that the screen's own
 * result path runs (CaptureManager: beep, setResult with the SCAN_RESULT extras, finish).
 */
public final class QrCamera {
    private static final int SIZE = 400;

    private QrCamera() {
    }

    /** The phone has a back camera from now on (Robolectric's phone has none). */
    public static void attach() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Shows the capture screen a QR code of text; answers what its decoder read. */
    public static String show(Activity captureScreen, String text) throws WriterException, NotFoundException {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] frame = new byte[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                frame[y * SIZE + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        BarcodeView view = find(captureScreen.getWindow().getDecorView()).getBarcodeView();
        Decoder decoder = ReflectionHelpers.callInstanceMethod(view, "createDecoder");
        Result result = decoder.decode(new PlanarYUVLuminanceSource(frame, SIZE, SIZE, 0, 0, SIZE, SIZE, false));
        if (result == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        Handler results = ReflectionHelpers.getField(view, "resultHandler");
        Message.obtain(results, R.id.zxing_decode_succeeded, new BarcodeResult(result, null)).sendToTarget();
        return result.getText();
    }

    private static DecoratedBarcodeView find(View view) {
        if (view instanceof DecoratedBarcodeView) {
            return (DecoratedBarcodeView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DecoratedBarcodeView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
