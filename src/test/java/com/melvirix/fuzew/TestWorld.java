package com.melvirix.fuzew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvirix.blockchain.common.util.ServerRedirect;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.stubs.card.Card;
import com.melvirix.stubs.host.Phone;
import com.melvirix.stubs.server.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import io.realm.Realm;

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

    /** The dialog on screen that says this text (a CustomDialog's content), or null. */
    public static Dialog dialogSaying(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(R.id.custom_dialog_content_small_text);
            if (dialog.isShowing() && content != null && text.equals(content.getText().toString())) return dialog;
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
}
