/*
 * Checks, under Robolectric, how Version parses and orders dotted version strings and which inputs
 * it refuses. It also checks that VersionChecker reports NOT_READY after a freshly constructed
 * NewVersionInfo is saved.
 */
package com.melvirix.fuzew.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.melvirix.fuzew.screen.data.NewVersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @Test
    public void comparesPartsAsNumbersAndPadsMissingPartsWithZero() {
        // Parts compare as numbers, not text: 10 is greater than 9, so 1.10 comes after 1.9.
        assertEquals(1, new Version("1.10").compareTo(new Version("1.9")));
        assertEquals(-1, new Version("1.1.14").compareTo(new Version("1.1.15")));
        // A missing third part counts as 0, so 1.2 and 1.2.0 are equal both in order and by
        // equals.
        assertEquals(0, new Version("1.2").compareTo(new Version("1.2.0")));
        assertEquals(new Version("1.2"), new Version("1.2.0"));
        // Any version compares above null.
        assertEquals(1, new Version("0.0.1").compareVersions(null));
    }

    @Test
    public void rejectsMalformedVersions() {
        assertThrows(IllegalArgumentException.class, () -> new Version(null));
        assertThrows(IllegalArgumentException.class, () -> new Version(""));
        // An empty part between dots is refused, and so is a part holding a letter.
        assertThrows(IllegalArgumentException.class, () -> new Version("1..2"));
        assertThrows(IllegalArgumentException.class, () -> new Version("1.2a"));
    }

    @Test
    public void updateStatusWaitsForTheCardsVersions() {
        VersionChecker.saveNewVersionInfo(new NewVersionInfo());
        assertEquals(VersionChecker.UpdateStatus.NOT_READY, VersionChecker.getUpdateStatus());
    }
}
