/*
 * Covers connecting to a card: the scan list, the first commands sent when a card is chosen, the
 * mutual-auth key the app stores, and the cases of a card holding a different key or Bluetooth
 * being off. Each test gets a fresh TestWorld with Bluetooth on and the card advertising. A test
 * that needs another starting state sets it on world.card.state() or the Bluetooth shadow before
 * launching.
 */
package com.melvirix.fuzew.screen.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirix.fuzew.MyApplication;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.viewmodel.BLEViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class HandshakeTest {
    private TestWorld world;

    @Before
    public void world() throws Exception {
        world = new TestWorld("handshake");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void chosenCardIsConnectedAndGreetedThenSetupStarts() {
        // With the consent and guide flags stored, launch goes straight to TurnOnActivity.
        world.pastGuide();
        world.phone.launch();
        Activity screen = world.phone.run(10_000);
        assertTrue(screen instanceof TurnOnActivity);
        RecyclerView list = screen.findViewById(R.id.turn_on_device_list);
        // Only the one advertising card stub must be listed, and its row must show the name FuzeW.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("FuzeW", ((TextView) list.getChildAt(0).findViewById(R.id.device)).getText().toString());

        screen = world.phone.tap(list.getChildAt(0).findViewById(R.id.item), 20_000);

        assertTrue(screen instanceof ConfigurationActivity);
        // The card's first two commands must be GetVersion then MAuth, in that order.
        assertEquals(Arrays.asList("GetVersion", "MAuth"), world.card.state().commands.subList(0, 2));
        assertTrue(MyApplication.getEnabled());
        ImageView icon = screen.findViewById(R.id.toolbar_connection);
        // getCreatedFromResId tells which drawable resource the toolbar icon was built from.
        assertEquals(R.drawable.bluetooth_connecting_andriod, shadowOf(icon.getDrawable()).getCreatedFromResId());
        Realm realm = Realm.getDefaultInstance();
        BasicInfo basicInfo = realm.where(BasicInfo.class).findFirst();
        assertTrue(basicInfo.isCreatedMutualAuth());
        // The stored key bytes are hex-encoded and compared with the card's key ignoring case, so
        // letter case in the hex doesn't matter.
        assertTrue(world.card.state().authKey.equalsIgnoreCase(CommonUtil.bytesToHex(basicInfo.getMutualAuth())));
        realm.close();

        // The currency order command goes, and is named, as itself.
        ViewModelProviders.of((FragmentActivity) screen).get(BLEViewModel.class).callApi("PutCurrencyOrder", "{}");
        world.phone.run(5_000);
        assertEquals("PutCurrencyOrder", world.card.state().commands.get(world.card.state().commands.size() - 1));
    }

    @Test
    public void cardPairedWithAnotherPhoneIsRefusedAndTheAppStartsOver() {
        // Set before connecting, so the card answers with a key different from the one the app
        // expects.
        world.card.state().authKey = "00112233445566778899aabbccddeeff";
        Activity screen = world.connectCard();

        Dialog dialog = TestWorld.dialogSaying(screen.getString(R.string.unmatch_mutual_msg));
        assertFalse(MyApplication.getEnabled());
        Realm realm = Realm.getDefaultInstance();
        // On the mismatch the app must clear its stored mutual-auth key and mark itself not
        // enabled.
        assertNull(realm.where(BasicInfo.class).findFirst().getMutualAuth());
        realm.close();
        // Dismissing the notice must take the app back to the card list.
        dialog.dismiss();
        assertTrue(world.phone.run(10_000) instanceof TurnOnActivity);
    }

    @Test
    public void withBluetoothOffTheAppAsksForIt() {
        // Turned off before launch, so TurnOnActivity must show the turn-on-Bluetooth dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        world.pastGuide();
        world.phone.launch();
        Activity screen = world.phone.run(10_000);
        assertTrue(screen instanceof TurnOnActivity);
        assertNotNull(TestWorld.dialogSaying(screen.getString(R.string.turn_on_your_bluetooth)));
    }
}
