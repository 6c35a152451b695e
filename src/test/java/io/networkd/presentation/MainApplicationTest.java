package io.networkd.presentation;

import android.app.Application;

import com.brivovan.sdk.proximity.NAPlatform;
import com.brivovan.sdk.proximity.NAScanType;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.networkd.Backend;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.models.User;
import io.networkd.domain.vendor.layer.AtlasManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsPlatformStorageMessagingAndPush() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getContext());
        assertTrue(NAPlatform.isInitialized(app));
        assertTrue(NAPlatform.get(app).isEnabled(NAScanType.BRIVOVAN));
        assertTrue(NAPlatform.get(app).isEnabled(NAScanType.WIFI));
        assertFalse(NAPlatform.get(app).isEnabled(NAScanType.BLUETOOTH));

        Backend.start();
        User user = Ui.signUp("Ann", "Lee");
        BaseInteractor<Object> storage = new BaseInteractor<>(null);
        assertEquals("Ann", storage.getUser().getFirstName());
        assertTrue(storage.isFirstTimeSignIn(user.getId()));
        storage.setFirstTimeSignIn(user.getId());
        assertFalse(storage.isFirstTimeSignIn(user.getId()));

        assertNotNull(AtlasManager.getLayerClient());
        assertFalse(AtlasManager.getInstance().isAuthSync());
        assertTrue(OneSignal.deliverNotification(new JSONObject()));
    }
}
