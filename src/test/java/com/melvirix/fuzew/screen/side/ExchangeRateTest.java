/*
 * Chooses a crypto on the exchange rate screen, picks the euro rate and saves. It then checks the
 * choice stored in BasicInfo and that a Bitcoin account afterwards shows its value in euro.
 */
package com.melvirix.fuzew.screen.side;

import static com.melvirix.fuzew.TestWorld.row;
import static com.melvirix.fuzew.TestWorld.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;
import com.melvirix.fuzew.screen.data.BasicInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRateTest {
    private TestWorld world;

    @Before
    public void world() throws Exception {
        world = new TestWorld("exchange-rate");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void chosenEuroIsStoredAndTheAccountListShowsEuroValues() {
        Activity main = world.configure("Card");
        Activity screen = world.openFromDrawer(main, R.id.nav_exchange_rate);
        ((Spinner) screen.findViewById(R.id.exchange_choose_currency_spinner)).setSelection(1); // FXT, BTC, ETH
        world.phone.run(2000);
        RecyclerView rates = screen.findViewById(R.id.exchange_list);
        // row finds the rate row whose symbol text is EUR.
        View eur = row(rates, R.id.item_exchange_symbol, "EUR");
        assertEquals("€ 39,810.2", ((TextView) eur.findViewById(R.id.item_exchange_price)).getText().toString());
        eur.findViewById(R.id.item_exchange_radio).performClick();
        // The summary gives one unit of the chosen crypto in the picked currency and in dollars.
        assertEquals("1 BTC = € 39,810.2 = $ 43,250.5", ((TextView) screen.findViewById(R.id.exchange_print)).getText().toString());
        // Scrolled off and back, the EUR row may get the holder of an unchecked row: it shows checked.
        int eurAt = rates.getChildAdapterPosition(row(rates, R.id.item_exchange_symbol, "EUR"));
        RecyclerView.ViewHolder recycled = rates.findViewHolderForAdapterPosition(eurAt - 1); // JPY
        // Binding EUR's position into JPY's holder must show the radio checked, so the checked
        // state follows the data and not the reused view.
        rates.getAdapter().bindViewHolder(recycled, eurAt);
        assertTrue(((RadioButton) recycled.itemView.findViewById(R.id.item_exchange_radio)).isChecked());

        // OK saves the choice and returns to the main screen.
        main = world.phone.tap(screen.findViewById(R.id.btn_ok), 10_000);

        Realm realm = Realm.getDefaultInstance();
        BasicInfo basicInfo = realm.where(BasicInfo.class).findFirst();
        assertEquals("EUR", basicInfo.getCountryCurrency());
        assertEquals("BTC", basicInfo.getCryptoCurrency());
        realm.close();
        // Tapping the Bitcoin row opens its accounts; the first account's value should carry the
        // euro sign.
        Activity accounts = world.phone.tap(row(main.findViewById(R.id.coin_type_list), R.id.item_coin_data_name, "Bitcoin"), 10_000);
        String value = rowTexts(accounts.findViewById(R.id.coin_type_list), R.id.item_account_exchange).get(0);
        // The value itself is the assertion message, so a failure shows what was printed.
        assertTrue(value, value.startsWith("€ "));
    }
}
