/*
 * Sends install-referrer broadcasts to the app under Robolectric and checks what the receiver
 * kept: the campaign values in a shared-preferences file, the content value in
 * ReferralReceiver.guid, and a false sent flag.
 */
package com.appnext.tracking;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferralTrackingTest {

    @Test
    public void installReferrerIsStoredAndTracked() {
        Application app = RuntimeEnvironment.getApplication();
        // The extra is percent-encoded; decoded, it reads
        // utm_source=ads&utm_campaign=spring&utm_content=click-42.
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dads%26utm_campaign%3Dspring%26utm_content%3Dclick-42");
        app.sendBroadcast(referral);
        // Broadcasts are delivered on the main looper, so it is idled before any result is read.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = app.getSharedPreferences("appnext", 0);
        assertEquals("ads", prefs.getString("utm_source", null));
        assertEquals("spring", prefs.getString("utm_campaign", null));
        assertEquals("click-42", ReferralReceiver.guid);
        // The default of true makes this pass only if false was actually stored.
        assertFalse(prefs.getBoolean("appnextSent", true));

        // A parameter with an empty value or without '=' leaves the others readable
        app.sendBroadcast(referral.putExtra("referrer", "utm_source%3Dmail%26utm_term%3D%26promo%26utm_content%3Dclick-43"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mail", prefs.getString("utm_source", null));
        assertEquals("click-43", ReferralReceiver.guid);
    }
}
