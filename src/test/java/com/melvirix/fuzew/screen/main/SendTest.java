/*
 * Tests sending from a card's accounts from end to end: a coin's send tab is opened, the form is
 * filled and confirmed, the card signs, and the result is read back from each coin's explorer API.
 * withCoins enables more currencies through the currency screen and returns the main screen.
 * sendTab refreshes the coin's first account and opens its send tab, fill types an address and an
 * amount and taps Send, and back steps back to the main screen. Every send must end on the main
 * screen again, because sendTab starts from one of its rows. ledgerBalance reads balances in the
 * smallest unit, so they compare as exact strings.
 */
package com.melvirix.fuzew.screen.main;

import static com.melvirix.fuzew.TestWorld.dialogSaying;
import static com.melvirix.fuzew.TestWorld.row;
import static com.melvirix.fuzew.TestWorld.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;
import com.melvirix.stubs.server.PriceApiService;
import com.melvirix.stubs.server.StandInService;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    private TestWorld world;

    @Before
    public void world() throws Exception {
        world = new TestWorld("send");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void eachCoinIsSignedOnTheCardAndReachesTheLedger() throws IOException {
        // Enables the extra coins so that every coin named in sends below has a row on the main
        // screen.
        Activity main = withCoins("XRP", "BCH", "LTC", "DOGE", "DASH");
        // Coin row, recipient, amount, the recipient's ledger balance afterwards (smallest unit), the coin's decimals.
        String[][] sends = {
                {"Bitcoin", "1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDM", "0.01", "1000000", "8"},
                {"Litecoin", "LdSNf4e1FsAdCyCsuz7okbHWLNiG5oViF9", "0.5", "50000000", "8"},
                {"Dogecoin", "DFvQgxvfKCaGTaqb92rEAaDVUKUp6JPvwK", "10", "1000000000", "8"},
                {"Dash", "Xm9bu3rUEWDmgMLXkqNF1UBscpznEBwAqo", "0.1", "10000000", "8"},
                {"BitcoinCash", "bitcoincash:qzfacrqzp4anas09y0gdxtqg7ed0lwce8s6d9jvu9n", "0.1", "10000000", "8"},
                {"Ethereum", "0x8b6F4b63422640Eaf6bdC111472B909a7F449959", "0.1", "100000000000000000", "18"},
                {"FuzeX", "0x8b6F4b63422640Eaf6bdC111472B909a7F449959", "1.5", "1500000000000000000", "18"},
                {"Ripple", "rDDDERYyvgGQ52WjZZ9W5mJwRD3UzyRMFv", "1.5", "26500000", "6"}, // it held 25 XRP
        };
        // Each row takes the whole path: open, fill, confirm, check the card and the ledger, check
        // the form and the history, then go two screens back. In the Ripple row, the account held
        // 25 XRP, so it must hold 25 + 1.5 = 26.5 XRP afterwards, which is 26,500,000 at 6
        // decimals.
        for (String[] send : sends) {
            Activity screen = sendTab(main, send[0]);
            fill(screen, send[1], send[2]);
            // The confirm dialog must show the recipient exactly as typed, including the
            // bitcoincash: prefix.
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals(send[1], ((TextView) confirm.findViewById(R.id.layout_dialog_send_to_address)).getText().toString());
            // Signing and sending may take up to 60,000 ms, and the same account screen must be in
            // front afterwards.
            assertEquals(screen, world.phone.tap(confirm.findViewById(R.id.custom_dialog_first_btn), 60_000));
            // Confirming leaves the send shown on the card while it signs.
            assertTrue(send[0], world.card.state().lastBodies.get("ShowTransactionInform").get("is_shown").getAsBoolean());

            // The ledger takes only a transaction the card's key signed.
            assertEquals(send[0], send[3], ledgerBalance(send[0], send[1]));
            // The form is cleared, and the balance shown is the ledger's after the send.
            assertEquals("", ((TextView) screen.findViewById(R.id.transaction_send_address)).getText().toString());
            // Keeps only the digits and the point, so the unit and the spaces are dropped.
            String shown = ((TextView) screen.findViewById(R.id.item_account_balance)).getText().toString().replaceAll("[^0-9.]", "");
            // The ledger is asked about the sender's own address, as the screen shows it.
            String from = ((TextView) screen.findViewById(R.id.item_account_address)).getText().toString();
            // The point moves right by the coin's decimals and any fraction left over is dropped.
            // For example, 0.5 with 8 decimals becomes 50000000, which must equal the sender's
            // balance on the ledger.
            assertEquals(ledgerBalance(send[0], from), new BigDecimal(shown).movePointRight(Integer.parseInt(send[4])).toBigInteger().toString());
            world.phone.tap(screen.findViewById(R.id.transaction_btn_show_history), 20_000);
            RecyclerView history = screen.findViewById(R.id.transaction_history_recyclerview);
            // The first history row is the newest transaction, here the send just made. The row
            // carries the address without the cashaddr prefix, so the prefix is removed before a
            // case-insensitive compare.
            assertTrue(send[1].replace("bitcoincash:", "").equalsIgnoreCase(rowTexts(history, R.id.history_address).get(0)));
            // For the Bitcoin row the text must begin with "-0.01 ". The trailing space means a
            // longer amount such as -0.015 does not match.
            String sent = rowTexts(history, R.id.history_price).get(0);
            // BCH's history shows the account's net change, the fee with it; the others show the amount sent.
            assertTrue(sent, sent.startsWith(send[0].equals("BitcoinCash") ? "-" : "-" + send[2] + " "));
            // Leaves the account screen and the account list, so the next row starts from main.
            back(2);
        }
    }

    @Test
    public void refusedSendsLeaveTheLedgerAsItWas() throws IOException {
        Activity main = withCoins("XRP", "BCH");
        Activity btc = sendTab(main, "Bitcoin");
        fill(btc, "1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDX", "0.01"); // a mistyped last character: the checksum fails
        // Each refusal must show a dialog with the localized text. refusedWith dismisses it, so a
        // later dialog is not mistaken for this one.
        refusedWith(btc.getString(R.string.receiving_address_is_invalid));
        fill(btc, "1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDM", "0.76"); // the balance is 0.75
        // 0.76 is above the refreshed balance of 0.75, so the refusal shows right after Send, with
        // the currency symbol filled into the message.
        refusedWith(String.format(btc.getString(R.string.enough_balance_for_send), "BTC"));
        // From here the card refuses to sign, so the confirm below must end in the cancelled
        // message. Refusal is switched off again before the other coins.
        world.card.cancelSignatures(true);
        fill(btc, "1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDM", "0.01");
        // This amount passes the form checks, so the latest dialog is the confirm, and its first
        // button starts signing.
        world.phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_first_btn), 30_000);
        refusedWith(btc.getString(R.string.transaction_cancelled));
        world.card.cancelSignatures(false);
        back(2);

        Activity eth = sendTab(main, "Ethereum");
        fill(eth, "0xb50f2b1afc8bb809c530a045558993951e45648e", "0.1"); // its own address, in lower case
        // The self-send check matches the account's own address even when the case differs, and it
        // answers with a toast rather than a dialog.
        assertEquals(eth.getString(R.string.cant_send_currency_to_myself), ShadowToast.getTextOfLatestToast());
        fill(eth, "0x8b6F4b63422640Eaf6bdC111472B909a7F44995", "0.1"); // one digit short
        refusedWith(eth.getString(R.string.receiving_address_is_invalid));
        back(2);

        Activity xrp = sendTab(main, "Ripple");
        fill(xrp, "rwy35GTosMn4GLE7EAL72ZYoZ1vmTUJiRJ", "1.5");
        // The Ripple self-send is refused the same way, by a toast.
        assertEquals(xrp.getString(R.string.cant_send_currency_to_myself), ShadowToast.getTextOfLatestToast());
        back(2);

        Activity bch = sendTab(main, "BitcoinCash");
        fill(bch, "bitcoincash:qzfacrqzp4anas09y0gdxtqg7ed0lwce8s6d9jvu9x", "0.1"); // no check on the form: the digest step refuses it
        // Confirming leaves the same screen in front, and the refusal arrives only as a toast.
        assertEquals(bch, world.phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_first_btn), 30_000));
        assertEquals("Input data error", ShadowToast.getTextOfLatestToast());

        // None of the refused sends moved funds. BTC still holds 75,000,000 satoshi (0.75), ETH
        // holds 3·10^18 wei (3 ETH), XRP holds 500,000,000 drops (500 XRP) and BCH holds
        // 100,000,000 satoshi (1 BCH).
        assertEquals("75000000", ledgerBalance("Bitcoin", "1879NgQb1SQM9v4pcU81odijniwmWsYJg7"));
        assertEquals("3000000000000000000", ledgerBalance("Ethereum", "0xb50f2B1aFc8BB809c530a045558993951e45648e"));
        assertEquals("500000000", ledgerBalance("Ripple", "rwy35GTosMn4GLE7EAL72ZYoZ1vmTUJiRJ"));
        assertEquals("100000000", ledgerBalance("BitcoinCash", "qq8s4r9yedmzx8yl0du2f38qnt87evvfvspuhum9qg"));
    }

    @Test
    public void formsWorkWithoutARateOrAGasFee() throws IOException {
        // The price table has no BTC, and the gas price oracle is down.
        Path prices = world.data.resolve("prices.json");
        // Reads the price table, drops its BTC entry and writes it back. A price handler
        // registered for the price API's host then serves the edited table.
        JsonObject table = JsonParser.parseString(new String(Files.readAllBytes(prices), StandardCharsets.UTF_8)).getAsJsonObject();
        table.getAsJsonObject("prices").remove("BTC");
        Files.write(prices, table.toString().getBytes(StandardCharsets.UTF_8));
        world.server.register(new PriceApiService(world.data), "min-api.cryptocompare.com");
        world.server.register(new StandInService() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                // A 503 with length -1, which for HttpExchange means no response body, answers
                // every request to the gas price host.
                exchange.sendResponseHeaders(503, -1);
            }
        }, "www.etherchain.org");
        // Both handlers are registered before configure, so every screen opened afterwards sends
        // its requests to them.
        Activity main = world.configure("Card");

        Activity btc = sendTab(main, "Bitcoin");
        ((EditText) btc.findViewById(R.id.transaction_send_address)).setText("1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDM");
        EditText amount = btc.findViewById(R.id.transaction_send_amount);
        // The amount field gets focus before typing, so the amount drives the fiat field rather
        // than the other way round.
        amount.requestFocus();
        amount.setText("0.01");
        // With no BTC rate the fiat field shows the not-supported text, yet Send stays enabled.
        assertEquals(btc.getString(R.string.not_supported), ((TextView) btc.findViewById(R.id.transaction_send_usd)).getText().toString());
        assertTrue(btc.findViewById(R.id.transaction_send_submit).isEnabled());
        // The receive form must likewise still allow a QR request to be generated without a rate.
        world.phone.tap(btc.findViewById(R.id.transaction_btn_receive), 5_000);
        EditText request = btc.findViewById(R.id.transaction_receive_amount);
        request.requestFocus();
        request.setText("0.02");
        assertTrue(btc.findViewById(R.id.transaction_receive_generate_qr).isEnabled());
        back(2);

        // With no fee answer, the high gas price leaves the price empty.
        Activity eth = sendTab(main, "Ethereum");
        ((Spinner) eth.findViewById(R.id.transaction_fee_erc20_gas_spinner)).setSelection(1);
        // Gives the gas selection 2,000 ms to take effect before the price field is read.
        world.phone.run(2_000);
        assertEquals("", ((TextView) eth.findViewById(R.id.transaction_fee_erc20_gas_price)).getText().toString());
    }

    /** Setup, then these coins added in the currency screen (tab "Add"); answers the main screen. */
    private Activity withCoins(String... symbols) {
        Activity main = world.configure("Card");
        // Opens the currency screen from the drawer. The next line switches it to its second tab,
        // the list of coins to add.
        Activity screen = world.openFromDrawer(main, R.id.nav_currency_select);
        ((TabLayout) screen.findViewById(R.id.currency_select_tab_layout)).getTabAt(1).select();
        RecyclerView list = screen.findViewById(R.id.currency_select_coin_add_list);
        // Lets the add list lay out its rows before they are looked up by title.
        world.phone.run(1000);
        // Each symbol must match a row title, and a click on that row's item view marks it.
        for (String symbol : symbols) row(list, R.id.item_currency_title, symbol).findViewById(R.id.item_currency).performClick();
        // The OK button is found through the search view's parent, and applying the choice may
        // take up to 60,000 ms.
        world.phone.tap(((View) screen.findViewById(R.id.search).getParent()).findViewById(R.id.btn_ok), 60_000);
        screen.onBackPressed();
        // After back from the currency screen, the activity in front is returned as the main
        // screen.
        return world.phone.run(10_000);
    }

    /** The first account of the coin, its balance refreshed, on its send tab. */
    private Activity sendTab(Activity main, String coin) {
        Activity accounts = world.phone.tap(row(main.findViewById(R.id.coin_type_list), R.id.item_coin_data_name, coin), 10_000);
        // Opens the first account in the coin's account list.
        Activity screen = world.phone.tap(((RecyclerView) accounts.findViewById(R.id.coin_type_list)).getChildAt(0), 10_000);
        // Refreshes before Send, so the form checks the amount against the balance the ledger
        // holds now.
        world.phone.tap(screen.findViewById(R.id.item_account_refresh), 20_000);
        world.phone.tap(screen.findViewById(R.id.transaction_btn_send), 20_000);
        return screen;
    }

    /** The send form filled as a user fills it (the high gas price where asked), then Send. */
    private void fill(Activity screen, String to, String amount) {
        Spinner gas = screen.findViewById(R.id.transaction_fee_erc20_gas_spinner);
        // The gas spinner shows only where the form asks for gas, and selection 1 is the high
        // price.
        if (gas.isShown()) gas.setSelection(1);
        ((EditText) screen.findViewById(R.id.transaction_send_address)).setText(to);
        EditText amountEdit = screen.findViewById(R.id.transaction_send_amount);
        // Focus first, so the typed coin amount drives the conversion.
        amountEdit.requestFocus();
        amountEdit.setText(amount);
        // After Send, the latest dialog is either the confirm or a refusal, and the callers read
        // it next.
        world.phone.tap(screen.findViewById(R.id.transaction_send_submit), 10_000);
    }

    private static void refusedWith(String text) {
        // When no dialog shows the text, the assertion fails with that text as its message.
        // Dismissing the dialog stops it from counting as the latest dialog later.
        Dialog dialog = dialogSaying(text);
        assertNotNull(text, dialog);
        dialog.dismiss();
    }

    private void back(int screens) {
        // Presses back on the activity in front once per screen, waiting up to 5,000 ms after each
        // press.
        for (int i = 0; i < screens; i++) {
            world.phone.current().onBackPressed();
            world.phone.run(5_000);
        }
    }

    /** An address's balance in the stand-in's ledger as the coin's explorer tells it, in the smallest unit. */
    private String ledgerBalance(String coin, String address) throws IOException {
        // Etherscan's account module serves both the ETH balance and the token balance, and each
        // case appends its own action.
        String scan = "https://api.etherscan.io/api?module=account&address=" + address + "&action=";
        switch (coin) {
            case "BitcoinCash":
                return world.ask("https://rest.bitcoin.com/v2/address/details/" + address, null).get("balanceSat").getAsString();
            case "Ethereum":
                return world.ask(scan + "balance", null).get("result").getAsString();
            case "FuzeX":
                return world.ask(scan + "tokenbalance&contractaddress=0x1829aa045e21e0d59580024a951db48096e01782", null).get("result").getAsString();
            case "Ripple":
                // Ripple is asked through a JSON-RPC account_info body, and its Balance is given
                // in drops.
                return world.ask("https://s1.ripple.com:51234/", "{\"method\":\"account_info\",\"params\":[{\"account\":\"" + address + "\"}]}")
                        .getAsJsonObject("result").getAsJsonObject("account_data").get("Balance").getAsString();
            default:
                // Bitcoin, Litecoin and Dogecoin map to their BlockCypher chain codes, and any
                // other name queries dash.
                String chain = coin.equals("Bitcoin") ? "btc" : coin.equals("Litecoin") ? "ltc" : coin.equals("Dogecoin") ? "doge" : "dash";
                return world.ask("https://api.blockcypher.com/v1/" + chain + "/main/addrs/" + address + "/balance", null).get("final_balance").getAsString();
        }
    }
}
