// Stand-in for Fabric: crash reporting is not rebuilt, so starting its kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Returns nothing, unlike Fabric, which returns its instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
