/*
 * Checks the custom token form reached from the currency screen's add tab. Bad decimals and an
 * already listed contract are refused, a valid token is saved to the card and to Realm, and a save
 * without reachable rates still lets the screen go. fill types the four fields on the screen in
 * front and confirms; the input decides whether confirm raises a toast, an error dialog or the add
 * dialog whose save button completes the add.
 */
package com.melvirix.fuzew.screen.side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.melvirix.blockchain.common.util.ServerRedirect;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;
import com.melvirix.fuzew.screen.data.AccountData;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class CustomCurrencyTest {
    /**
     * A contract that the form accepts, used as the token to add.
     */
    private static final String UNI = "0x1f9840a85d5aF5bf1D1762F925BDADdC4201F984";
    private TestWorld world;

    @Before
    public void world() throws Exception {
        world = new TestWorld("custom-currency");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void tokenWith19DecimalsOrAListedContractIsRefusedAndAValidOneIsAdded() {
        Activity screen = open();

        // 19 decimals are refused, while 18 passes further down.
        fill(UNI, "Uniswap", "UNI", "19");
        assertEquals(screen.getString(R.string.error_decimal), ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next check cannot pass on the toast left by the 19.
        ShadowToast.reset();
        fill(UNI, "Uniswap", "UNI", "12345678901"); // more digits than an int holds
        assertEquals(screen.getString(R.string.error_decimal), ShadowToast.getTextOfLatestToast());
        // This contract belongs to the listed USDT token, so it is refused with a dialog rather
        // than a toast.
        fill("0xdac17f958d2ee523a2206206994597c13d831ec7", "Tether", "USDT", "6");
        // Dismissed so that getLatestDialog later finds the add dialog.
        TestWorld.dialogSaying(screen.getString(R.string.error_have_token)).dismiss();
        fill(UNI, "Uniswap", "UNI", "18");
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add.findViewById(R.id.btn_save).isEnabled()); // the card is ready
        // Saving returns to the currency selection screen.
        assertTrue(world.phone.tap(add.findViewById(R.id.btn_save), 30_000) instanceof CurrencySelectActivity);

        // The new token takes currency id 3, the first after the three set up; as an int sum, 60 +
        // 0x80000000 wraps to a negative value.
        assertEquals(60 + 0x80000000, (int) world.card.state().currencies.get(3));
        Realm realm = Realm.getDefaultInstance();
        CurrencyData uni = realm.where(CurrencyData.class).equalTo("id", 3).findFirst();
        assertEquals("UNI", uni.getSymbol());
        assertEquals(UNI, uni.getContractAddress());
        AccountData account = uni.getAccounts().get(0);
        // The account's first value is the token's currency id, 3.
        assertEquals(3, world.card.state().accounts.get(account.getId())[0]);
        realm.close();
    }

    @Test
    public void withoutRatesTheSavedTokenLeavesTheScreenFree() {
        Activity screen = open();
        fill(UNI, "Uniswap", "UNI", "18");
        // Pointing the services at a closed local port makes the rate lookup on save fail.
        System.setProperty(ServerRedirect.PROPERTY, "http://127.0.0.1:9"); // the price API cannot be reached

        world.phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_save), 30_000);

        assertEquals(screen.getString(R.string.exchange_rate_lookup_failed), ShadowToast.getTextOfLatestToast());
        // After the failure toast, no loading dialog may be left showing over the screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
    }

    /** Setup, then the currency screen's "Add" tab and its custom token button; answers the custom token screen. */
    private Activity open() {
        Activity currencies = world.openFromDrawer(world.configure("Card"), R.id.nav_currency_select);
        ((TabLayout) currencies.findViewById(R.id.currency_select_tab_layout)).getTabAt(1).select();
        // The add button on the second tab opens the custom token screen, which tap answers.
        return world.phone.tap(currencies.findViewById(R.id.btn_add), 10_000);
    }

    /** Fills in the fields and taps confirm. */
    private void fill(String... fields) {
        Activity screen = world.phone.current();
        // The field order matches fill's arguments (address, name, symbol, decimals); fewer than
        // four arguments throw an ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.address, R.id.name, R.id.symbol, R.id.decimal};
        for (int i = 0; i < ids.length; i++) ((EditText) screen.findViewById(ids[i])).setText(fields[i]);
        // Confirm leads to a toast, a dialog or the add dialog, depending on the input.
        world.phone.tap(screen.findViewById(R.id.confirm), 5_000);
    }
}
