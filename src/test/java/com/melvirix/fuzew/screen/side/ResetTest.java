/*
 * Resets the app, the card or both from the drawer's reset screen and checks what each choice
 * leaves: the currencies stored in Realm, the currencies and commands on world.card, and the
 * screen the app ends on. reset picks the targets and answers each confirmation dialog. A separate
 * test hands the screen a refusing card answer directly.
 */
package com.melvirix.fuzew.screen.side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;
import com.melvirix.fuzew.screen.connect.ConfigurationActivity;
import com.melvirix.fuzew.screen.connect.EnterSerialActivity;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.stubs.card.Card;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ResetTest {
    private TestWorld world;

    @Before
    public void world() throws Exception {
        world = new TestWorld("reset");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void appOnlyClearsTheAppsDataAndLeavesTheCard() {
        // Only the app is reset, because the card is not chosen.
        Activity screen = reset(false, true);

        assertTrue(screen instanceof EnterSerialActivity);
        assertEquals(0, storedCurrencies());
        // The card keeps its three currencies and never received the factory reset command.
        assertEquals(3, world.card.state().currencies.size());
        assertFalse(world.card.state().commands.contains("DoFactoryReset"));

        // The app has no key now and the card keeps its own: the handshake on Next tells of the mismatch.
        ((EditText) screen.findViewById(R.id.enter_serial_edit)).setText(Card.ADDRESS);
        world.phone.tap(screen.findViewById(R.id.next_btn), 20_000);
        assertNotNull(TestWorld.dialogSaying(screen.getString(R.string.unmatch_mutual_msg)));
    }

    @Test
    public void cardOnlyResetsTheCardAndKeepsTheAppsData() {
        // Card only: the app choice is turned off, so the app's stored data survives.
        reset(true, false);

        assertTrue(world.card.state().commands.contains("DoFactoryReset"));
        assertTrue(world.card.state().currencies.isEmpty());
        assertEquals(3, storedCurrencies());
    }

    @Test
    public void bothResetTheCardThenTheApp() {
        Activity screen = reset(true, true);

        assertTrue(screen instanceof EnterSerialActivity);
        assertTrue(world.card.state().currencies.isEmpty());
        assertEquals(0, storedCurrencies());

        ((EditText) screen.findViewById(R.id.enter_serial_edit)).setText(Card.ADDRESS);
        // After both resets, the same serial leads to configuration rather than to the mismatch
        // dialog.
        screen = world.phone.tap(screen.findViewById(R.id.next_btn), 20_000);
        assertTrue(screen instanceof ConfigurationActivity);
        List<String> commands = world.card.state().commands;
        // A ConfigStat after the reset shows that the card was set up again once it was wiped.
        assertTrue(commands.lastIndexOf("ConfigStat") > commands.indexOf("DoFactoryReset"));
    }

    @Test
    public void aCardThatRefusesTheResetLeavesTheAppsDataAndSaysSo() {
        ResetActivity screen = (ResetActivity) world.openFromDrawer(world.configure("Card"), R.id.nav_reset);
        // The app starts out chosen, so this tap leaves both targets chosen.
        world.phone.tap(screen.findViewById(R.id.reset_card), 2_000); // app and card

        // The card's answer as the app gets it when the card refuses.
        screen.onBleResponse("DoFactoryReset", false, "6A80", "{\"res_code\":\"6A80\"}");
        // Lets the screen handle the refusal before the checks run.
        world.phone.run(2_000);

        // The app's three currencies remain when the card refuses.
        assertEquals(3, storedCurrencies());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title);
        assertEquals(screen.getString(R.string.fail), title.getText().toString());
    }

    /** Chooses what to reset (the app is chosen at first) and confirms each question; answers the screen left. */
    private Activity reset(boolean card, boolean app) {
        Activity screen = world.openFromDrawer(world.configure("Card"), R.id.nav_reset);
        // Tapping reset_card adds the card; tapping reset_device turns off the app, which starts
        // out chosen.
        if (card) world.phone.tap(screen.findViewById(R.id.reset_card), 2_000);
        if (!app) world.phone.tap(screen.findViewById(R.id.reset_device), 2_000);
        world.phone.tap(screen.findViewById(R.id.next_btn), 2_000);
        // Resetting both asks one extra question before the last one.
        if (card && app) world.phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_first_btn), 2_000);
        // The last confirmation runs the reset, and the screen left after it is answered.
        return world.phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_first_btn), 10_000);
    }

    /**
     * Counts the CurrencyData rows in Realm, using its own instance that it opens and closes.
     */
    private static int storedCurrencies() {
        Realm realm = Realm.getDefaultInstance();
        int count = realm.where(CurrencyData.class).findAll().size();
        realm.close();
        return count;
    }
}
