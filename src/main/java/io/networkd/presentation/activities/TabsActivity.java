package io.networkd.presentation.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ResultReceiver;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.networkd.R;
import io.networkd.background.receivers.OnStartReceiver;
import io.networkd.background.services.ProximityService;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.models.User;
import io.networkd.domain.vendor.layer.AtlasManager;
import io.networkd.presentation.activities.adapters.TabsPagerAdapter;
import io.networkd.presentation.fragments.ConnectionsFragment;
import io.networkd.presentation.fragments.LocationRequestFragment;
import io.networkd.presentation.fragments.TabFragment;
import io.networkd.presentation.fragments.TabPage;
import io.networkd.presentation.listeners.ConnectionView;
import io.networkd.presentation.listeners.ConversationView;
import io.networkd.presentation.listeners.NewsView;
import io.networkd.presentation.listeners.SnackbarView;
import io.networkd.presentation.listeners.TabActivityView;
import io.networkd.presentation.listeners.TabFragmentView;
import io.networkd.presentation.presenters.BasePresenter;
import io.networkd.presentation.utils.LocationUtils;

/**
 * Hosts the tab pager and passes Atlas callbacks and ProximityService results on to the tab
 * fragments. Tab positions follow TabPage.values() order: index 1 is connections and index 2 is
 * conversations.
 */
public class TabsActivity extends BaseActivity<User>
        implements TabFragmentView<User>, SnackbarView,
        TabActivityView, AtlasManager.Callback, LocationRequestFragment.Listener,
        LocationUtils.LocationUtilsListener {

    //region Attributes
    @BindView(R.id.main_layout)
    RelativeLayout mainLayout;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    private ViewPager viewPager;

    BaseInteractor interactor;
    private User user;

    private NewsView newsView;
    private ConnectionView connectionView;
    private ConversationView conversationView;

    CustomResultReceiverConnections resultReceiverConnections;
    CustomResultReceiverConversations resultReceiverConversations;
    private TabLayout.Tab selectedTab;

    private final int ACCESS_FINE_LOCATION_REQUEST_PERMISSION = 1;

    //endregion

    //region Override

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        ButterKnife.bind(this);
        // The interactor has to exist before the user is read, and the user must be loaded before
        // checkFirstSignIn, which reads user.getId().
        interactor = new BaseInteractor(new BasePresenter(this));
        user = interactor.getUser();
        checkFirstSignIn();
        setTabs();
        // With a null handler, results are delivered on whichever thread sends them rather than
        // posted to the main thread.
        resultReceiverConversations = new CustomResultReceiverConversations(null);
        AtlasManager.getInstance().registerSyncListener("TabsActivity", this);
        AtlasManager.getInstance().registerNewMessageListener(this);
        AtlasManager.getInstance().registerNewConversationListener(this);
    }

    @Override
    public void onSuccessAtlasOperation(int operation, String data) {
        // The unread count on tab 2 is refreshed for every Atlas operation, including operations
        // that neither case below handles.
        int newMessagesCount = interactor.getAtlasHandler().countUnreadMessages();
        updateTabCounter(newMessagesCount, 2);
        switch (operation) {
            case AtlasManager.NEW_MESSAGE:
                updateLastMessage(data);
                break;
            case AtlasManager.NEW_CONVERSATION:
                insertConversation(data);
                break;
        }
    }

    @Override
    public ResultReceiver getConversationsResultReceiver() {
        return resultReceiverConversations;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a new connections receiver is made and the start intent is sent
        // again each time the activity becomes visible.
        startProximityServie();
    }

    //endregion

    //region LifeCycle

    @Override
    public void onResume() {
        super.onResume();
        if (interactor.isLayerAuthenticated()) {
            int newMessagesCount = interactor.getAtlasHandler().countUnreadMessages();
            updateTabCounter(newMessagesCount, 2);
        } else {
            interactor.authenticateLayer(user, new AtlasManager.Callback() {
                @Override
                public void onSuccessAtlasOperation(int operation, String data) {

                }

                @Override
                public void onError(String errorMessage) {
                    showCenteredToast(errorMessage);
                }
            });
        }
    }

    //endregion

    @Override
    public void showProgressDialog() {
        super.showProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    //region Setup stuff

    private void startProximityServie() {
        //Enable OnStartReceiver
        ComponentName receiver = new ComponentName(this, OnStartReceiver.class);
        PackageManager pm = this.getPackageManager();
        // Enables OnStartReceiver at runtime. DONT_KILL_APP keeps the current process alive while
        // the component state changes.
        pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        //Start ProximityService
        resultReceiverConnections = new CustomResultReceiverConnections(null);
        Intent intent = new Intent(this, ProximityService.class);
        intent.putExtra("receiver", resultReceiverConnections);
        intent.putExtra("PROXIMITY_SERVICE.stopkey", "start");
        startService(intent);
    }

    private void setTabs() {
        for (TabPage tabPage : TabPage.values()) {
            addTab(tabLayout, tabPage);
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The page count comes from the tabs just added, so pages and tabs share the TabPage
        // order.
        final TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Lets swiping the pager move the tab selection, which then reaches onTabSelected below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            TabLayout.Tab prevTab;
            int prevPos;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab;
                int pos = tab.getPosition();
                viewPager.setCurrentItem(pos);
                // Every page the adapter returns must be a TabFragment, or this cast throws.
                Fragment tabFragment = ((TabsPagerAdapter) viewPager.getAdapter()).getItem(pos);
                ((TabFragment) tabFragment).onSelected();
                // Relies on the tab position matching the TabPage ordinal.
                updateTabView(tab, TabPage.values()[pos].getActiveDrawable());

                // Leaving for tab 2 or later resets the news view. Tab 3 also resets connections,
                // and any tab other than 1 clears the connections search.
                if (pos >= 2 && newsView != null)
                    newsView.reset();

                if (pos == 3 && connectionView != null)
                    connectionView.reset();

                if (pos != 1 && connectionView != null)
                    connectionView.resetSearch();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int pos = tab.getPosition();

                updateTabView(tab, TabPage.values()[pos].getDrawable());

                prevTab = tab;
                prevPos = pos;
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Tab 0 may already be selected from the first addTab. In that case select() only reaches
        // the empty onTabReselected, so the field and active icon are set here directly.
        viewPager.setCurrentItem(0);
        selectedTab = tabLayout.getTabAt(0);
        selectedTab.select();
        updateTabView(selectedTab, TabPage.values()[0].getActiveDrawable());
    }

    private void updateTabView(TabLayout.Tab tab, int drawable) {
        // Tabs without a custom view keep their icon unchanged.
        View tabView = tab.getCustomView();
        if (tabView != null) {
            ImageView icon = (ImageView) tabView.findViewById(R.id.icon);
            icon.setBackgroundResource(drawable);
        }
    }

    @Override
    public void updateTabCounter(int count, int pos) {
        TabLayout.Tab tab = tabLayout.getTabAt(pos);

        // Positions outside the tab range give no tab, so the call does nothing.
        if (tab == null)
            return;

        View tabView = tab.getCustomView();

        if (tabView != null) {
            TextView tabCounter = (TextView) tabView.findViewById(R.id.tab_counter);
            // A zero count hides the badge. Above 99 the text is capped, so 150 shows "99+" and 42
            // shows "42".
            if (count == 0) {
                tabCounter.setVisibility(View.GONE);
            } else {
                String counterText = String.valueOf(count);
                if (count > 99)
                    counterText = "99+";

                tabCounter.setText(counterText);
                tabCounter.setVisibility(View.VISIBLE);
            }

        }
    }

    private void addTab(TabLayout tabLayout, TabPage tabPage) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(getCustomViewForTab(tabLayout, tabPage.getDrawable()));
        tabLayout.addTab(tab);
    }

    private View getCustomViewForTab(TabLayout tabLayout, int drawable) {
        // Passing the parent with attach=false gives the view the right layout params without
        // adding it, since addTab attaches it.
        View view = getLayoutInflater().inflate(R.layout.tab_background, tabLayout, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setBackgroundResource(drawable);
        return view;
    }

    @Override
    public void setConversationView(ConversationView conversationView) {
        this.conversationView = conversationView;
    }

    @Override
    public void setNewsView(NewsView newsView) {
        this.newsView = newsView;
    }

    @Override
    public void setConnectionsView(ConnectionView connectionView) {
        this.connectionView = connectionView;
    }

    //endregion

    //region Implementation Stuff

    @Override
    public void signOut() {
        super.signOut();
    }

    @Override
    public void updatedBlokedUsers(String[] blockedIds) {
        if (conversationView != null)
            conversationView.updatedBlokedUsers(blockedIds);
    }

    private void insertConversation(String conversationId) {
        if (conversationView != null)
            conversationView.insertConversation(conversationId);
    }

    public void updateLastMessage(String conversationId) {
        if (conversationView != null)
            conversationView.updateConversation(conversationId);
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of going through the default back handling.
        finish();
    }

    @Override
    public User getData() {
        return user;
    }

    @Override
    public void setData(User data) {
        this.user = data;
    }

    //endregion

    private void notifyToConversationFragment() {
        // The conversations page is taken from pager index 2. Pages that are not a
        // ConversationView are skipped.
        Fragment tabFragment = ((TabsPagerAdapter) viewPager.getAdapter()).getItem(2);
        if (tabFragment instanceof ConversationView) {
            ConversationView conversationsView = (ConversationView) tabFragment;
            conversationsView.refreshList();
        }
    }

    private void notifyToConversationFragment(int action, String conversationId, String otherPersonId) {
        Fragment tabFragment = ((TabsPagerAdapter) viewPager.getAdapter()).getItem(2);
        if (tabFragment instanceof ConversationView) {
            ConversationView conversationsView = (ConversationView) tabFragment;
            conversationsView.refreshList(action, conversationId, otherPersonId);
        }
    }

    //region user been in/out cb stuff

    private void notifyToConnectionFragment(int action, String otherPersonId) {

        // Results are only forwarded once setTabs has chosen a selected tab. Before that they are
        // just logged.
        if (selectedTab != null) {
            // The connections page is taken from pager index 1.
            Fragment tabFragment = ((TabsPagerAdapter) viewPager.getAdapter()).getItem(1);
            if (tabFragment instanceof ConnectionsFragment) {
                ConnectionsFragment connectionsFragment = (ConnectionsFragment) tabFragment;
                connectionsFragment.refreshFromService(action, otherPersonId);
            }
        } else {
            Log.e("networkd", "notifyToConnectionFragment SELECTED TAB IS NULL: " + (selectedTab == null));
        }
    }

    private class CustomResultReceiverConversations extends ResultReceiver {
        private CustomResultReceiverConversations(Handler handler) {
            super(handler);
        }


        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            switch (resultCode) {
                // Code 6 reloads the whole conversation list. Code 5 passes the conversation and
                // other user ids along with the code as the action. Other codes are ignored.
                case 6:
                    notifyToConversationFragment();
                    break;
                case 5:
                    String conversationId = resultData.getString("conversation_id");
                    String otherPersonId = resultData.getString("other_user_id");

                    Log.d("aapdl", "onReceiveResult " + conversationId + " " + otherPersonId);

                    notifyToConversationFragment(resultCode, conversationId, otherPersonId);
                    break;
            }
        }
    }

    private class CustomResultReceiverConnections extends ResultReceiver {
        private CustomResultReceiverConnections(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Log.d("aapdl", "***********RECEIVE SERVICE NOTIFICATION ON ACTIVITY***********");
            // The extra is read before the code is checked, so every result sent to this receiver
            // must carry a bundle.
            String otherPersonId = resultData.getString("user_id");
            // Codes 1 and 2 are both forwarded, with the code used as the action. Other codes are
            // dropped.
            if (resultCode == 1) {
                notifyToConnectionFragment(resultCode, otherPersonId);
            } else if (resultCode == 2) {
                notifyToConnectionFragment(resultCode, otherPersonId);
            }
        }
    }

    //endregion

    @Override
    public View getContainerLayout() {
        return mainLayout;
    }

    private void checkFirstSignIn() {
        // The flag is stored before any dialog is shown, so the location prompt appears at most
        // once per user id.
        if (isFirstTimeSignIn(user.getId())) {
            setFirstTimeSignIn(user.getId());
            // Check if running Android >= 6.0.0
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // On 6.0 and later the prompt appears when coarse location is denied. If it is
                // granted, the prompt appears only when GPS is off.
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    Log.d("aapdl", "checkFirstSignIn >=23 showLocationRequestDialog SIA");
                    showLocationRequestDialog();
                } else {
                    Log.d("aapdl", "checkFirstSignIn >=23 PERMISSION_GRANTED SIA");
                    if (!LocationUtils.isEnableGPS(getApplicationContext()))
                        showLocationRequestDialog();
                }
            } else {
                Log.d("aapdl", "checkFirstSignIn <23 SIA");
                if (!LocationUtils.isEnableGPS(getApplicationContext()))
                    showLocationRequestDialog();
            }
        }
    }

    //region GPS

    public void showLocationRequestDialog() {
        dismissProgressDialog();
        FragmentManager fm = getSupportFragmentManager();
        LocationRequestFragment locationRequestFragment = LocationRequestFragment.newInstance();
        locationRequestFragment.setListener(this);
        // Not cancelable, so the dialog closes only through one of its listener buttons.
        locationRequestFragment.setCancelable(false);
        locationRequestFragment.show(fm, "fragment_edit_name");
    }

    @Override
    public void onEnableGPSClick() {
        onRequestLocationClick();
    }

    @Override
    public void onNotEnableLocationClick() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {

            case LocationUtils.PERMISSION_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // After a grant, the settings screen opens only while GPS is still off.
                    if (!LocationUtils.isEnableGPS(getApplicationContext()))
                        startGPSSettings();
                }
            }
        }
    }

    public void onRequestLocationClick() {
        Log.d("aapdl", "onRequestPermissionButtonClick");
        //check if GPS permission has been granted.
        //If not, ask the user
        // Check if running Android >= 6.0.0
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Location permission has not been granted, so request it.
                Log.d("aapdl", ">=23 requestPermissions");
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        LocationUtils.PERMISSION_ACCESS_COARSE_LOCATION);
            } else {
                Log.d("aapdl", ">=23 PERMISSION_GRANTED onRequestPermissionButtonClick");
                //Permission already granted
                startGPSSettings();
            }
        } else {
            Log.d("aapdl", "<23");
            //Version lower than Marshmallow,
            //permission is granted at installation
            startGPSSettings();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("aapdl", "requestCode 98resultCode " + resultCode + " ");
    }

    @Override
    public void startGPSSettings() {
        if (!LocationUtils.isEnableGPS(getApplicationContext())) {
            // The settings screen opens only if both location listeners were registered. Without
            // the location permission, nothing opens.
            if (setLocationListener(this)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, LocationUtils.REQUEST_LOCATION_SETTINGS);
            }
        }
    }

    @Override
    public void onProviderEnabled() {
        Log.d("aapdl", "LocationRequestActivity onProviderEnabled");
    }

    public boolean setLocationListener(LocationUtils.LocationUtilsListener listener) {
        Log.d("aapdl", "setLocationListener!");
        boolean registered = false;
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Counts the providers this listener is registered on. When an enable brings the count to
        // zero, the settings activity started below is closed.
        CustomLocationListener locationListener = new CustomLocationListener() {
            int counter = 0;

            public void onLocationChanged(Location location) {
                Log.d("aapdl", "onLocationChanged " + location.getLatitude() + " " + location.getLongitude());
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d("aapdl", "onStatusChanged");
            }

            public void onProviderEnabled(String provider) {
                Log.d("aapdl", "onProviderEnabled " + counter);
                // removeUpdates drops this listener from every provider it was registered on, not
                // just the one reporting.
                locationManager.removeUpdates(this);
                counter--;
                if (counter == 0) {
                    finishActivity(LocationUtils.REQUEST_LOCATION_SETTINGS);
                }
            }

            public void setCounter(int i) {
                counter = i;
            }

            public void onProviderDisabled(String provider) {
                Log.d("aapdl", "onProviderDisabled");
            }
        };

        try {
            // Updates are requested every 1000 ms or 10 m. The counter is set after each
            // successful request, so two registrations leave it at 2.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, locationListener);
            locationListener.setCounter(1);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, locationListener);
            locationListener.setCounter(2);
            registered = true;
        } catch (SecurityException ex) {
        }
        return registered;
    }

    /**
     * Lets the anonymous listener expose setCounter while still being passed as a
     * LocationListener.
     */
    interface CustomLocationListener extends LocationListener {
        void setCounter(int i);
    }

    //endregion
}
