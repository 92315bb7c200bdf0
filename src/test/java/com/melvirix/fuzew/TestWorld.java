package com.melvirix.fuzew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.primitives.Bytes;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvirix.blockchain.common.util.ServerRedirect;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.stubs.card.Card;
import com.melvirix.stubs.host.Phone;
import com.melvirix.stubs.server.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.web3j.crypto.ECDSASignature;
import org.web3j.crypto.ECKeyPair;
import org.web3j.utils.Numeric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import io.realm.Realm;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * What the job tests share: the stand-in server on a copy of stubs/server-data, the phone with Bluetooth on, a card
 * advertising nearby, and the steps a new user takes to reach a screen.
 */
public class TestWorld implements AutoCloseable {
    public final Path data;
    public final StandInServer server;
    public final Card card;
    public final Phone phone;

    public TestWorld(String name) throws IOException {
        data = Files.createTempDirectory("server-data");
        try (Stream<Path> files = Files.walk(Paths.get("stubs/server-data"))) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(Paths.get("stubs/server-data").relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = StandInServer.start(0, data);
        System.setProperty(ServerRedirect.PROPERTY, server.url());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        card = Card.attach(RuntimeEnvironment.getApplication());
        card.setAdvertising(true);
        phone = new Phone(new File("target/screens/" + name), System.out);
    }

    @Override
    public void close() {
        System.clearProperty(ServerRedirect.PROPERTY);
        server.stop();
    }

    /** The stored state a user leaves behind after the consent and the guide pages. */
    public void pastGuide() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            BasicInfo basicInfo = r.createObject(BasicInfo.class);
            basicInfo.setCheckedAccessPermission(true);
            basicInfo.setSkipGuide(true);
        });
        realm.close();
    }

    /** From the launcher to the connect screen, then a tap on the first card it lists; answers the next screen. */
    public Activity connectCard() {
        pastGuide();
        phone.launch();
        Activity screen = phone.run(10_000);
        RecyclerView list = screen.findViewById(R.id.turn_on_device_list);
        View row = list.getChildAt(0).findViewById(R.id.item);
        return phone.tap(row, 20_000);
    }

    /** The dialog on screen that says this text (a CustomDialog's content, small or big), or null. */
    public static Dialog dialogSaying(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            for (int id : new int[]{R.id.custom_dialog_content_small_text, R.id.custom_dialog_content_big_text}) {
                TextView content = dialog.findViewById(id);
                if (dialog.isShowing() && content != null && text.equals(content.getText().toString())) return dialog;
            }
        }
        return null;
    }

    /** The first-time setup as a new user goes through it: connect, configure, OK, name the card; answers the main screen. */
    public Activity configure(String cardName) {
        Activity screen = connectCard();
        screen = phone.tap(screen.findViewById(R.id.btn_ok), 10_000);
        ((EditText) screen.findViewById(R.id.edit_card_name_edit)).setText(cardName);
        phone.tap(screen.findViewById(R.id.edit_card_name_btn), 10_000);
        return phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_first_btn), 20_000);
    }

    /** A tap on this item of the main screen's side menu; answers the screen it opens. */
    public Activity openFromDrawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return phone.run(10_000);
    }

    /** The text of this view in each row of the list, top to bottom as shown. */
    public static List<String> rowTexts(RecyclerView list, int id) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        rows.sort(Comparator.comparingInt(View::getTop));
        List<String> texts = new ArrayList<>();
        for (View row : rows) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    /** The row of the list whose view of this id shows the text, scrolled to as a user would. */
    public static View row(RecyclerView list, int id, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            if (list.findViewHolderForAdapterPosition(position) == null) {
                list.scrollToPosition(position);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            }
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            if (((TextView) row.findViewById(id)).getText().toString().equals(text)) return row;
        }
        throw new AssertionError("no row showing " + text);
    }

    /**
     * A payment on a BlockCypher chain ("btc/main") from a test address of ledger.json, as another wallet makes it:
     * txs/new, each digest signed with the address's test key, then the signed transaction to txs/push.
     */
    public void pay(String chain, String from, String to, long value) throws IOException {
        JsonObject keys = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("ledger.json")), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("_test_keys").getAsJsonObject(chain);
        ECKeyPair key = ECKeyPair.create(new BigInteger(keys.get(from).getAsString(), 16));
        byte[] xy = Numeric.toBytesPadded(key.getPublicKey(), 64);
        JsonObject unsigned = ask("https://api.blockcypher.com/v1/" + chain + "/txs/new", "{\"inputs\":[{\"addresses\":[\"" + from
                + "\"]}],\"outputs\":[{\"addresses\":[\"" + to + "\"],\"value\":" + value + "}]}");
        if (!unsigned.has("tx")) throw new IOException("txs/new: " + unsigned);
        JsonArray ins = unsigned.getAsJsonObject("tx").getAsJsonArray("inputs"), outs = unsigned.getAsJsonObject("tx").getAsJsonArray("outputs");
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(new byte[]{1, 0, 0, 0, (byte) ins.size()});
        for (int i = 0; i < ins.size(); i++) {
            byte[] prev = Numeric.hexStringToByteArray(ins.get(i).getAsJsonObject().get("prev_hash").getAsString());
            Bytes.reverse(prev);
            raw.write(prev);
            raw.write(le(ins.get(i).getAsJsonObject().get("output_index").getAsLong(), 4));
            ECDSASignature sig = key.sign(Numeric.hexStringToByteArray(unsigned.getAsJsonArray("tosign").get(i).getAsString())).toCanonicalised();
            byte[] r = sig.r.toByteArray(), s = sig.s.toByteArray();
            raw.write(r.length + s.length + 42);
            raw.write(new byte[]{(byte) (r.length + s.length + 7), 0x30, (byte) (r.length + s.length + 4), 2, (byte) r.length});
            raw.write(r);
            raw.write(new byte[]{2, (byte) s.length});
            raw.write(s);
            raw.write(new byte[]{1, 33, (byte) (2 + (xy[63] & 1))});
            raw.write(xy, 0, 32);
            raw.write(new byte[]{-1, -1, -1, -1});
        }
        raw.write(outs.size());
        for (int i = 0; i < outs.size(); i++) {
            byte[] script = Numeric.hexStringToByteArray(outs.get(i).getAsJsonObject().get("script").getAsString());
            raw.write(le(outs.get(i).getAsJsonObject().get("value").getAsLong(), 8));
            raw.write(script.length);
            raw.write(script);
        }
        raw.write(new byte[4]);
        JsonObject pushed = ask("https://api.blockcypher.com/v1/" + chain + "/txs/push", "{\"tx\":\"" + Numeric.toHexStringNoPrefix(raw.toByteArray()) + "\"}");
        if (!pushed.has("tx")) throw new IOException("txs/push: " + pushed);
    }

    private static byte[] le(long value, int size) {
        return Arrays.copyOf(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array(), size);
    }

    /** The JSON answer of a host the app names (the stand-in server answers it): a GET, or a POST of this body. */
    public JsonObject ask(String url, String body) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (body != null) request.post(RequestBody.create(MediaType.parse("application/json"), body));
        try (Response response = ServerRedirect.client().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
