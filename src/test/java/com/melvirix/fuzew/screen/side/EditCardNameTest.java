/*
 * Renames the card from the drawer's edit screen and checks the name on world.card and in the
 * stored VersionInfo, both when the card accepts the new name and when it refuses it.
 */
package com.melvirix.fuzew.screen.side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;
import com.melvirix.fuzew.screen.data.VersionInfo;
import com.melvirix.fuzew.screen.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class EditCardNameTest {
    private TestWorld world;

    @Before
    public void world() throws Exception {
        world = new TestWorld("edit-card-name");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void renamedCardReportsItsNewNameCutTo15Characters() {
        Activity screen = world.openFromDrawer(world.configure("Card"), R.id.nav_edit_card_name);
        ((EditText) screen.findViewById(R.id.edit_card_name_edit)).setText("My travel wallet 2");
        world.phone.tap(screen.findViewById(R.id.edit_card_name_btn), 10_000);

        // The 18 characters typed are cut to the first 15, so "My travel wallet 2" becomes "My
        // travel walle".
        assertEquals("My travel walle", world.card.state().name);
        assertEquals("My travel walle", storedName());
        // The app goes back to the main screen only after the success dialog's first button is
        // tapped.
        Activity main = world.phone.tap(TestWorld.dialogSaying(screen.getString(R.string.edit_device_name_success_msg))
                .findViewById(R.id.custom_dialog_first_btn), 10_000);
        assertTrue(main instanceof MainActivity);
    }

    @Test
    public void cardRefusingTheNameShowsTheFailureAndKeepsTheOldName() {
        Activity screen = world.openFromDrawer(world.configure("Card"), R.id.nav_edit_card_name);
        // The card fails its next rename command, so the following tap meets the refusal.
        world.card.failNext("PutDeviceName");
        ((EditText) screen.findViewById(R.id.edit_card_name_edit)).setText("Other");
        world.phone.tap(screen.findViewById(R.id.edit_card_name_btn), 10_000);

        assertNotNull(TestWorld.dialogSaying(screen.getString(R.string.error_2003)));
        // After the refusal, neither the card nor the app keeps "Other".
        assertEquals("Card", world.card.state().name);
        assertEquals("Card", storedName());
    }

    /**
     * Reads the device name from the first VersionInfo row; if there is no row, findFirst answers
     * null and the call throws.
     */
    private static String storedName() {
        Realm realm = Realm.getDefaultInstance();
        String name = realm.where(VersionInfo.class).findFirst().getDeviceName();
        realm.close();
        return name;
    }
}
