/*
 * Drives a configured card's per-currency account list through one Robolectric scenario, using
 * TestWorld for the phone, the card and the network behind it. world() builds the TestWorld before
 * the test, and close() releases it afterwards. The test refreshes a balance, renames the first
 * account and adds a second one. It then steps between the accounts on the account screen and
 * fills the database up to the cap, so that the next add is refused. The two helpers answer a text
 * dialog and read a text from a row that is laid out.
 */
package com.melvirix.fuzew.screen.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;
import com.melvirix.fuzew.screen.data.AccountData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MainAccountTest {
    /**
     * Every step reaches the phone, the card and the network through this field.
     */
    private TestWorld world;

    @Before
    public void world() throws Exception {
        world = new TestWorld("main-account");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void fundedAccountRefreshesToTheCardIsRenamedAndNewAccountsFollowTheCardsKeysUpToTheCap() throws Exception {
        Activity main = world.configure("Card");
        // tap waits up to 10,000 ms and returns the activity that is then in front, here the
        // Bitcoin account list.
        Activity screen = world.phone.tap(TestWorld.row(main.findViewById(R.id.coin_type_list), R.id.item_coin_data_name, "Bitcoin"), 10_000);
        RecyclerView list = screen.findViewById(R.id.coin_type_list);

        world.phone.tap(list.getChildAt(0).findViewById(R.id.item_account_refresh), 10_000);
        // 0.75 BTC shown as $32,437.875 gives a rate of 32,437.875 / 0.75 = 43,250.5 dollars per
        // BTC.
        assertEquals("0.75  BTC", text(list, 0, R.id.item_account_balance));
        assertEquals("$ 32,437.875", text(list, 0, R.id.item_account_exchange));

        // 10,000,000 satoshi is 0.1 BTC, so the next refresh moves the balance from 0.75 to 0.85.
        // The same value must appear in the last PutAllAccounts body sent to the card.
        world.pay("btc/main", "19HjZde3MxcA4oNoaFoChkxtSAqMQUnvrJ", "1863FhOn9VGG1w3yjW40vjnrvblqBjZRd2", 10_000_000);
        world.phone.tap(list.getChildAt(0).findViewById(R.id.item_account_refresh), 10_000);
        assertEquals("0.85  BTC", text(list, 0, R.id.item_account_balance));
        assertEquals("0.85", world.card.state().lastBodies.get("PutAllAccounts").getAsJsonArray("array").get(0).getAsJsonObject().get("balance").getAsString());

        world.phone.tap(list.getChildAt(0).findViewById(R.id.item_account_edit_title), 5_000);
        answer(ShadowDialog.getLatestDialog(), "Savings");
        // The list is reopened from the main screen, so the new title is read from a newly opened
        // screen and not from the row that was just edited.
        screen.finish();
        screen = world.phone.tap(TestWorld.row(main.findViewById(R.id.coin_type_list), R.id.item_coin_data_name, "Bitcoin"), 10_000);
        list = screen.findViewById(R.id.coin_type_list);
        assertEquals("Savings", text(list, 0, R.id.item_account_title));

        // A new account: the address of index 1 from the card's BTC keys (m/44'/0'/0'/0/1 of its seed).
        world.phone.tap(list.getChildAt(1).findViewById(R.id.item_account_add_layout), 5_000);
        answer(ShadowDialog.getLatestDialog(), "Second");
        assertEquals("1AtYdz7mJqMhYAsFUTuz8SZZuLP1GSoFtJ", text(list, 1, R.id.item_account_address));
        // This Realm instance is closed only after the filler transaction below.
        Realm realm = Realm.getDefaultInstance();
        AccountData added = realm.where(AccountData.class).equalTo("address", "1AtYdz7mJqMhYAsFUTuz8SZZuLP1GSoFtJ").findFirst();
        assertEquals("Second", added.getTitle());
        // The card's account map is keyed by the Realm id, so the id read back from the database
        // must find the entry the card stored for the new account.
        assertArrayEquals(new int[]{1, 1}, world.card.state().accounts.get(added.getId()));

        // The account screen's arrows switch between the currency's accounts.
        Activity account = world.phone.tap(list.getChildAt(0), 10_000);
        TextView address = account.findViewById(R.id.item_account_address);
        assertEquals("1863FhOn9VGG1w3yjW40vjnrvblqBjZRd2", address.getText().toString());
        // With two accounts, prev from the first account lands on the second, and next then
        // returns to the first.
        world.phone.tap(account.findViewById(R.id.transaction_account_list_prev), 5_000);
        assertEquals("1AtYdz7mJqMhYAsFUTuz8SZZuLP1GSoFtJ", address.getText().toString());
        world.phone.tap(account.findViewById(R.id.transaction_account_list_next), 5_000);
        assertEquals("1863FhOn9VGG1w3yjW40vjnrvblqBjZRd2", address.getText().toString());
        account.finish();
        // Gives the return to the list time to settle before the database is changed under it.
        world.phone.run(5_000);

        // Accounts of every currency count towards the cap of 30.
        realm.executeTransaction(r -> {
            // Ids continue after the added account's id so that none clash. The loop counts
            // accounts of every currency and stops at 30 rows, so it adds nothing if 30 already
            // exist.
            for (int id = added.getId() + 1; r.where(AccountData.class).findAll().size() < 30; id++) {
                r.createObject(AccountData.class, id).init("Other", id, "1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDM", "0", 0, 1, 1);
            }
        });
        realm.close();
        // After the two accounts, position 2 is the add row. Scrolling first gets its view holder
        // laid out, because findViewHolderForAdapterPosition returns null for a row that is not
        // laid out.
        list.scrollToPosition(2);
        world.phone.run(1_000);
        world.phone.tap(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_account_add_layout), 5_000);
        assertEquals("All 30 addresses are in use.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_content_big_text)).getText().toString());
    }

    /**
     * Types the text into the dialog's edit field and taps its first button, then waits up to
     * 10,000 ms.
     */
    private void answer(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.custom_dialog_edit)).setText(text);
        world.phone.tap(dialog.findViewById(R.id.custom_dialog_first_btn), 10_000);
    }

    /**
     * The row must be laid out, or its view holder is null. Non-breaking spaces in the formatted
     * text become plain spaces, so the expected strings can use ordinary spaces.
     */
    private static String text(RecyclerView list, int row, int id) {
        TextView view = list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
        assertNotNull(view);
        return view.getText().toString().replace('\u00a0', ' ');
    }
}
