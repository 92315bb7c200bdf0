package com.melvirix.fuzew.screen.main.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;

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
    public void pushWithBitcoinExtrasIsSignedOnTheCardAndBroadcast() throws Exception {
        world.configure("Card");
        Application app = RuntimeEnvironment.getApplication();
        // A tap on the notification: its extras, the amount in satoshi.
        app.startActivity(new Intent(app, RelayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("coin_type", "btc").putExtra("amount", "2000000")
                .putExtra("account_from", "1879NgQb1SQM9v4pcU81odijniwmWsYJg7")
                .putExtra("account_to", "1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDM"));

        RelayActivity relay = (RelayActivity) world.phone.run(60_000);

        assertEquals("2000000", world.ask("https://api.blockcypher.com/v1/btc/main/addrs/1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDM/balance", null)
                .get("final_balance").getAsString());
        // The amount in BTC, then the verification code of the card's last signature.
        assertTrue(((TextView) relay.findViewById(R.id.relay_state)).getText().toString().matches("(?s).*amount : 0\\.02\notp : \\d+\n"));
    }
}
