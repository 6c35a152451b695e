/*
 * Exposes a crash check that takes an activity, but its body is empty, so calling it has no
 * effect.
 */
package io.networkd.presentation.utils;

import android.app.Activity;

public class CrashReport {

    public static void checkForCrashes(final Activity activity) {
    }
}
