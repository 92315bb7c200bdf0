/*
 * Runs firmware updates from the firmware notice screen, which is reached by configuring a card,
 * fetching the server's versions and choosing the drawer item. The tests cover the card's MCU
 * image, the BLE chip image, the chip's keys read from a key database file, and the battery checks
 * that stop an update. Outcomes are read from the card stub's state, its commands and versions,
 * and from the VersionInfo row in Realm. The key database file is written at the path
 * CsKeyXmlParser reads and is deleted in a finally block.
 */
package com.melvirix.fuzew.screen.connect.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;
import com.melvirix.fuzew.screen.data.VersionInfo;
import com.melvirix.fuzew.util.BtsServerUtil;
import com.calterex.uenergy.ota.model.CsKeyXmlParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private TestWorld world;

    @Before
    public void world() throws Exception {
        world = new TestWorld("firmware");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void mcuImageGoesGroupByGroupAndTheCardReportsTheNewVersion() {
        Activity notice = notice();
        // The update starts from the notice's OK button; the tap answers the result screen.
        Activity result = world.phone.tap(notice.findViewById(R.id.ok_btn), 60_000);

        assertSucceeded(result);
        assertEquals(4, Collections.frequency(world.card.state().commands, "Mcu_update")); // the 4 KB image
        // The version the card reports and the one the app stored are each checked in their own
        // form.
        assertEquals("01020105", world.card.state().mcuVer);
        assertEquals("1.2.15", stored().getMcuVersion());
    }

    @Test
    public void bleImageGoesByCsrOtaAndTheChipReportsTheNewVersion() {
        // With nothing to do on the MCU side, this test exercises only the BLE path.
        world.card.state().mcuVer = world.card.state().nextMcuVer; // only the chip is behind the server
        Activity notice = notice();
        Activity result = world.phone.tap(notice.findViewById(R.id.ok_btn), 60_000);

        assertSucceeded(result);
        assertEquals("010103", world.card.state().bleVer);
        assertEquals("1.1.3", stored().getBleVersion());
    }

    @Test
    public void bleUpdateTakesTheChipsKeysFromTheUsersKeyDatabaseOrFailsOpenly() throws IOException {
        world.card.state().mcuVer = world.card.state().nextMcuVer;
        // The same four keys, each with ID, OFFSET and LENGTH, go into both databases below, so
        // only the blocks around them change.
        String keys = "<PSKEY NAME=\"PSKEY_BDADDR\" ID=\"1\" OFFSET=\"2\" LENGTH=\"6\"/>"
                + "<PSKEY NAME=\"PSKEY_CRYSTAL_FTRIM\" ID=\"2\" OFFSET=\"8\" LENGTH=\"2\"/>"
                + "<PSKEY NAME=\"PSKEY_IDENTITY_ROOT\" ID=\"17\" OFFSET=\"10\" LENGTH=\"16\"/>"
                + "<PSKEY NAME=\"PSKEY_ENCRYPTION_ROOT\" ID=\"18\" OFFSET=\"26\" LENGTH=\"16\"/>";
        File db = new File(CsKeyXmlParser.CSKEY_XML_FILE);
        // Files.write fails if the parent directory is missing, so it is created first.
        db.getParentFile().mkdirs();
        try {
            // No keys for the chip's build (11): the update ends as failed.
            keyDatabase(db, "<PSKEYS BUILD_ID=\"12\">" + keys + "</PSKEYS>");
            // The chip reports build 11, so a database holding only a build 12 block gives no
            // keys.
            Activity result = world.phone.tap(notice().findViewById(R.id.ok_btn), 60_000);
            assertTrue(result instanceof FirmwareResultActivity);
            assertEquals(result.getString(R.string.update_failed),
                    ((TextView) result.findViewById(R.id.update_result_title)).getText().toString());

            // A block not keyed by its build id and a key short of attributes are passed over.
            keyDatabase(db, "<PSKEYS NAME=\"spare\">" + keys + "</PSKEYS>"
                    + "<PSKEYS BUILD_ID=\"11\"><PSKEY NAME=\"PSKEY_SPARE\" ID=\"40\"/>" + keys + "</PSKEYS>");
            world.phone.tap(result.findViewById(R.id.ok_btn), 10_000);
            // The second OK tap on the result screen answers the notice used for the retry.
            Activity notice = world.phone.tap(result.findViewById(R.id.ok_btn), 10_000);
            // With build 11 keys present, the retry must succeed and the chip must report its new
            // version.
            assertSucceeded(world.phone.tap(notice.findViewById(R.id.ok_btn), 60_000));
            assertEquals("010103", world.card.state().bleVer);
        } finally {
            db.delete();
        }
    }

    @Test
    public void lowCardOrPhoneBatteryStartsNoUpdate() {
        // Worked case: card at 40 gets the card low-battery notice; card at 51 with the phone at
        // 19 gets the phone notice and stays on FirmwareNoticeActivity.
        world.card.state().battery = 40;
        Activity notice = notice();
        world.phone.tap(notice.findViewById(R.id.ok_btn), 10_000);
        // dialogSaying returns null if the notice isn't showing, so dismiss would throw and the
        // test would fail; finding and dismissing it therefore also checks it was shown.
        TestWorld.dialogSaying(notice.getString(R.string.low_battery_message_for_firmware_update)).dismiss();
        world.card.state().battery = 51;
        world.phone.setBattery(19);
        assertTrue(world.phone.tap(notice.findViewById(R.id.ok_btn), 10_000) instanceof FirmwareNoticeActivity);

        assertNotNull(TestWorld.dialogSaying(notice.getString(R.string.low_battery_message_for_phone)));
        // Neither refused attempt may have sent any Mcu_update command to the card.
        assertFalse(world.card.state().commands.contains("Mcu_update"));
    }

    /** The notice opened from the main screen, once the app has the server's newest versions (as each start fetches them). */
    private Activity notice() {
        Activity main = world.configure("Card");
        // A failed fetch turns into an AssertionError; completion needs no action.
        BtsServerUtil.fetchVersions(main, new BtsServerUtil.VersionCallback() {
            @Override
            public void onCompleteGetVersions() {
            }

            @Override
            public void onFailRequest(String message) {
                throw new AssertionError(message);
            }
        });
        // Lets the version fetch finish before the notice screen is opened.
        world.phone.run(5_000);
        return world.openFromDrawer(main, R.id.nav_firmware_update);
    }

    /**
     * Wraps the blocks in a PSKEY_DATABASE root; Files.write truncates, so each call replaces the
     * earlier database.
     */
    private static void keyDatabase(File db, String blocks) throws IOException {
        Files.write(db.toPath(), ("<PSKEY_DATABASE>" + blocks + "</PSKEY_DATABASE>").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Success means a FirmwareResultActivity whose title shows the update_success text.
     */
    private static void assertSucceeded(Activity result) {
        assertTrue(result instanceof FirmwareResultActivity);
        assertEquals(result.getString(R.string.update_success),
                ((TextView) result.findViewById(R.id.update_result_title)).getText().toString());
    }

    private static VersionInfo stored() {
        Realm realm = Realm.getDefaultInstance();
        // copyFromRealm returns a detached copy, so its getters still work after the realm is
        // closed.
        VersionInfo versionInfo = realm.copyFromRealm(realm.where(VersionInfo.class).findFirst());
        realm.close();
        return versionInfo;
    }
}
