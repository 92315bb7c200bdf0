/*
 * Drives the about and third-party licence screens through the app drawer after a card named Card
 * is configured, then checks the version rows and that tapping the website or a licence link
 * starts a view intent with the expected address. A fresh TestWorld is built before each test and
 * closed after it. Started intents are read back from the application's queue with nextStarted.
 */
package com.melvirix.fuzew.screen.side;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.TestWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The about screen and the third-party licences. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Built anew for every test and closed after it, so no state carries over between tests.
     */
    private TestWorld world;

    @Before
    public void world() throws Exception {
        world = new TestWorld("about");
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void aboutShowsTheCardsVersions() {
        // The drawer item opens the about screen from the main screen that configure answers.
        Activity screen = world.openFromDrawer(world.configure("Card"), R.id.nav_about);

        // The card reports hw 0100, mcu 01010105, ble 010002 and applet 0102.
        assertEquals("1.0", content(screen, R.id.about_hw_version));
        assertEquals("1.1.15", content(screen, R.id.about_mcu_version));
        assertEquals("1.0.2", content(screen, R.id.about_ble_version));
        assertEquals("1.2", content(screen, R.id.about_seic_version));
        screen.findViewById(R.id.about_website).performClick();
        assertEquals("http://" + screen.getString(R.string.website_str), nextStarted().getDataString());
    }

    @Test
    public void licenceRowsOpenTheirLinks() {
        Activity screen = world.openFromDrawer(world.configure("Card"), R.id.nav_third_party);

        ViewGroup rows = screen.findViewById(R.id.third_party_license_layout);
        // The layout holds six licence rows; adding or removing one changes this count and may
        // shift the ZXing row away from index 2.
        assertEquals(6, rows.getChildCount());
        assertEquals(screen.getString(R.string.zxing_license_title), text(rows.getChildAt(2), R.id.item_third_party_title));
        rows.getChildAt(2).findViewById(R.id.item_third_party_url).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(screen.getString(R.string.zxing_license_url), open.getDataString());
    }

    /**
     * Reads the content text of one about row, so each version check needs only the row id.
     */
    private static String content(Activity screen, int row) {
        return text(screen.findViewById(row), R.id.item_about_content);
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric hands back each started intent once and in order, so a second call sees the next
     * one; with none started it answers null, and the caller's getDataString then throws a
     * NullPointerException.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
