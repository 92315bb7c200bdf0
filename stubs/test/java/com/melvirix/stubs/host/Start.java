package com.melvirix.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.melvirix.blockchain.common.util.ServerRedirect;
import com.melvirix.stubs.card.Card;
import com.melvirix.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Paths;

/**
 * The start (README): plays the system's part only. It starts the stand-ins, then the app from its launcher
 * as a phone does, and shows each screen until the app waits for the user (at most -Dstart.seconds, 60 by
 * default). The phone's Bluetooth is on and a card advertises nearby. -Dphone.rooted=true presents a rooted phone,
 * -Dphone.bluetooth=false a phone with Bluetooth off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private StandInServer server;

    @Before
    public void standIns() throws Exception {
        server = StandInServer.start(0, Paths.get("stubs/server-data"));
        System.setProperty(ServerRedirect.PROPERTY, server.url());
    }

    @After
    public void stop() {
        System.clearProperty(ServerRedirect.PROPERTY);
        server.stop();
    }

    @Test
    public void start() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(!"false".equals(System.getProperty("phone.bluetooth")));
        Card.attach(RuntimeEnvironment.getApplication()).setAdvertising(true);
        Phone phone = new Phone(new File("target/screens"), System.out);
        phone.launch();
        phone.run(Long.getLong("start.seconds", 60) * 1000);
    }
}
