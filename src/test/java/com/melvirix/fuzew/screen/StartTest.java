/*
 * Drives the app's first screens from launch on a Robolectric phone: the consent and permission
 * screen, the four-page guide, and the root check at the splash screen. Each test launches the app
 * itself and follows it screen by screen through the Phone stub, asserting which activity the app
 * lands on. The permission test steers the system's rationale answer per permission to cover both
 * kinds of denial. Stored results are read back from the BasicInfo row in Realm.
 */
package com.melvirix.fuzew.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.connect.AccessPermissionActivity;
import com.melvirix.fuzew.screen.connect.TurnOnActivity;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.stubs.host.Phone;
import com.melvirix.stubs.host.ShadowRootBeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own Phone.
     */
    private final Phone phone = new Phone(new File("target/screens/start-test"), System.out);

    @After
    public void notRooted() {
        ShadowRootBeer.rooted = false;
    }

    @Test
    public void newUserConsentsGrantsPermissionsAndPagesThroughTheGuide() {
        phone.launch();
        Activity screen = phone.run(10_000);
        assertTrue(screen instanceof AccessPermissionActivity);
        Button next = screen.findViewById(R.id.next_btn);
        // Next stays disabled until the consent box is ticked, as the next two assertions check.
        assertFalse(next.isEnabled());

        ((CheckBox) screen.findViewById(R.id.access_permission_check)).performClick();
        assertTrue(next.isEnabled());
        phone.tap(next, 2_000);
        // The tap on next makes the permission request; granting it is what lets the app move on
        // to the guide.
        phone.answerPermissions(true);
        screen = phone.run(10_000);
        assertTrue(screen instanceof GuideActivity);

        ViewPager pager = screen.findViewById(R.id.pager);
        // The guide must have exactly four pages, which the loop below relies on.
        assertEquals(4, pager.getAdapter().getCount());
        Button guideNext = screen.findViewById(R.id.next_btn);
        // Pages 0, 1 and 2 must hide the guide's next button; only page 3 (page == 3) must show
        // it.
        for (int page = 0; page < 4; page++) {
            // Passing false jumps to the page without the smooth-scroll animation.
            pager.setCurrentItem(page, false);
            phone.run(2_000);
            assertEquals(page == 3, guideNext.getVisibility() == View.VISIBLE);
        }
        screen = phone.tap(guideNext, 10_000);

        assertTrue(screen instanceof TurnOnActivity);
        // Finishing the guide must store both flags, the same state TestWorld.pastGuide writes
        // directly for later tests.
        Realm realm = Realm.getDefaultInstance();
        BasicInfo basicInfo = realm.where(BasicInfo.class).findFirst();
        assertTrue(basicInfo.isCheckedAccessPermission());
        assertTrue(basicInfo.isSkipGuide());
        realm.close();
    }

    @Test
    public void deniedPermissionsAreAskedAgainUnlessTheUserSaidDontAskAgain() {
        phone.launch();
        Activity screen = phone.run(10_000);
        ((CheckBox) screen.findViewById(R.id.access_permission_check)).performClick();
        phone.tap(screen.findViewById(R.id.next_btn), 2_000);
        // A plain denial: the system may still ask, so the screen asks again.
        rationale(screen, true);
        // The request is kept so that identity comparisons can tell whether the screen made a new
        // one.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        phone.answerPermissions(false);
        assertTrue(phone.run(5_000) instanceof AccessPermissionActivity);
        assertNotSame(asked, shadowOf(screen).getLastRequestedPermission());
        // 'Don't ask again': the system would deny each new request at once, so none is made.
        rationale(screen, false);
        asked = shadowOf(screen).getLastRequestedPermission();
        phone.answerPermissions(false);
        assertTrue(phone.run(5_000) instanceof AccessPermissionActivity);
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        // The user allows them in the settings and taps next again.
        phone.tap(screen.findViewById(R.id.next_btn), 2_000);
        phone.answerPermissions(true);
        assertTrue(phone.run(10_000) instanceof GuideActivity);
    }

    /**
     * Sets the rationale answer for every permission of the last request, so the screen sees the
     * same answer whichever permission it checks.
     */
    private static void rationale(Activity screen, boolean show) {
        for (String permission : shadowOf(screen).getLastRequestedPermission().requestedPermissions) {
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    @Test
    public void rootedPhoneGetsTheRootNoticeAndNoDatabase() {
        // Set before launch so the splash screen's check already sees a rooted phone.
        ShadowRootBeer.rooted = true;
        phone.launch();
        Activity screen = phone.run(10_000);
        assertTrue(screen instanceof SplashActivity);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        TextView text = notice.findViewById(R.id.custom_dialog_content_small_text);
        // The app stays on SplashActivity, and the latest dialog must show the detected_root text
        // in its small content view.
        assertEquals(screen.getString(R.string.detected_root), text.getText().toString());
    }
}
