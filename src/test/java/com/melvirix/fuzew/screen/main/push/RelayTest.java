/*
 * Checks that opening RelayActivity with notification-style extras makes the card sign a transfer
 * that then shows on the ledger, for BTC and for ETH, and that the relay only displays another
 * coin. push starts the activity from the application with those extras and waits up to 60,000 ms,
 * then returns it so that its state text can be read.
 */
package com.melvirix.fuzew.screen.main.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;

import java.math.BigInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RelayTest {
    private TestWorld world;

    @Before
    public void world() throws Exception {
        world = new TestWorld("relay");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void pushesWithBitcoinAndEthereumExtrasAreSignedOnTheCardAndBroadcast() throws Exception {
        world.configure("Card");
        // The amounts in satoshi, as a notification carries them.
        RelayActivity relay = push("btc", "2000000", "1879NgQb1SQM9v4pcU81odijniwmWsYJg7", "1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDM");

        // The 2,000,000 satoshi reach the recipient unchanged, and the state text shows them as
        // 0.02 BTC.
        assertEquals("2000000", world.ask("https://api.blockcypher.com/v1/btc/main/addrs/1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDM/balance", null)
                .get("final_balance").getAsString());
        // The amount in BTC, then the verification code of the card's last signature.
        assertTrue(((TextView) relay.findViewById(R.id.relay_state)).getText().toString().matches("(?s).*amount : 0\\.02\notp : \\d+\n"));

        String to = "0x742d35cc6634c0532925a3b844bc454e4438f44e";
        String balance = "https://api.etherscan.io/api?module=account&action=balance&address=" + to;
        // The ETH amount is also read on the satoshi scale: 1,000,000 / 10^8 = 0.01 ETH, which
        // adds 10^16 wei to the balance taken before.
        BigInteger before = world.ask(balance, null).get("result").getAsBigInteger();
        push("eth", "1000000", "0xe17r1O7jPp3PT169c104j285130513165l84006e", to);
        assertEquals(before.add(BigInteger.TEN.pow(16)), world.ask(balance, null).get("result").getAsBigInteger());

        // A coin the relay does not handle is shown and left alone.
        relay = push("xrp", "1000000", "rwy35GTosMn4GLE7EAL72ZYoZ1vmTUJiRJ", "rDDDERYyvgGQ52WjZZ9W5mJwRD3UzyRMFv");
        // For the unhandled coin, coinType stays null in the state text.
        assertTrue(((TextView) relay.findViewById(R.id.relay_state)).getText().toString().contains("coinType : null\nfrom : rwy35G"));
    }

    /** A tap on a push notification with these extras; answers the relay screen once it is done. */
    private RelayActivity push(String coin, String amount, String from, String to) {
        Application app = RuntimeEnvironment.getApplication();
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
        // context.
        app.startActivity(new Intent(app, RelayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("coin_type", coin).putExtra("amount", amount).putExtra("account_from", from).putExtra("account_to", to));
        return (RelayActivity) world.phone.run(60_000);
    }
}
