/*
 * Checks the tabs screen: four tabs with news first and the profile at index 3, a one-time
 * location prompt, and a push notification that opens a profile. setUp starts the backend only, so
 * each test signs up its own users. The last signed-up user, Ann, is the one whose screens are
 * checked. The location and push flows are driven by hand through the permission result and a
 * delivered notification.
 */
package io.networkd.presentation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.domain.models.User;
import io.networkd.domain.singletons.PersonSingleton;
import io.networkd.presentation.activities.FullUserProfileActivity;
import io.networkd.presentation.activities.TabsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void showsFourTabsAndSwitchesPages() {
        Backend.signUp("Ann", "Lee");
        TabsActivity activity = Ui.tabs();
        TabLayout tabs = Ui.find(activity, R.id.tab_layout);
        ViewPager pager = Ui.find(activity, R.id.pager);
        assertEquals(4, tabs.getTabCount());
        // The news list is already in the pager before any tab is selected.
        assertNotNull(pager.findViewById(R.id.news_listview));

        Ui.selectTab(tabs, 3);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, tabs.getSelectedTabPosition());
        // The profile page shows the signed-up first name.
        assertEquals("Ann", ((TextView) Ui.find(pager, R.id.activity_your_profile_first_name)).getText().toString());
    }

    @Test
    public void firstSignInAsksForLocationOnce() {
        Backend.signUp("Ann", "Lee");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and network providers off, the tagged location dialog appears on
        // launch.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        TabsActivity activity = Ui.tabs();

        Ui.tap(Ui.find(Ui.dialog(activity, "fragment_edit_name").getWindow().getDecorView(), R.id.go_to_gps_settings));
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The test pins request code 99 for the permission request and 98 for the settings screen
        // below.
        assertEquals(99, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric does not call back on its own, so the permission is granted first and the
        // result is delivered by hand. Only then does the settings screen start.
        activity.onRequestPermissionsResult(99, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(98, settings.requestCode);

        TabsActivity again = Ui.tabs();
        // A second launch, with the providers still off, shows no dialog, so the prompt is asked
        // only once.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
    }

    @Test
    public void pushNotificationShowsTopSnackbarThatOpensTheProfile() throws Exception {
        User bob = Backend.signUp("Bob", "Stone");
        Backend.signUp("Ann", "Lee");
        TabsActivity activity = Ui.tabs();
        // The body text goes to the snackbar, and additionalData.other_user_id names the profile
        // to open.
        JSONObject push = new JSONObject().put("payload", new JSONObject().put("body", "Bob wants to chat")
                .put("additionalData", new JSONObject().put("other_user_id", bob.getId())));

        assertTrue(OneSignal.deliverNotification(push));
        final View content = activity.findViewById(android.R.id.content);
        Backend.waitFor(() -> content.findViewById(R.id.snackbar_text) != null);
        TextView text = content.findViewById(R.id.snackbar_text);
        assertEquals("Bob wants to chat", text.getText().toString());

        ((View) text.getParent()).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullUserProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bob.getId(), PersonSingleton.getInstance().getPerson().getId());
    }
}
