package com.melvirix.fuzew;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Sets up the database and holds the card-ready flag: true once a card is connected and its handshake is done.
 */
public class MyApplication extends Application {

    /** The card-ready flag, read and written as a property from Kotlin. */
    public static boolean isEnabled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }

    public static boolean getEnabled() {
        return isEnabled;
    }

    public static void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
