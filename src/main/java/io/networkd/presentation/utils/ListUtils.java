/*
 * Builds the listeners, dialog and row binder for a device-scanning screen. Status listeners
 * either keep a device adapter current or append a timestamped log. A message listener toasts and
 * logs sent, received and failed messages, and a view holder fills one device row. SDK callbacks
 * are posted to the activity's UI thread before they touch any adapter, and getDeviceName labels
 * devices the same way throughout this class.
 */
package io.networkd.presentation.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovan.sdk.proximity.NADevice;
import com.brivovan.sdk.proximity.NADeviceStatus;
import com.brivovan.sdk.proximity.NADeviceStatusListener;
import com.brivovan.sdk.proximity.NADeviceType;
import com.brivovan.sdk.proximity.NAMessage;
import com.brivovan.sdk.proximity.NAMessageListener;
import com.brivovan.sdk.proximity.NAPlatform;

import io.networkd.R;
import io.networkd.presentation.fragments.SampleFragment;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

public class ListUtils {

    private static final String TAG = "BrivoVanSample";
    /**
     * Shared static formatter for the UI thread; SimpleDateFormat is not thread-safe, so the device
     * log, which formats on SDK callback threads, uses a copy of its own.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

    /**
     * Returns an observer that forwards change and invalidation events to the given adapter, so
     * one adapter can follow another's data.
     */
    public static DataSetObserver buildAdapterObserver(final BaseAdapter adapter) {
        return new DataSetObserver() {
            @Override
            public void onChanged() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                adapter.notifyDataSetInvalidated();
            }
        };
    }

    /**
     * In-range, updated and unknown events all add or update the row, and only out-of-range
     * removes it. Each event is logged first with the device name and RSSI.
     */
    public static NADeviceStatusListener buildDeviceListStatusListener(final Activity activity,
                                                                       final SampleFragment.DeviceListAdapter adapter) {
        return new NADeviceStatusListener() {
            @Override
            public void onInRange(final NADevice device) {
                Log.d(TAG, String.format("%1s IN RANGE ||| RSSI: %ds", getDeviceName(activity, device), device.getSignalStrength()));
                postDeviceAddOrUpdate(device);
            }

            @Override
            public void onOutOfRange(final NADevice device) {
                Log.d(TAG, String.format("%1s OUT OF RANGE ||| RSSI: %ds", getDeviceName(activity, device), device.getSignalStrength()));
                postDeviceRemove(device);
            }

            @Override
            public void onDeviceUpdated(final NADevice device) {
                Log.d(TAG, String.format("%1s UPDATED ||| RSSI: %ds", getDeviceName(activity, device), device.getSignalStrength()));
                postDeviceAddOrUpdate(device);
            }

            @Override
            public void onUnknown(final NADevice device) {
                Log.d(TAG, String.format("%1s UNKNOWN ||| RSSI: %ds", getDeviceName(activity, device), device.getSignalStrength()));
                postDeviceAddOrUpdate(device);

            }

            // Adapter changes go through runOnUiThread because these callbacks may arrive off the
            // UI thread. If the caller is already on the UI thread, the runnable runs at once.
            private void postDeviceAddOrUpdate(final NADevice device) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addOrUpdateItem(device);
                    }
                });
            }

            private void postDeviceRemove(final NADevice device) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeItem(device);
                    }
                });
            }
        };
    }

    /**
     * ctx must be an Activity, because results are posted through a cast to Activity. Any other
     * Context throws ClassCastException on the first logged event.
     */
    public static NADeviceStatusListener buildDeviceLogStatusListener(final Context ctx, final ArrayAdapter<String> adapter) {
        return new NADeviceStatusListener() {
            @Override
            public void onInRange(NADevice device) {
                bindText("+ Found", device);
            }

            @Override
            public void onDeviceUpdated(NADevice device) {
                bindText("! Updated", device);
            }

            @Override
            public void onOutOfRange(NADevice device) {
                bindText("- Lost", device);
            }

            @Override
            public void onUnknown(NADevice device) {
                bindText("- Unknown", device);
            }

            private void bindText(String prefix, NADevice device) {
                // Events for a device type whose scan type the platform reports as disabled are
                // dropped without logging.
                boolean enabled = NAPlatform.get(ctx).isEnabled(device.getType().getScanType());
                if (enabled) {
                    // Each line starts with an 8-character HH:mm:ss time, a space and the prefix's
                    // sign character, so offset 10 falls just past the sign.
                    final String text = String.format("%s %s [%s] %s",
                            new SimpleDateFormat(sdf.toPattern()).format(System.currentTimeMillis()),
                            prefix,
                            device.getType().getName(ctx),
                            getDeviceName(ctx, device));
                    ((Activity) ctx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips a line that matches the newest one apart from the time and
                            // sign, such as a second "! Updated [type] Door" in a row. Only the
                            // last line is checked, so repeats separated by other lines are still
                            // added.
                            if (!adapter.isEmpty()) {
                                String last = adapter.getItem(adapter.getCount() - 1).substring(10);
                                if (!last.equals(text.substring(10)))
                                    adapter.add(text);
                            }
                            else {
                                adapter.add(text);
                            }
                        }
                    });
                }
            }
        };
    }

    public static NAMessageListener buildMessageListener(final Activity activity, final ArrayAdapter<String> adapter) {


        return new NAMessageListener() {
            // Each callback decodes the payload as UTF-8 and logs it. Then, on the UI thread, it
            // shows a short toast and appends a line such as M: 12:00:05 sent message: "hi" to:
            // followed by the destination id. Received lines end with the sender id instead.
            private final String format = "M: %s %s message: \"%s\" %s: %s";

            @Override
            public void onMessageReceive(final NAMessage message) {
                try {
                    final String messageString = new String(message.getData(), "utf-8");
                    Log.d("NA:SampleApp", "Got message: " + messageString);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Got message: " + messageString, Toast.LENGTH_SHORT).show();
                            // The shared sdf is used only inside runOnUiThread here, which keeps
                            // it on the UI thread as its comment requires.
                            adapter.add(String.format(format,
                                    sdf.format(System.currentTimeMillis()),
                                    "received",
                                    messageString,
                                    "from",
                                    message.getSenderDeviceId()));
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is not expected to
                    // run. Unlike the sent and failed handlers, which only print the trace, it
                    // rethrows the exception unchecked.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onMessageSent(final NAMessage message) {
                try {
                    final String messageString = new String(message.getData(), "utf-8");
                    Log.d("NA:SampleApp", "Sent message: " + messageString);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Sent message: " + messageString, Toast.LENGTH_SHORT).show();
                            adapter.add(String.format(format,
                                    sdf.format(System.currentTimeMillis()),
                                    "sent",
                                    messageString,
                                    "to",
                                    message.getDestinationDeviceId()));
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessageFail(final NAMessage message) {
                try {
                    final String messageString = new String(message.getData(), "utf-8");
                    Log.d("NA:SampleApp", "Message Failed: " + messageString);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Message Failed: " + messageString, Toast.LENGTH_SHORT).show();
                            adapter.add(String.format(format,
                                    sdf.format(System.currentTimeMillis()),
                                    "Failed to send",
                                    messageString,
                                    "to",
                                    message.getDestinationDeviceId()));
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * iBeacons are labelled by type name plus major:minor, with the numbers joined by a colon as
     * in 1:42. Every other type uses getName.
     */
    private static String getDeviceName(Context context, NADevice device) {
        if (device.getType() == NADeviceType.IBEACON) {
            return device.getType().getName(context) + " " + device.getMajor() + ":" + device.getMinor();
        } else {
            return device.getName();
        }
    }

    /**
     * Inflates dialog_message as the dialog's view with no parent. Send calls onSend, while Cancel
     * has no listener and only dismisses. Reading the typed text is left to onSend.
     */
    public static AlertDialog buildMessageDialog(Context ctx, DialogInterface.OnClickListener onSend) {
        return new AlertDialog.Builder(ctx)
                .setView(LayoutInflater.from(ctx).inflate(R.layout.dialog_message, null))
                .setPositiveButton("Send", onSend)
                .setNegativeButton("Cancel", null)
                .setTitle("Message to send to peer:").create();
    }

    /**
     * Caches a row's child views once so that binding doesn't repeat findViewById. The layout must
     * contain all six ids with matching view types, or the casts and later setText calls fail.
     */
    public static class DeviceItemViewHolder {
        private final TextView nameView;
        private final TextView addressView;
        private final Chronometer timestampView;
        private final TextView rssiView;
        private final TextView typeView;
        private final View row;
        private final LinearLayout selectBar;

        /**
         * Holds the proximity label and the raw RSSI, for example "Near [-65]".
         */
        public static final String FORMAT_STR = "%s [%d]";

        public DeviceItemViewHolder(final View bindView) {
            nameView = (TextView) bindView.findViewById(R.id.device_name);
            addressView = (TextView) bindView.findViewById(R.id.device_address);
            timestampView = (Chronometer) bindView.findViewById(R.id.timestamp);
            rssiView = (TextView) bindView.findViewById(R.id.device_bars);
            typeView = (TextView) bindView.findViewById(R.id.device_type);
            selectBar = (LinearLayout) bindView.findViewById(R.id.selected);
            row = bindView;
        }

        /**
         * Fills the name, id, type and background colors, restarts the last-seen timer, then sets
         * the proximity text and status color.
         */
        public void bind(final Activity activity, final NADevice device, final boolean isSelected) {
            bindBasics(activity, device, isSelected);
            bindTimestamp(device.getLastSeenTimestamp());
            bindSignalStrength(activity, device, device.getStatus(), device.getSignalStrength());
        }

        private void bindBasics(final Context context, final NADevice device, final boolean isSelected) {
            nameView.setText(getDeviceName(context, device));
            addressView.setText("ID:\u00A0" + device.getId());
            typeView.setText(device.getType().getName(context));
            // Both backgrounds are reset with resource 0 in the else branches, so a reused row
            // doesn't keep the cyan or gray of a device bound earlier.
            if (device.isRemote()) {
                row.setBackgroundColor(Color.CYAN);
            } else {
                row.setBackgroundResource(0);
            }
            if (isSelected) {
                selectBar.setBackgroundColor(Color.GRAY);
            } else {
                selectBar.setBackgroundResource(0);
            }
        }

        private void bindSignalStrength(final Activity activity, final NADevice device, final NADeviceStatus status, final int signalStrength) {
            if (!device.isRemote()) {
                String proximity = null;
                // The bands are: -55 and above Immediate, -56 to -70 Near, -71 to -89 Far, -90 to
                // -99 Very Far, and -100 or below Unknown. The first two bounds are inclusive and
                // the last two exclusive.
                if (signalStrength >= -55)
                    proximity = "Immediate";
                else if (signalStrength >= -70)
                    proximity = "Near";
                else if (signalStrength > -90)
                    proximity = "Far";
                else if (signalStrength > -100)
                    proximity = "Very Far";
                else
                    proximity = "Unknown";
                rssiView.setText(String.format(FORMAT_STR, proximity, device.getSignalStrength()));
            } else {
                rssiView.setText("[Remote]");
            }

            // status must not be null, because a switch on a null enum throws
            // NullPointerException. Any status other than the three listed gets red.
            switch (status) {
                case UNKNOWN:
                    rssiView.setBackgroundColor(activity.getResources().getColor(R.color.holo_purple));
                    break;

                case IN_RANGE:
                    rssiView.setBackgroundColor(activity.getResources().getColor(R.color.holo_green_light));
                    break;

                case OUT_OF_RANGE:
                    rssiView.setBackgroundColor(Color.YELLOW);
                    break;

                default:
                    rssiView.setBackgroundColor(activity.getResources().getColor(R.color.holo_red_light));
                    break;
            }
        }

        private void bindTimestamp(final long timestamp) {
            timestampView.stop();

            // Chronometer counts from a base in elapsedRealtime time. currentTimeMillis minus
            // elapsedRealtime is the wall-clock boot time, so subtracting it moves the timestamp
            // onto that timebase. For example, with boot at 1,000,000 ms and last seen at
            // 1,490,000, the base is 490,000, and at 500,000 ms elapsed the timer shows 0:10.
            timestampView.setBase(Math.abs(timestamp - Math.abs(System.currentTimeMillis() - SystemClock.elapsedRealtime())));
            timestampView.start();
        }
    }
}
