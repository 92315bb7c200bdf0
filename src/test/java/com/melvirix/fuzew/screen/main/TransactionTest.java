/*
 * Walks through a Bitcoin account's transaction screen. It covers the history list and its link to
 * a block explorer, the receive form's two-way conversion between coin and fiat, the QR payment
 * request, and scanning into the send form with a test camera. A payment from OTHER to ADDRESS is
 * made before configure, so the history holds two incoming rows. The receive QR is decoded again
 * with ZXing to check the exact URI it carries. The card's ShowTransactionInform flag is followed
 * while the request dialog is open and after it closes.
 */
package com.melvirix.fuzew.screen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;
import com.melvirix.stubs.camera.QrCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TransactionTest {
    /**
     * ADDRESS is the first Bitcoin account, the one under test. OTHER pays it 0.1 BTC and is later
     * scanned in as a recipient.
     */
    private static final String ADDRESS = "1879NgQb1SQM9v4pcU81odijniwmWsYJg7", OTHER = "19HjZde3MxcA4oNoaFoChkxtSAqMQUnvrJ";
    private TestWorld world;

    @Before
    public void world() throws Exception {
        world = new TestWorld("transaction");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void historyReceiveRequestAndScannedAddresses() throws Exception {
        // 10,000,000 satoshi is 0.1 BTC, the newer of the two history rows.
        world.pay("btc/main", OTHER, ADDRESS, 10_000_000);
        Activity main = world.configure("Card");
        Activity accounts = world.phone.tap(TestWorld.row(main.findViewById(R.id.coin_type_list), R.id.item_coin_data_name, "Bitcoin"), 10_000);
        Activity screen = world.phone.tap(((RecyclerView) accounts.findViewById(R.id.coin_type_list)).getChildAt(0), 10_000);
        assertTrue(screen instanceof TransactionActivity);

        world.phone.tap(screen.findViewById(R.id.transaction_btn_show_history), 10_000);
        // Newest first: the 0.1 payment comes above the 0.75 the account already held.
        assertEquals(Arrays.asList("+0.1 BTC", "+0.75 BTC"), TestWorld.rowTexts(screen.findViewById(R.id.transaction_history_recyclerview), R.id.history_price));
        TestWorld.row(screen.findViewById(R.id.transaction_history_recyclerview), R.id.history_price, "+0.1 BTC").performClick();
        // The row click must start an ACTION_VIEW intent for a BlockCypher transaction page.
        Intent explorer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, explorer.getAction());
        assertTrue(explorer.getDataString().startsWith("https://live.blockcypher.com/btc/tx/"));

        EditText amount = screen.findViewById(R.id.transaction_receive_amount), fiat = screen.findViewById(R.id.transaction_receive_usd);
        // The focused field drives the other one: 432.505 dollars gives 0.01 BTC at 43,250.5 per
        // BTC, shown with 8 decimals.
        fiat.requestFocus();
        fiat.setText("432.505");
        assertEquals("0.01000000", amount.getText().toString());
        // The other way round: 0.02 × 43,250.5 = 865.01.
        amount.requestFocus();
        amount.setText("0.02");
        assertEquals("865.01", fiat.getText().toString());
        world.phone.tap(screen.findViewById(R.id.transaction_receive_generate_qr), 10_000);
        Dialog request = ShadowDialog.getLatestDialog();
        Bitmap qr = ((BitmapDrawable) ((ImageView) request.findViewById(R.id.custom_dialog_image)).getDrawable()).getBitmap();
        // Copies the bitmap into an ARGB pixel array, which ZXing's luminance source reads.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The decoded text must be the bitcoin: URI carrying the coin amount 0.02, not the fiat
        // figure.
        assertEquals("bitcoin:" + ADDRESS + "?amount=0.02", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        assertTrue(world.card.state().lastBodies.get("ShowTransactionInform").get("is_shown").getAsBoolean());
        request.dismiss();
        world.phone.run(5_000);
        // Dismissing the request dialog must tell the card to stop showing the transaction.
        assertEquals(false, world.card.state().lastBodies.get("ShowTransactionInform").get("is_shown").getAsBoolean());

        // The send form's scanner: a payment request for another address, then a bare text.
        QrCamera.attach();
        world.phone.tap(screen.findViewById(R.id.transaction_btn_send), 10_000);
        world.phone.tap(screen.findViewById(R.id.transaction_send_qr), 5_000);
        // Grants the camera permission for the first scan; the second scan below needs no answer.
        world.phone.answerPermissions(true);
        QrCamera.show(world.phone.run(5_000), "bitcoin:" + OTHER + "?amount=0.3");
        // After reading the code, the scanner hands back to the transaction screen, and the
        // address and amount are taken from the URI.
        assertEquals(screen, world.phone.run(5_000));
        assertEquals(OTHER, ((TextView) screen.findViewById(R.id.transaction_send_address)).getText().toString());
        assertEquals("0.3", ((TextView) screen.findViewById(R.id.transaction_send_amount)).getText().toString());

        // A bare address without the bitcoin: scheme is not filled in directly. A dialog offers
        // it, and its first button puts the text into the address field.
        QrCamera.show(world.phone.tap(screen.findViewById(R.id.transaction_send_qr), 5_000), "1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDM");
        assertEquals(screen, world.phone.run(5_000));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("This QR code is not a BTC address.", ((TextView) offer.findViewById(R.id.custom_dialog_title)).getText().toString());
        world.phone.tap(offer.findViewById(R.id.custom_dialog_first_btn), 2_000);
        assertEquals("1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDM", ((TextView) screen.findViewById(R.id.transaction_send_address)).getText().toString());
    }
}
