package com.melvirix.stubs.host;

import com.scottyab.rootbeer.RootBeer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's root state: RootBeer would probe this host machine (its su binary), not a phone.
 * The phone reports the state a run gives it (not rooted unless a run says otherwise).
 */
@Implements(RootBeer.class)
public class ShadowRootBeer {
    public static boolean rooted = Boolean.getBoolean("phone.rooted");

    @Implementation
    protected boolean isRooted() {
        return rooted;
    }
}
