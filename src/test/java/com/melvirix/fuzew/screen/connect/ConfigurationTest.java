package com.melvirix.fuzew.screen.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;
import com.melvirix.fuzew.screen.data.AccountData;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.ExChangeData;
import com.melvirix.fuzew.screen.data.TokenData;
import com.melvirix.fuzew.screen.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import io.realm.Realm;
import io.realm.Sort;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private TestWorld world;

    @Before
    public void world() throws Exception {
        // A new TestWorld copies stubs/server-data into a fresh temporary directory, so each test
        // starts from the same server data.
        world = new TestWorld("configuration");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void firstSetupRegistersCurrenciesAndAccountsOnTheCardThenNamesIt() {
        Activity screen = world.configure("Travel card");

        assertTrue(screen instanceof MainActivity);
        // Comparing as lists also checks the order the card's currency keys come out in: 0, 1, 2.
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(world.card.state().currencies.keySet().toArray()));
        assertEquals(3, world.card.state().accounts.size());
        assertEquals("Travel card", world.card.state().name);
        Realm realm = Realm.getDefaultInstance();
        // Sorting by id ascending puts the stored currencies in the order checked next: FXT, BTC,
        // ETH.
        CurrencyData[] currencies = realm.where(CurrencyData.class).sort("id", Sort.ASCENDING).findAll().toArray(new CurrencyData[0]);
        assertEquals("FXT", currencies[0].getSymbol());
        assertEquals("BTC", currencies[1].getSymbol());
        assertEquals("ETH", currencies[2].getSymbol());
        // The addresses the card's own keys give for index 0 of each coin.
        AccountData btc = currencies[1].getAccounts().get(0);
        assertEquals("1879NgQb1SQM9v4pcU81odijniwmWsYJg7", btc.getAddress());
        assertEquals("0xb50f2B1aFc8BB809c530a045558993951e45648e", currencies[2].getAccounts().get(0).getAddress());
        // The card's account is looked up by the id the app stored, so the app and the card must
        // agree on account ids.
        assertEquals(world.card.state().accounts.get(btc.getId())[0], 1);
        // Index 1 is BTC in the sorted order above; its USD price must have been fetched and be
        // positive.
        assertTrue(realm.where(ExChangeData.class).equalTo("ccId", 1).equalTo("countrySymbol", "USD").findFirst().getPrice() > 0);
        assertTrue(realm.where(TokenData.class).findAll().size() > 0);
        assertTrue(realm.where(BasicInfo.class).findFirst().isCompleteConfiguration());
        realm.close();
    }

    @Test
    public void cardRefusingACurrencyEndsInTheSerialScreen() {
        // Set before connecting, so the failure lands in the setup that the connection starts.
        world.card.failNext("AddCurrency");
        Activity screen = world.connectCard();

        // The lost-connection notice of the disconnect that follows stands over it.
        Dialog error = TestWorld.dialogSaying(screen.getString(R.string.error_2011));
        // The first button of the lost-connection notice must lead to EnterSerialActivity.
        error.findViewById(R.id.custom_dialog_first_btn).performClick();
        assertTrue(world.phone.run(10_000) instanceof EnterSerialActivity);
    }
}
