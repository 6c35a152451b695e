/*
 * Checks the state left by application startup: the running Application is the one MainApplication
 * hands out as its context, and NAPlatform is initialized with BRIVOVAN and WIFI scanning enabled
 * and BLUETOOTH scanning off. It also checks that AtlasManager already holds a client while its
 * auth sync flag is still false.
 */
package io.networkd.presentation;

import android.app.Application;

import com.brivovan.sdk.proximity.NAPlatform;
import com.brivovan.sdk.proximity.NAScanType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.networkd.domain.vendor.layer.AtlasManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsPlatformAndMessaging() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getContext());
        assertTrue(NAPlatform.isInitialized(app));
        assertTrue(NAPlatform.get(app).isEnabled(NAScanType.BRIVOVAN));
        assertTrue(NAPlatform.get(app).isEnabled(NAScanType.WIFI));
        // Bluetooth scanning stays disabled at startup.
        assertFalse(NAPlatform.get(app).isEnabled(NAScanType.BLUETOOTH));

        assertNotNull(AtlasManager.getLayerClient());
        assertFalse(AtlasManager.getInstance().isAuthSync());
    }
}
