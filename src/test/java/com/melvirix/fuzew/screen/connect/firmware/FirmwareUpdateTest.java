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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Activity result = world.phone.tap(notice.findViewById(R.id.ok_btn), 60_000);

        assertSucceeded(result);
        assertEquals(4, Collections.frequency(world.card.state().commands, "Mcu_update")); // the 4 KB image
        assertEquals("01020105", world.card.state().mcuVer);
        assertEquals("1.2.15", stored().getMcuVersion());
    }

    @Test
    public void bleImageGoesByCsrOtaAndTheChipReportsTheNewVersion() {
        world.card.state().mcuVer = world.card.state().nextMcuVer; // only the chip is behind the server
        Activity notice = notice();
        Activity result = world.phone.tap(notice.findViewById(R.id.ok_btn), 60_000);

        assertSucceeded(result);
        assertEquals("010103", world.card.state().bleVer);
        assertEquals("1.1.3", stored().getBleVersion());
    }

    @Test
    public void lowCardOrPhoneBatteryStartsNoUpdate() {
        world.card.state().battery = 40;
        Activity notice = notice();
        world.phone.tap(notice.findViewById(R.id.ok_btn), 10_000);
        TestWorld.dialogSaying(notice.getString(R.string.low_battery_message_for_firmware_update)).dismiss();
        world.card.state().battery = 51;
        world.phone.setBattery(19);
        assertTrue(world.phone.tap(notice.findViewById(R.id.ok_btn), 10_000) instanceof FirmwareNoticeActivity);

        assertNotNull(TestWorld.dialogSaying(notice.getString(R.string.low_battery_message_for_phone)));
        assertFalse(world.card.state().commands.contains("Mcu_update"));
    }

    /** The notice opened from the main screen, once the app has the server's newest versions (as each start fetches them). */
    private Activity notice() {
        Activity main = world.configure("Card");
        BtsServerUtil.fetchVersions(main, new BtsServerUtil.VersionCallback() {
            @Override
            public void onCompleteGetVersions() {
            }

            @Override
            public void onFailRequest(String message) {
                throw new AssertionError(message);
            }
        });
        world.phone.run(5_000);
        return world.openFromDrawer(main, R.id.nav_firmware_update);
    }

    private static void assertSucceeded(Activity result) {
        assertTrue(result instanceof FirmwareResultActivity);
        assertEquals(result.getString(R.string.update_success),
                ((TextView) result.findViewById(R.id.update_result_title)).getText().toString());
    }

    private static VersionInfo stored() {
        Realm realm = Realm.getDefaultInstance();
        VersionInfo versionInfo = realm.copyFromRealm(realm.where(VersionInfo.class).findFirst());
        realm.close();
        return versionInfo;
    }
}
