/*
 * Runs the app's start-up fetches (exchange rates, tokens, versions and the push relay) against a
 * StandInServer, reached by setting the ServerRedirect property. Before each test, Realm gets a
 * BasicInfo row and three currencies with their exchange rows. The fetches report through
 * callbacks, and await spins the main looper until a callback has put its value into an
 * AtomicReference. After each test the property is cleared and the server stopped.
 */
package com.melvirix.fuzew.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.blockchain.common.util.ServerRedirect;
import com.melvirix.fuzew.http.FuzewApiClient;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.ExChangeData;
import com.melvirix.fuzew.screen.data.NewVersionInfo;
import com.melvirix.fuzew.screen.data.TokenData;
import com.melvirix.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import io.realm.Realm;
import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The start-up syncs against the stand-in of the app's own services, through the server setting. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
    /**
     * Robolectric's application, the context every fetch is given.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Serves the files under stubs/server-data; its url becomes the redirect target on the
        // next line.
        server = StandInServer.start(0, Paths.get("stubs/server-data"));
        // Must be set before any request is built, so that the clients go to this server.
        System.setProperty(ServerRedirect.PROPERTY, server.url());
        // The first currencies and their exchange rows, as ConfigurationActivity stores them.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            r.createObject(BasicInfo.class);
            // The price checks below read ids 0, 1 and 2, so these rows fix which coin each id
            // stands for.
            r.createObject(CurrencyData.class, 0).initOffline(CoinType.Erc20.getIndex(), true, 0, 18);
            r.createObject(CurrencyData.class, 1).initOffline(CoinType.BitCoin.getIndex(), true, 1, 8);
            CurrencyData eth = r.createObject(CurrencyData.class, 2);
            eth.initOffline(CoinType.Ethereum.getIndex(), true, 2, 18);
            // Only Ethereum gets this value, a hex string of 130 characters: "02", then 32 bytes
            // of 11 and 32 bytes of 22.
            eth.setPublicAndChain("02" + "11".repeat(32) + "22".repeat(32));
        });
        realm.close();
        // Creates the ExChangeData rows that the rate fetch fills; price() needs them, since
        // findFirst answers null for a missing row.
        ExchangeRateSync.addMissingExchanges();
    }

    @After
    public void stopServer() {
        // Cleared so that later tests do not send requests to a stopped server.
        System.clearProperty(ServerRedirect.PROPERTY);
        server.stop();
    }

    @Test
    public void exchangeRatesAreStoredFromThePriceTable() {
        AtomicReference<JsonObject> answer = new AtomicReference<>();
        ExchangeRateSync.fetchExchangeRates(context, new ExchangeRateSync.ExchangeRateCallback() {
            public void onComplete(JsonObject response) { answer.set(response); }
            // A failure sets an empty object, so await ends at once and the price checks report
            // what is missing.
            public void onFail() { answer.set(new JsonObject()); }
        });
        await(answer);

        // Prices are stored exactly as they stand in the table, so the comparison delta is 0.
        assertEquals(43250.5, price(1, "USD"), 0);
        assertEquals(3068000, price(2, "KRW"), 0);
        // A coin missing from the table keeps its row, with price 0.
        assertEquals(0, price(0, "USD"), 0);  // FXT is not in the price table
    }

    @Test
    public void tokensAreStoredFromTheTokenTableAfterSigningIn() {
        AtomicReference<String> result = new AtomicReference<>();
        BtsServerUtil.fetchTokens(context, new BtsServerUtil.TokenCallback() {
            // Both callbacks set a non-null string, so await ends either way, and a failure's
            // message becomes the assertion's actual value.
            public void onCompleteGetTokens() { result.set("ok"); }
            public void onFailRequest(String message) { result.set(message); }
        });
        assertEquals("ok", await(result));

        Realm realm = Realm.getDefaultInstance();
        // The server's token table holds four tokens.
        assertEquals(4, realm.where(TokenData.class).findAll().size());
        TokenData usdt = realm.where(TokenData.class).equalTo("symbol", "USDT").findFirst();
        assertEquals("0xdac17f958d2ee523a2206206994597c13d831ec7", usdt.getContractAddress());
        // A non-empty token stored on BasicInfo shows that the sign-in step ran.
        assertTrue(realm.where(BasicInfo.class).findFirst().getBtsToken().length() > 0);
        realm.close();
    }

    @Test
    public void versionAnswerFollowsTheVersionsSentAndNamesTheAppsHost() {
        // The card's version reply as the handshake stores it: MCU 1.2.15 (newest), BLE 1.0.2 (older).
        VersionChecker.saveVersionInfo("{\"hw_ver\":\"0100\",\"mcu_ver\":\"01020105\",\"ble_ver\":\"010002\","
                + "\"se_applet_ver\":\"0103\",\"cplc\":\"9F7F\",\"model_name\":\"46757a6557\",\"serial_num\":\"1\"}");
        AtomicReference<String> result = new AtomicReference<>();
        BtsServerUtil.fetchVersions(context, new BtsServerUtil.VersionCallback() {
            public void onCompleteGetVersions() { result.set("ok"); }
            public void onFailRequest(String message) { result.set(message); }
        });
        assertEquals("ok", await(result));

        Realm realm = Realm.getDefaultInstance();
        NewVersionInfo info = realm.where(NewVersionInfo.class).findFirst();
        // The MCU is already at the newest version, so the answer is the word none with no URL.
        assertEquals("none", info.getNewMcuVersion());
        assertNull(info.getNewMcuUrl());
        // The older BLE version is offered 1.1.3.
        assertEquals("1.1.3", info.getNewBleVersion());
        // The stand-in names the files on the host the request named.
        assertEquals("https://api.wallet.example/fuzew_ble_1.1.3.img", info.getNewBleUrl());
        realm.close();
    }

    @Test
    public void pushRelayWithNoUrlGivenIsAskedOverHttps() {
        AtomicReference<HttpUrl> asked = new AtomicReference<>();
        // The empty first argument is the case where no relay URL is given.
        new FuzewApiClient(context).sendPushInformation("", "phone-1", "session-1", "https://fcm.example/1", new Callback<JsonObject>() {
            // Both paths record the requested URL, so the scheme is checked whether or not the
            // call succeeded.
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) { asked.set(call.request().url()); }
            public void onFailure(Call<JsonObject> call, Throwable t) { asked.set(call.request().url()); }
        });
        assertTrue(await(asked).isHttps());
    }

    /**
     * Reads the price for one currency id and country symbol; a missing row makes it throw a
     * NullPointerException.
     */
    private static double price(int ccId, String country) {
        Realm realm = Realm.getDefaultInstance();
        double price = realm.where(ExChangeData.class).equalTo("ccId", ccId).equalTo("countrySymbol", country).findFirst().getPrice();
        realm.close();
        return price;
    }

    /** Runs the main looper until the HTTP callback has set the value (at most 20 s). */
    public static <T> T await(AtomicReference<T> value) {
        // Sets a wall-clock deadline 20 000 ms from now.
        long end = System.currentTimeMillis() + 20_000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            // Idling the main looper runs the callbacks posted to it, which is where Retrofit
            // delivers its answers on Android.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short sleep lets the network threads make progress between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        // A callback that never fires, or one that sets null, fails the test here.
        assertTrue("no answer in time", value.get() != null);
        return value.get();
    }
}
