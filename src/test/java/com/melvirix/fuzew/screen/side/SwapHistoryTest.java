/*
 * Fills Realm with the proxy's swaps in their just-created form, then opens the swap history
 * screen. It checks the row order, the one-time refresh of pending swaps against the proxy, the
 * amounts shown and the copying of a pay-in address. A second test checks that a swap the proxy
 * cannot find does not stop a manual refresh of another swap.
 */
package com.melvirix.fuzew.screen.side;

import static com.melvirix.fuzew.TestWorld.row;
import static com.melvirix.fuzew.TestWorld.rowTexts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;
import com.melvirix.fuzew.screen.data.SwapHistoryData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class SwapHistoryTest {
    private TestWorld world;

    @Before
    public void world() throws Exception {
        world = new TestWorld("swap-history");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void newestFirstAndAPendingSwapTurnsFinishedWithItsAmounts() throws Exception {
        Activity main = world.configure("Card");
        // The proxy's swaps as createTransaction gave them, oldest first: waiting, nothing paid out yet.
        JsonObject proxy = JsonParser.parseString(new String(Files.readAllBytes(world.data.resolve("changelly.json")))).getAsJsonObject();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            for (JsonElement swap : proxy.getAsJsonArray("swaps")) {
                // Each swap is copied, so the removals below leave the parsed file untouched.
                JsonObject created = swap.getAsJsonObject().deepCopy();
                // Drops the fields that only a finished swap carries, so each row starts as it
                // would right after creation.
                for (String paidOut : new String[]{"totalFee", "networkFee", "moneySent", "rate", "payinHash", "payoutHash"}) created.remove(paidOut);
                created.addProperty("status", "waiting");
                created.addProperty("amountTo", "0");
                // Gson maps the JSON fields by name onto SwapHistoryData, and copyToRealm stores
                // the result.
                r.copyToRealm(new Gson().fromJson(created, SwapHistoryData.class));
            }
        });
        realm.close();

        Activity screen = world.openFromDrawer(main, R.id.nav_swap_history);

        RecyclerView list = screen.findViewById(R.id.swap_history_list);
        // The first row is the newest swap, paid in at the LT4e address.
        assertEquals("LT4eYSQtFMa1om9oBucCeNcmRBDQ8x14xk", rowTexts(list, R.id.exchange_history_payin).get(0));
        // Shown pending swaps are refreshed once: the oldest has finished since, the next one is exchanging.
        realm = Realm.getDefaultInstance();
        // Looked up by id after the screen opened: the refresh has written the finished state back
        // to Realm.
        SwapHistoryData finished = realm.where(SwapHistoryData.class).equalTo("id", "k2p8x4r7w1m9qz").findFirst();
        assertEquals("finished", finished.getStatus());
        assertEquals("0.93115617", finished.getAmountTo());
        assertEquals("18.7156", finished.rate);
        assertEquals("3f2a9c1b7d4e8f60a1b2c3d4e5f60718293a4b5c6d7e8f9a0b1c2d3e4f506172", finished.payinHash);
        assertEquals("exchanging", realm.where(SwapHistoryData.class).equalTo("id", "t7c3n5v9b2h6js").findFirst().getStatus());
        realm.close();
        View row = row(list, R.id.exchange_history_payin, "13Kztm6hUeTuTUph23JM2czaJyVChybKaZ");
        // The received amount shown is the refreshed amountTo followed by the target symbol.
        assertEquals("0.93115617 ETH", ((TextView) row.findViewById(R.id.exchange_history_receive_amount)).getText().toString());
        // This finished swap's row keeps its refresh button hidden.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.exchange_history_refresh).getVisibility());

        // Tapping the pay-in address copies it to the clipboard.
        row.findViewById(R.id.exchange_history_payin).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13Kztm6hUeTuTUph23JM2czaJyVChybKaZ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aSwapTheProxyDoesNotKnowLeavesTheOthersRefreshable() throws Exception {
        Activity main = world.configure("Card");
        JsonObject exchanging = JsonParser.parseString(new String(Files.readAllBytes(world.data.resolve("changelly.json"))))
                .getAsJsonObject().getAsJsonArray("swaps").get(1).getAsJsonObject(); // the proxy has it exchanging
        // Stored as waiting, so the refresh has a newer status to bring in.
        exchanging.addProperty("status", "waiting");
        // The copy keeps every other field, so only the id and the pay-in address tell the two
        // swaps apart.
        JsonObject unknown = exchanging.deepCopy();
        unknown.addProperty("id", "unknown0swap"); // its status request is answered with an error and no result
        unknown.addProperty("payinAddress", "unknown-payin");
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            r.copyToRealm(new Gson().fromJson(unknown, SwapHistoryData.class));
            // copyToRealm answers the managed copy, so setUpdated is written inside the same
            // transaction.
            r.copyToRealm(new Gson().fromJson(exchanging, SwapHistoryData.class)).setUpdated(true); // refreshed once already
        });
        realm.close();

        Activity screen = world.openFromDrawer(main, R.id.nav_swap_history);
        RecyclerView list = screen.findViewById(R.id.swap_history_list);
        // Taps refresh on the exchanging swap's row, found by the pay-in address it kept.
        world.phone.tap(row(list, R.id.exchange_history_payin, "0x92d91e94884dd1d0804ded5940fc950c2f9ac7df")
                .findViewById(R.id.exchange_history_refresh), 5_000);

        realm = Realm.getDefaultInstance();
        // The manual refresh still brings in the proxy's status, although the unknown swap's
        // request failed.
        assertEquals("exchanging", realm.where(SwapHistoryData.class).equalTo("id", "t7c3n5v9b2h6js").findFirst().getStatus());
        realm.close();
    }
}
