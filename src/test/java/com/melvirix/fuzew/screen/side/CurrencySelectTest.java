/*
 * Exercises the currency selection screen: reordering coins and switching them on and off on its
 * first tab, and searching for and adding coins and tokens on its second. Results are checked on
 * world.card, in Realm and on the main screen. The configured card holds FXT, BTC and ETH under
 * ids 0, 1 and 2, so coins added later take ids 3 and 4. Taps go through world.phone, whose tap
 * answers the screen then in front, and item finds a row by its symbol text.
 */
package com.melvirix.fuzew.screen.side;

import static com.melvirix.fuzew.TestWorld.row;
import static com.melvirix.fuzew.TestWorld.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melvirix.blockchain.common.util.ServerRedirect;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;
import com.melvirix.fuzew.screen.data.AccountData;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.ExChangeData;
import com.melvirix.fuzew.screen.data.TokenData;
import com.melvirix.fuzew.screen.main.MainActivity;
import com.melvirix.fuzew.screen.side.adapter.CurrencySelectAddListAdapter;
import com.melvirix.fuzew.screen.side.adapter.CurrencySelectListAdapter;
import com.melvirix.fuzew.screen.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class CurrencySelectTest {
    private TestWorld world;

    @Before
    public void world() throws Exception {
        world = new TestWorld("currency-select");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void disabledCoinLeavesTheMainScreenAndTheCardGetsTheFlagsAndOrder() {
        Activity screen = world.openFromDrawer(world.configure("Card"), R.id.nav_currency_select);
        RecyclerView list = screen.findViewById(R.id.currency_select_coin_list);
        ((CurrencySelectListAdapter) list.getAdapter()).onViewMoved(0, 1); // BTC dragged above FXT
        world.phone.run(1000);
        // Taps ETH, FXT and BTC in that order, so BTC's tap comes when it is the only coin still
        // enabled.
        for (String symbol : new String[]{"ETH", "FXT", "BTC"}) item(list, symbol).performClick();
        // The last enabled one stays on.
        assertTrue(((CheckBox) item(list, "BTC").findViewById(R.id.item_currency_checkbox)).isChecked());
        // Scrolling may bind the checked BTC row's holder to the unchecked ETH row: it shows ETH off.
        RecyclerView.ViewHolder recycled = list.findViewHolderForAdapterPosition(0);
        // Binding position 2 (ETH) into the holder first used for position 0 (BTC) shows that the
        // checkbox is set from the row's data on every bind, not left over from the old row.
        list.getAdapter().bindViewHolder(recycled, 2);
        assertFalse(((CheckBox) recycled.itemView.findViewById(R.id.item_currency_checkbox)).isChecked());
        // FXT goes back on, so two coins end enabled, with BTC first.
        item(list, "FXT").performClick();

        // The OK button sits in the list's parent layout, not inside the list.
        Activity main = world.phone.tap(((View) list.getParent()).findViewById(R.id.btn_ok), 10_000);

        assertTrue(main instanceof MainActivity);
        // The enabled coins carry their new order, BTC (cc_id 1) at 0 and FXT (cc_id 0) at 1,
        // while the disabled ETH (cc_id 2) is sent with order_index 0.
        assertEquals("{\"array\":[{\"cc_id\":1,\"enable\":true,\"order_index\":0},{\"cc_id\":0,\"enable\":true,\"order_index\":1},"
                + "{\"cc_id\":2,\"enable\":false,\"order_index\":0}]}", world.card.state().lastBodies.get("PutCurrencyEnable").toString());
        // Only the enabled coins appear on the main screen, in the new order.
        assertEquals(Arrays.asList("Bitcoin", "FuzeX"), rowTexts(main.findViewById(R.id.coin_type_list), R.id.item_coin_data_name));
    }

    @Test
    public void tokenListIsOfferedThenLitecoinAndAListedTokenAreRegisteredWithAnAccountEach() {
        Activity main = world.configure("Card");
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.delete(TokenData.class)); // as when the list could not be fetched at setup
        realm.close();
        Activity screen = world.openFromDrawer(main, R.id.nav_currency_select);
        // With no tokens stored, the screen first shows the loading failure dialog; after its
        // first button the listed tokens are searchable, as the USDT search below shows.
        world.phone.tap(TestWorld.dialogSaying(screen.getString(R.string.erc20_data_loading_failed))
                .findViewById(R.id.custom_dialog_first_btn), 10_000);
        ((TabLayout) screen.findViewById(R.id.currency_select_tab_layout)).getTabAt(1).select();
        EditText search = screen.findViewById(R.id.search);
        RecyclerView list = screen.findViewById(R.id.currency_select_coin_add_list);
        search.setText("usdt"); // a symbol
        world.phone.run(1000);
        assertEquals(Arrays.asList("USDT"), rowTexts(list, R.id.item_currency_title));
        search.setText("coin"); // names
        world.phone.run(1000);
        assertEquals(4, list.getAdapter().getItemCount()); // BCH, LTC, DOGE, DAI
        // LTC ends as currency id 3 and DAI as id 4, the next ids after the three set up.
        item(list, "LTC").performClick();
        item(list, "DAI").performClick();

        world.phone.tap(((View) search.getParent()).findViewById(R.id.btn_ok), 30_000);

        // 0x80000000 is Integer.MIN_VALUE, so 2 + 0x80000000 wraps to -2147483646; unboxing with
        // (int) makes assertEquals compare two numbers rather than two objects.
        assertEquals(2 + 0x80000000, (int) world.card.state().currencies.get(3));
        assertEquals(60 + 0x80000000, (int) world.card.state().currencies.get(4));
        realm = Realm.getDefaultInstance();
        // A dollar rate row for the new coin with a positive price shows that rates were fetched
        // during the add.
        assertTrue(realm.where(ExChangeData.class).equalTo("ccId", 3).equalTo("countrySymbol", "USD").findFirst().getPrice() > 0);
        AccountData ltc = realm.where(CurrencyData.class).equalTo("id", 3).findFirst().getAccounts().get(0);
        AccountData dai = realm.where(CurrencyData.class).equalTo("id", 4).findFirst().getAccounts().get(0);
        assertEquals("LdeHF2VSt1zZeHPWZknxW6Fca6qK5z8bq3", ltc.getAddress());
        assertEquals("0xb50f2B1aFc8BB809c530a045558993951e45648e", dai.getAddress());
        // The first value in the card's account record is the currency id, so each new account
        // points at its own coin.
        assertEquals(3, world.card.state().accounts.get(ltc.getId())[0]);
        assertEquals(4, world.card.state().accounts.get(dai.getId())[0]);
        realm.close();
    }

    @Test
    public void thirtiethAccountIsTheLastOneOffered() {
        Activity main = world.configure("Card");
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> { // 26 more BTC accounts: 29 in all
            CurrencyData btc = r.where(CurrencyData.class).equalTo("id", 1).findFirst();
            // Adds 26 accounts with primary keys 101 to 126 to BTC's account list.
            for (int i = 1; i <= 26; i++) btc.getAccounts().add(r.createObject(AccountData.class, 100 + i));
        });
        realm.close();
        Activity screen = world.openFromDrawer(main, R.id.nav_currency_select);
        ((TabLayout) screen.findViewById(R.id.currency_select_tab_layout)).getTabAt(1).select();
        RecyclerView list = screen.findViewById(R.id.currency_select_coin_add_list);
        world.phone.run(1000);
        // Refreshed while scrolled into the tokens, only the first coin and the first token carry a section title.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        world.phone.run(500);
        ((CurrencySelectAddListAdapter) list.getAdapter()).notifyData();
        world.phone.run(500);
        // Only the rows now laid out are checked; the symbol serves as the assertion message, so a
        // failure names the row.
        for (int i = 0; i < list.getChildCount(); i++) {
            String symbol = ((TextView) list.getChildAt(i).findViewById(R.id.item_currency_title)).getText().toString();
            boolean titled = list.getChildAt(i).findViewById(R.id.item_title).getVisibility() == View.VISIBLE;
            assertEquals(symbol, symbol.equals("XRP") || symbol.equals("USDT"), titled);
        }

        // LTC makes the 30th account and is taken; DASH would make the 31st and is refused with
        // the limit dialog.
        item(list, "LTC").performClick();
        item(list, "DASH").performClick();

        assertTrue(item(list, "LTC").isSelected());
        assertFalse(item(list, "DASH").isSelected());
        assertNotNull(TestWorld.dialogSaying(String.format(screen.getString(R.string.the_maximum_number_of_address_is), 30)));
    }

    @Test
    public void withoutRatesTheAddedCoinStillCompletes() {
        Activity screen = world.openFromDrawer(world.configure("Card"), R.id.nav_currency_select);
        TabLayout tabs = screen.findViewById(R.id.currency_select_tab_layout);
        tabs.getTabAt(1).select();
        RecyclerView list = screen.findViewById(R.id.currency_select_coin_add_list);
        world.phone.run(1000);
        item(list, "LTC").performClick();
        // The property is set after the add list has loaded, so the rate lookup on confirm is the
        // request that fails.
        System.setProperty(ServerRedirect.PROPERTY, "http://127.0.0.1:9"); // the price API cannot be reached

        world.phone.tap(((View) screen.findViewById(R.id.search).getParent()).findViewById(R.id.btn_ok), 30_000);

        assertEquals(screen.getString(R.string.exchange_rate_lookup_failed), ShadowToast.getTextOfLatestToast());
        // No loading dialog may stay showing once the failure has been reported.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        // Back on the first tab, so the add finished even without rates.
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    /** The tappable part of the row of this symbol. */
    private static View item(RecyclerView list, String symbol) {
        // row finds the list row whose title text equals the symbol; the item_currency view inside
        // it takes the clicks and holds the selected state.
        return row(list, R.id.item_currency_title, symbol).findViewById(R.id.item_currency);
    }
}
