/*
 * Checks the main screen of a card configured as Home. It verifies the currency rows, a reorder by
 * drag whose new order is stored in Realm, opening a currency's account list and going back, and
 * opening the screen of each drawer entry. The drag is made by calling the list's ItemTouchHelper
 * callback directly, not by a touch gesture. Each side screen is finished, and the main screen
 * must be in front again before the next entry is opened.
 */
package com.melvirix.fuzew.screen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;
import com.melvirix.fuzew.screen.connect.firmware.FirmwareNoticeActivity;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.side.AboutActivity;
import com.melvirix.fuzew.screen.side.CurrencySelectActivity;
import com.melvirix.fuzew.screen.side.EditCardNameActivity;
import com.melvirix.fuzew.screen.side.ExchangeRateActivity;
import com.melvirix.fuzew.screen.side.ResetActivity;
import com.melvirix.fuzew.screen.side.SwapHistoryActivity;
import com.melvirix.fuzew.screen.side.ThirdPartyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private TestWorld world;

    @Before
    public void world() throws Exception {
        world = new TestWorld("main-screen");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void listsCurrenciesReordersByDragOpensAccountsAndSideScreens() {
        Activity main = world.configure("Home");
        RecyclerView list = main.findViewById(R.id.coin_type_list);
        assertEquals(Arrays.asList("FuzeX", "Bitcoin", "Ethereum"), TestWorld.rowTexts(list, R.id.item_coin_data_name));
        assertEquals(Arrays.asList("1", "1", "1"), TestWorld.rowTexts(list, R.id.item_coin_data_count));

        // A drag of the first row onto the second, as the ItemTouchHelper attached to the list reports it to its callback.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        // onMove returns true only if the move of row 0 onto row 1 is accepted.
        assertTrue(drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1)));
        world.phone.run(2_000);
        assertEquals(Arrays.asList("Bitcoin", "FuzeX", "Ethereum"), TestWorld.rowTexts(list, R.id.item_coin_data_name));
        // The stored order must follow the new screen order: the enabled currencies sorted by
        // their order field read BTC, then FXT, then ETH.
        Realm realm = Realm.getDefaultInstance();
        List<String> stored = new ArrayList<>();
        for (CurrencyData c : realm.where(CurrencyData.class).equalTo("enable", true).findAll().sort("order")) stored.add(c.getSymbol());
        realm.close();
        assertEquals(Arrays.asList("BTC", "FXT", "ETH"), stored);

        Activity accounts = world.phone.tap(list.findViewHolderForAdapterPosition(0).itemView, 10_000);
        assertTrue(accounts instanceof MainAccountActivity);
        assertEquals("Bitcoin", ((TextView) accounts.findViewById(R.id.toolbar_title)).getText().toString());
        accounts.onBackPressed();
        // Back from the account list must bring MainActivity to the front within 5,000 ms.
        assertTrue(world.phone.run(5_000) instanceof MainActivity);

        // entries and screens are parallel arrays: entry i must open an activity whose class is
        // exactly screens[i].
        int[] entries = {R.id.nav_currency_select, R.id.nav_exchange_rate, R.id.nav_edit_card_name, R.id.nav_firmware_update,
                R.id.nav_swap_history, R.id.nav_reset, R.id.nav_about, R.id.nav_third_party};
        Class<?>[] screens = {CurrencySelectActivity.class, ExchangeRateActivity.class, EditCardNameActivity.class,
                FirmwareNoticeActivity.class, SwapHistoryActivity.class, ResetActivity.class, AboutActivity.class, ThirdPartyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            Activity side = world.openFromDrawer(main, entries[i]);
            assertEquals(screens[i], side.getClass());
            // Finishing the side screen must bring main itself back, so every entry is opened from
            // the same screen.
            side.finish();
            assertEquals(main, world.phone.run(5_000));
        }
    }
}
