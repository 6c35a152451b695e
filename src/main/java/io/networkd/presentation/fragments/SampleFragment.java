/*
 * Runs a proximity-scanning demo screen with a tabbed log and device list, a list of switches with
 * one per scan type, and an "Other" list with a remote-scan switch and buttons to dump state and
 * send a text message to the selected device. onCreateView inflates the tab views, builds their
 * adapters and starts remote scanning. onResume builds SDK listeners around those adapters,
 * registers them, refills the device list and sets up the tabs and buttons, and onStop unregisters
 * the same listener instances. Preference changes for scan types are written to the log tab with a
 * timestamp. DeviceListAdapter holds the devices, drops out-of-range ones after each change and
 * keeps the one selected position that the send handlers read.
 */
package io.networkd.presentation.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovan.sdk.proximity.Logger;
import com.brivovan.sdk.proximity.NADevice;
import com.brivovan.sdk.proximity.NADeviceImpl;
import com.brivovan.sdk.proximity.NADeviceStatus;
import com.brivovan.sdk.proximity.NADeviceStatusListener;
import com.brivovan.sdk.proximity.NADeviceType;
import com.brivovan.sdk.proximity.NAMessageImpl;
import com.brivovan.sdk.proximity.NAMessageListener;
import com.brivovan.sdk.proximity.NAPlatform;
import com.brivovan.sdk.proximity.NAProximityPreferences;
import com.brivovan.sdk.proximity.NAScanType;

import io.networkd.R;
import io.networkd.presentation.utils.DevicesMap;
import io.networkd.presentation.utils.DumpState;
import io.networkd.presentation.utils.ListUtils;

import java.util.LinkedList;
import java.util.List;

public class SampleFragment extends Fragment {
    private static final String TAG = "BrivoVanSample";
    private static final Boolean DEV_DEBUG = true;

    /**
     * Keys outside the switch return early, so only the five "*_enabled" keys and the remote-scan
     * key produce a log line. For a scan-type key, the logged state is read back from
     * NAPlatform.isEnabled and not from the changed preference. For the remote-scan key, scanType
     * stays null and the boolean preference itself is logged, with false as its default. Nothing
     * is logged while getActivity returns null.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            NAScanType scanType = null;
            switch (key) {
                case "BLUETOOTH_enabled":
                    scanType = NAScanType.BLUETOOTH;
                    break;
                case "WEARABLE_enabled":
                    scanType = NAScanType.WEARABLE;
                    break;
                case "WIFI_enabled":
                    scanType = NAScanType.WIFI;
                    break;
                case "IBEACON_enabled":
                    scanType = NAScanType.IBEACON;
                    break;
                case "BRIVOVAN_enabled":
                    scanType = NAScanType.BRIVOVAN;
                    break;
                case NAProximityPreferences.REMOTE_SCAN:
                    break;
                default:
                    return;
            }
            Activity activity = getActivity();

            if (activity != null) {
                Context appContext = activity.getApplicationContext();

                if (scanType != null) {
                    String state = " " + ((NAPlatform.get(appContext).isEnabled(scanType)) ? "enabled" : "disabled");
                    addItemToLogTab(scanType.getName(appContext) + state);
                } else {
                    String state = " " + ((sharedPreferences.getBoolean(key, false)) ? "enabled" : "disabled");
                    addItemToLogTab("REMOTE" + state);
                }
            }
        }
    };

    /**
     * setupButtonBar indexes this array by adapter position, so the scanner switches appear in
     * NAScanType declaration order.
     */
    private final static NAScanType[] types = NAScanType.values();

    /**
     * These listeners and the observer are rebuilt in each onResume and unregistered in onStop.
     * The fields keep the instances so that unregistering removes the same objects that were
     * registered.
     */
    private NADeviceStatusListener mListStatusListener;
    private NADeviceStatusListener mLogStatusListener;
    private DataSetObserver mDeviceObserver;
    /**
     * Created in buildLogTab during onCreateView, so addItemToLogTab needs onCreateView to have
     * run first.
     */
    private ArrayAdapter<String> logAdapter;

    /**
     * Created in buildListTab. onResume clears and refills it, and the list status listener and
     * observer from ListUtils are built around it.
     */
    private DeviceListAdapter deviceListAdapter;

    private NAMessageListener messageListener;

    /**
     * Taken from the activity's android.R.id.tabhost on the first onResume. The null check keeps
     * later resumes from adding the tabs again.
     */
    private TabHost mTabHost;
    private ListView mTabListView;
    private ListView mTabLogView;
    public static final String TAB_LIST = "List";
    public static final String TAB_LOG = "Log";
    private ArrayAdapter<NAScanType> scannerButtonAdapter;

    public SampleFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_sample, container, false);

        // The tab contents are inflated without attaching them to the container; the TabHost
        // content factories in onResume hand them out later.
        mTabListView = (ListView) inflater.inflate(R.layout.list_devices, container, false);
        mTabLogView = (ListView) inflater.inflate(R.layout.log_device, container, false);
        buildListTab(mTabListView);
        buildLogTab(mTabLogView);
        addVersionText(view);

        // Remote scanning and private announce start on each view creation, before any switch is
        // shown. The "Remote" switch later reads its state from
        // NAProximityPreferences.shouldRemoteScan.
        NAPlatform platform = NAPlatform.get(getActivity());
        platform.startRemoteScan();
        platform.enablePrivateAnnounce(true);
        new Logger(SampleFragment.class).setLogEntriesEnabled(DEV_DEBUG);

        return view;
    }

    private void addVersionText(View view) {
        String textSDKversion = "Version 1.0";
        ((TextView) view.findViewById(R.id.sdk_version_textview)).setText(textSDKversion);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LT", "onResume");
        Activity activity = getActivity();

        // The list listener and observer update deviceListAdapter, and the log listener and
        // message listener append to logAdapter. All four are new objects on each resume.
        mListStatusListener = ListUtils.buildDeviceListStatusListener(activity, deviceListAdapter);
        mLogStatusListener = ListUtils.buildDeviceLogStatusListener(getActivity(), logAdapter);
        messageListener = ListUtils.buildMessageListener(activity, logAdapter);
        mDeviceObserver = ListUtils.buildAdapterObserver(deviceListAdapter);

        NAPlatform.get(activity.getApplicationContext())
                .registerMessageListener(messageListener);

        // The list is emptied before the listeners are registered and refilled from
        // NADevice.getAllDevices afterwards. Unlike the DeviceListAdapter constructor, this addAll
        // keeps devices of every scan type.
        deviceListAdapter.clear();

        NADevice.registerStatusListener(getActivity(), mListStatusListener);
        NADevice.registerStatusListener(getActivity(), mLogStatusListener);
        NADevice.registerObserver(activity, mDeviceObserver);

        deviceListAdapter.addAll(NADevice.getAllDevices(getActivity()));

        if (mTabHost == null) {
            mTabHost = (TabHost) getActivity().findViewById(android.R.id.tabhost);
            mTabHost.setup();
            // The log tab is added first, so setCurrentTab(0) opens the log.
            mTabHost.addTab(mTabHost.newTabSpec(TAB_LOG).setIndicator(TAB_LOG).setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return mTabLogView;
                }
            }));

            mTabHost.addTab(mTabHost.newTabSpec(TAB_LIST).setIndicator(TAB_LIST).setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return mTabListView;
                }
            }));

            mTabHost.setCurrentTab(0);
        }

        // Rebuilds the button lists on every resume; header checks inside keep headers from
        // stacking up.
        setupButtonBar(activity);
        NAProximityPreferences.get().registerChangeListener(onSharedPreferenceChangeListener);

        addItemToLogTab("Application entered foreground");
    }

    @Override
    public void onPause() {
        // Logged before super.onPause, while the adapter is still in use.
        addItemToLogTab("Application entered background");
        super.onPause();
    }

    @Override
    public void onStop() {
        NAPlatform.get(getActivity())
                .unregisterMessageListener(messageListener);
        NADevice.unregisterStatusListener(getActivity(), mListStatusListener);
        NADevice.unregisterStatusListener(getActivity(), mLogStatusListener);
        NADevice.unregisterObserver(getActivity(), mDeviceObserver);

        // Stops the Chronometer with id timestamp in each child view currently attached to
        // mTabListView. Every child must contain that view for the cast and the call to work.
        for (int i = 0; i < mTabListView.getChildCount(); i++) {
            ((Chronometer) mTabListView.getChildAt(i).findViewById(R.id.timestamp)).stop();
        }

        super.onStop();
    }


    /**
     * Fills two activity lists. The "Scanners" list has one switch per NAScanType that starts or
     * stops that scan type. The "Other" list has a Remote switch and Dump State and Send Message
     * buttons.
     */
    private void setupButtonBar(final Activity activity) {
        scannerButtonAdapter = new ArrayAdapter<NAScanType>(activity, R.layout.item_button_left) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.item_button_left, null);
                }
                TextView name = (TextView) convertView.findViewById(R.id.name);
                Switch toggle = (Switch) convertView.findViewById(R.id.toggle);
                // The adapter holds the same values in the same order as types, so the position
                // indexes both alike.
                final NAScanType type = types[position];
                final String typeName = type.getName(activity);
                // Only the text before the first space of the type's name is shown; for a name
                // "Wifi scanner", this shows "Wifi". The name is expected to contain a space.
                String typeNameFirstWord = typeName.substring(0, typeName.indexOf(' ', 0));
                name.setText(typeNameFirstWord);
                // The listener is attached before setChecked at the end. Syncing the switch to
                // isEnabled can therefore fire it and call start or stop for a type that is
                // already in that state, for example on a recycled row whose last state came from
                // another type.
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            //Start scanning with the given scan type
                            NAPlatform.get(activity).startScanWithScanTypes(type);
                        } else {
                            NAPlatform.get(activity).stopScanWithScanTypes(type);
                        }
                    }
                });
                toggle.setChecked(NAPlatform.get(activity).isEnabled(type));

                return convertView;
            }
        };
        scannerButtonAdapter.addAll(types);

        ListView scannerHeaderList = (ListView) activity.findViewById(R.id.scanner_list);
        // The header and adapter are attached only while the list has no header. On later resumes,
        // the list keeps the adapter from the first call, and the newly built scannerButtonAdapter
        // is left unattached.
        if (scannerHeaderList.getHeaderViewsCount() == 0) {
            View scannerListHeader = activity.getLayoutInflater().inflate(R.layout.listview_header, null);
            ((TextView) scannerListHeader.findViewById(R.id.header_text)).setText("Scanners");
            scannerHeaderList.addHeaderView(scannerListHeader);

            scannerHeaderList.setAdapter(scannerButtonAdapter);
        }

        ListView otherHeaderList = (ListView) activity.findViewById(R.id.button_list2);
        // There are two view types: position 0, the "Remote" row added first, and every other
        // position. This keeps recycled switch rows and button rows from being swapped, since each
        // case only inflates its layout when convertView is null.
        ArrayAdapter<String> otherHeaderAdapter = new ArrayAdapter<String>(activity, R.layout.item_button_left) {
            @Override
            public int getItemViewType(int position) {
                return position == 0 ? 0 : 1;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final String name = getItem(position);

                // The row is chosen by its label text. A label that matches no case returns
                // convertView as it was given.
                switch (name) {
                    case "Remote":
                        if (convertView == null) {
                            convertView = activity.getLayoutInflater().inflate(R.layout.item_button_left, null);
                        }
                        TextView tv = (TextView) convertView.findViewById(R.id.name);
                        Switch toggle = (Switch) convertView.findViewById(R.id.toggle);

                        tv.setText(name);
                        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                switch (name) {
                                    case "Remote":
                                        if (isChecked) {
                                            NAPlatform.get(getActivity()).startRemoteScan();
                                        } else {
                                            NAPlatform.get(getActivity()).stopRemoteScan();
                                        }
                                        break;
                                }
                            }
                        });
                        // Set from the stored remote-scan preference. As with the scanner
                        // switches, this can fire the listener attached just above.
                        toggle.setChecked(NAProximityPreferences.get().shouldRemoteScan());
                        break;
                    case "Send Message":
                        if (convertView == null) {
                            convertView = activity.getLayoutInflater().inflate(R.layout.item_button_right, null);
                        }
                        Button sendButton = (Button) convertView.findViewById(R.id.button);
                        sendButton.setText(name);
                        sendButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A selection of -1 means no device is selected, and then the
                                // click does nothing.
                                int index = deviceListAdapter.getSelectedPosition();
                                if (index > -1) {
                                    sendBleMessage(index);
                                }
                            }
                        });
                        break;
                    case "Dump State":
                        if (convertView == null) {
                            convertView = activity.getLayoutInflater().inflate(R.layout.item_button_right, null);
                        }
                        Button dumpState = (Button) convertView.findViewById(R.id.button);
                        // With DEV_DEBUG false, the button is hidden, but the "Dump State" item is
                        // only added when DEV_DEBUG is true.
                        if (!DEV_DEBUG) {
                            dumpState.setVisibility(View.GONE);
                            break;
                        }

                        dumpState.setText(name);
                        dumpState.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DumpState.dumpState(getActivity(), deviceListAdapter);
                            }
                        });
                        break;
                }
                return convertView;
            }
        };
        // Unlike the scanner list, the adapter is set on every call and only the header is
        // guarded. The items are added after setAdapter, and ArrayAdapter.add refreshes the list.
        if (otherHeaderList.getHeaderViewsCount() == 0) {
            View otherListHeader = activity.getLayoutInflater().inflate(R.layout.listview_header, null);
            otherHeaderList.addHeaderView(otherListHeader);
            ((TextView) otherListHeader.findViewById(R.id.header_text)).setText("Other");
        }
        otherHeaderList.setAdapter(otherHeaderAdapter);
        // "Remote" must be added first so that it sits at position 0, which getItemViewType gives
        // its own view type.
        otherHeaderAdapter.add("Remote");
        if (DEV_DEBUG) {
            otherHeaderAdapter.add("Dump State");
        }

        otherHeaderAdapter.add("Send Message");
    }

    /**
     * Builds the device adapter from the devices known now, keeping only those whose scan type is
     * enabled. A tap sets the single selection, and a long press tries to send a message to the
     * pressed device.
     */
    private void buildListTab(View rootView) {
        Activity activity = getActivity();

        List<NADevice> deviceList = NADevice.getAllDevices(activity);
        deviceListAdapter = new DeviceListAdapter(deviceList, activity);
        ListView list = (ListView) rootView.findViewById(R.id.device_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deviceListAdapter.setSelection(position);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past getCount are not handled, and returning false leaves the
                // long press unconsumed.
                if (position >= deviceListAdapter.getCount()) {
                    return false;
                }
                return sendBleMessage(position);
            }
        });
        list.setAdapter(deviceListAdapter);
    }

    /**
     * Returns true only when the message dialog is shown. It returns false for -1 or an
     * out-of-range position, and for a remote or wrongly typed device, which also shows a toast.
     */
    private boolean sendBleMessage(int position) {
        if (position == -1 || position >= deviceListAdapter.getCount()) {
            return false;
        }
        // The cast requires every adapter item to be an NADeviceImpl.
        final NADeviceImpl device = (NADeviceImpl) deviceListAdapter.getItem(position);

        //Only BrivoVan BLE(not remote) devices will receive messages
        if (device.isRemote() || device.getType() != NADeviceType.BRIVOVAN) {
            // Remoteness is checked first, so a remote device of any type is reported as "remote".
            String type = (device.isRemote()) ? "remote" : "non-BrivoVan";
            Toast.makeText(getActivity(), String.format("Error - cannot send message to a %s device", type), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The click handler reads the text from the dialog's messageText view and encodes it with
        // String.getBytes in the platform default charset. It builds a message for the captured
        // device and hands it to NAPlatform.sendMessage.
        AlertDialog dialog = ListUtils.buildMessageDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog ad = (AlertDialog) dialog;
                String msgData = ((TextView) ad.findViewById(R.id.messageText)).getText().toString();
                final NAMessageImpl message = NAMessageImpl.buildMessageForDelivery(
                        device,
                        msgData.getBytes()
                );

                NAPlatform.get(getActivity()).sendMessage(message);
            }
        });
        // Asks for the soft keyboard to be visible when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        return true;
    }

    private void buildLogTab(ListView logListView) {
        // Backed by a LinkedList. Entries are appended at the end and never trimmed here.
        logAdapter = new ArrayAdapter<>(getActivity(), R.layout.log_item, new LinkedList<String>());
        logListView.setAdapter(logAdapter);
    }

    private void addItemToLogTab(String msg) {
        Log.d("LT", msg);
        // Each entry is prefixed with the current time formatted by ListUtils.sdf and a space.
        logAdapter.add(ListUtils.sdf.format(System.currentTimeMillis()) + " " + msg);
    }

    /**
     * Adapter over a DevicesMap, with selectedPosition at -1 when no device is selected. gc keeps
     * that position inside the current size after each removal.
     */
    public class DeviceListAdapter extends BaseAdapter {
        private final DevicesMap deviceMap;
        private int selectedPosition = -1;

        public DeviceListAdapter(List<NADevice> devices, Activity activity) {
            this.deviceMap = new DevicesMap();
            for (NADevice device : devices) {
                // Only devices whose scan type is enabled when the adapter is built are kept.
                if (NAPlatform.get(activity).isEnabled(device.getType().getScanType())) {
                    deviceMap.put(device);
                }
            }

        }

        /**
         * Positions at or past getCount are ignored; negative positions are not checked.
         */
        public void setSelection(int position) {
            if (position < getCount()) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void addOrUpdateItem(NADevice device) {
            // Devices already in the map are always updated, and new devices are added only when
            // IN_RANGE. A device updated to OUT_OF_RANGE is put here and then removed by gc.
            if (deviceMap.contains(device) || device.getStatus() == NADeviceStatus.IN_RANGE) {
                deviceMap.put(device);
            }
            gc();
            notifyDataSetChanged();
        }

        public void removeItem(NADevice device) {
            deviceMap.remove(device);
            gc();
            notifyDataSetChanged();
        }

        /**
         * Removes every OUT_OF_RANGE device and then clamps the selection. For example, with 5
         * devices and position 4 selected, removing two leaves 3 devices and moves the selection
         * to position 2. An empty map resets the selection to -1.
         */
        private void gc() {
            deviceMap.remove(new NADeviceFilter() {
                @Override
                public boolean filter(NADevice device) {
                    return device.getStatus() == NADeviceStatus.OUT_OF_RANGE;
                }
            });
            if (deviceMap.isEmpty()) {
                selectedPosition = -1;
            } else if (selectedPosition >= deviceMap.size()) {
                selectedPosition = deviceMap.size() - 1;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return deviceMap.size();
        }

        @Override
        public Object getItem(int i) {
            return deviceMap.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position itself, so ids change when devices are added or removed.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ListUtils.DeviceItemViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_device, viewGroup, false);
                holder = new ListUtils.DeviceItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ListUtils.DeviceItemViewHolder) convertView.getTag();
            }

            // A row is drawn as selected when its position equals selectedPosition.
            holder.bind(getActivity(), deviceMap.get(i), selectedPosition == i);

            return convertView;
        }

        public void clear() {
            deviceMap.clear();
            notifyDataSetChanged();
        }

        /**
         * Puts every given device with no IN_RANGE or scan-type check and no gc pass.
         */
        public void addAll(List<NADevice> devices) {
            deviceMap.putAll(devices);
            notifyDataSetChanged();
        }
    }

    /**
     * gc passes an implementation of this to DevicesMap.remove to choose which devices to drop.
     */
    public interface NADeviceFilter {
        boolean filter(NADevice device);
    }

}
