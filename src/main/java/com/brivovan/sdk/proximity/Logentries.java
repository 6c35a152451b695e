/*
 * Keeps one lazily created shared instance whose logging methods all do nothing; Logger forwards
 * messages here when forwarding is switched on.
 */
package com.brivovan.sdk.proximity;

import android.content.Context;

/**
 * Stubbed log entries implementation; all logging methods do nothing.
 */
public class Logentries {
    private static Logentries instance = null;

    public static Logentries get() {
        // Returns null until init has run, so init must come before Logger forwarding is enabled.
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new Logentries(context);
        }
    }

    public Logentries(Context context) {
    }

    public void error(String error) {
    }

    public void warn(String warn) {
    }

    public void debug(String info) {
    }

    public void verbose(String info) {
    }
}
