package com.brivovan.sdk.proximity;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

/**
 * Supplies the per-install BrivoVan id, keeping it in memory and in the preferences.
 */
class BrivoVanIdProvider extends PlatformComponent {
    private static BrivoVanIdProvider instance;
    private static final Logger LOG = new Logger(BrivoVanIdProvider.class);
    private String brivoVanId;

    public BrivoVanIdProvider(Context context) {
        super(context);
        setInstance(this);
        LOG.d("BrivoVanId Ready.");
        sLatch.countDown();
    }

    @Override
    protected void onDestroy(Context context) {
        instance = null;
    }

    public static void setInstance(BrivoVanIdProvider instance) {
        BrivoVanIdProvider.instance = instance;
    }

    public static BrivoVanIdProvider getInstance() {
        return instance;
    }

    /**
     * Returns the stored BrivoVan device id. When none is stored yet, one is derived from an
     * MD5 digest of a fixed prefix, the app key and a device UUID (taken from ANDROID_ID,
     * else from the telephony device id, else random) and then stored.
     */
    public String getOrCreateBrivoVanId() {
        // Reads the memory copy first, then the stored value, and derives a new id only when
        // neither exists.
        if (brivoVanId == null) {
            brivoVanId = NAProximityPreferences.get().getBrivoVanId();
        }

        if (brivoVanId == null) {
            String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            UUID uuid;

            try {
                // This ANDROID_ID value is treated like a missing one, so the telephony device id
                // is used instead.
                if (androidId == null || "9774d56d682e549c".equals(androidId)) {
                    // try the TELEPHONY manager
                    String telephonyId = ((TelephonyManager) mContext.getSystemService(
                            Context.TELEPHONY_SERVICE)).getDeviceId();

                    if (telephonyId != null) {
                        uuid = UUID.nameUUIDFromBytes(telephonyId.getBytes("utf8"));
                    } else {
                        // A random UUID gives an id that cannot be rebuilt later, so only the
                        // stored copy keeps it stable.
                        uuid = UUID.randomUUID();
                    }
                } else {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                }

                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");

                    digest.update("BrivoVan-Id:".getBytes("UTF-8"));
                    digest.update(NAProximityPreferences.get().getAppKey().getBytes("UTF-8"));
                    digest.update(uuid.toString().getBytes("UTF-8"));

                    // The id is the BRIVOVAN type code followed by the lower-case hex of the 16-byte
                    // MD5, which is 32 hex characters.
                    brivoVanId = NADeviceType.BRIVOVAN.getCode() + DeviceIdFactory.toHexString(digest.digest()).toLowerCase(Locale.getDefault());

                    // The id is stored so that later calls and later runs return the same value.
                    NAProximityPreferences.get().setBrivoVanId(brivoVanId);

                } catch (NoSuchAlgorithmException e) {
                    LOG.e("Strange. No MD5", e);
                    throw new RuntimeException(e);
                } catch (UnsupportedEncodingException e) {
                    LOG.e("Strange. No UTF8 encoding.", e);
                    throw new RuntimeException(e);
                }
            } catch (UnsupportedEncodingException e) {
                LOG.e("UTF8 not supported?", e);
                throw new RuntimeException(e);
            }
        }

        return brivoVanId;
    }
}
