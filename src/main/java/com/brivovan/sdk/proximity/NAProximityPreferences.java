/*
 * Persists the SDK's settings in one private SharedPreferences file and exposes typed getters and
 * setters over it, each getter supplying a default when its key is absent. The constructor sets a
 * static instance and onDestroy clears it, so get() returns null before construction or after
 * teardown. Whether a scan is enabled combines a stored per-type flag, an in-memory default set
 * and the stored app key status, which setEnabled checks before writing. Enum sets are stored as
 * sets of constant names and converted back through two private helpers, which skip names that no
 * longer parse.
 */
package com.brivovan.sdk.proximity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class NAProximityPreferences extends PlatformComponent {
    private static final Logger LOG = new Logger(NAProximityPreferences.class);

    /**
     * Unlike the two defaults below, this one is a plain count with no TimeUnit conversion; the
     * other two are milliseconds, so the scan interval defaults to 30000 and the BLE scan time to
     * 5000.
     */
    public static final int DEFAULT_BTS_SCAN_TIME = 15;
    public static final long DEFAULT_SCAN_INTERVAL = TimeUnit.SECONDS.toMillis(30);
    public static final long DEFAULT_BLE_SCAN_TIME = TimeUnit.SECONDS.toMillis(5);
    public static final String SCAN_INTERVAL = "scan_interval";
    public static final String REMOTE_SCAN = "remote_scan";
    private static NAProximityPreferences instance;
    private final SharedPreferences prefs;
    private String userAgent;
    /**
     * Held in memory only and null until setDefaultEnabledTypes runs; it decides what isEnabled
     * returns for a type that has no stored flag.
     */
    private Set<NAScanType> defaultEnabledTypes;

    public NAProximityPreferences(Context context){
        super(context);
        // Registers this object as the static instance, so constructing it directly has the same
        // effect as calling init.
        setInstance(this);
        prefs = context.getSharedPreferences("sdk-prefs", Context.MODE_PRIVATE);
        LOG.d("NAProximityPreferences Ready.");
        // Counts down the latch inherited from PlatformComponent only after prefs has been
        // assigned.
        sLatch.countDown();

    }

    public void clear(){
        // Removes every key in the file, including app key, client id and cached scans, so each
        // getter falls back to its default afterwards.
        prefs.edit().clear().apply();
    }


    public static void setInstance(NAProximityPreferences instance){
        NAProximityPreferences.instance = instance;
    }

    public static void init(Context context){
        // The constructor already stores itself as the instance, so this assignment stores the
        // same object again.
        instance = new NAProximityPreferences(context);
    }


    @Override
    protected void onDestroy(Context context) {
         instance = null;
    }

    public static NAProximityPreferences get(){
        return instance;
    }

    public void setScanInterval(long interval){
        prefs.edit().putLong(SCAN_INTERVAL, interval).apply();
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // reschedule that follows already reads the new interval through getScanInterval.
        ScanManager.getInstance().reschedule();
    }

    public long getScanInterval(){
        return prefs.getLong(SCAN_INTERVAL, DEFAULT_SCAN_INTERVAL);
    }

    public void setInfo(byte[] info){
        String base64;
        if(info != null){
            // The bytes are kept as Base64 text because SharedPreferences holds no byte arrays;
            // getInfo decodes with the same DEFAULT flags, so the round trip returns the original
            // bytes.
            base64 = Base64.encodeToString(info, Base64.DEFAULT);
            prefs.edit().putString("user_info", base64).apply();
        } else {
            // Putting null removes the key, so getInfo then returns null.
            prefs.edit().putString("user_info", null).apply();
        }

    }

    public byte[] getInfo(){
        String base64 = prefs.getString("user_info", null);
        byte[] info = null;
        if(base64 != null){
            info = Base64.decode(base64, Base64.DEFAULT);
        }
        return info;
    }

    public String getFriendlyName() {
        // friendly_name exists only after setFriendlyName; until then the adapter name is read
        // fresh on each call.
        String storedName = prefs.getString("friendly_name", null);
        if (storedName == null) {
            // do not save default name, in case the device name changes
            storedName = BluetoothScanner.getInstance().getAdapterName();
        }
        return storedName;
    }

    public void setFriendlyName(String friendlyName) {
        prefs.edit().putString("friendly_name", friendlyName).apply();
    }

    /**
     * Enables or disables a scan type. While the app key is invalid, the scan is always stored as disabled.
     *
     * @param type  The scan type to de-/activate
     * @param enabled   Whether the scan should be enabled or not
     */
    public void setEnabled(NAScanType type, boolean enabled) {
        // The status defaults to true, so flags are stored as given until setAppKeyStatus(false)
        // has been called; after that every call stores false, even when enabled is true.
        if (getAppKeyStatus()) {
            prefs.edit().putBoolean(type.name() + "_enabled", enabled).apply();
        } else {
            // If the key is invalid, store the scan as disabled.
            prefs.edit().putBoolean(type.name() + "_enabled", false).apply();
        }
    }

    /**
     * The key is the enum constant name plus "_enabled", the same key setEnabled writes. A stored
     * flag always wins; without one, every type counts as enabled while defaultEnabledTypes is
     * null, and otherwise only the types in that set do.
     */
    public boolean isEnabled(NAScanType type) {
        return prefs.getBoolean(type.name() + "_enabled",
                (defaultEnabledTypes == null) || defaultEnabledTypes.contains(type)
        );
    }


    /**
     * Cache a set of disabled scans.
     *
     * @param disabledScans the disabled scan set to cache
     */
    public void cacheDisabledScans(Collection<NAScanType> disabledScans) {
        // Overwrites any earlier cache rather than merging with it; a null collection stores null,
        // which removes the key.
        prefs.edit().putStringSet("_cached", toStringSet(disabledScans)).apply();
    }

    /**
     * Returns the cached disabled scans and clears the cache.
     * @return the set of cached disabled scans
     */
    public Set<NAScanType> getCachedScans() {
        final Set<String> enumStrings = prefs.getStringSet("_cached", null);
        // Clearing right after the read makes the cache read-once, so a second call returns an
        // empty set.
        prefs.edit().putStringSet("_cached", null).apply();
        return toEnumSet(enumStrings, NAScanType.class);
    }


    /**
     * Marks scan types that are not to be stopped when the Bluetooth stack turns off.
     * @param persistentScantypes The scans deemed important enough not to be cancelled.
     */
    public void setScantypesAsPersistent(NAScanType... persistentScantypes){
        // A null varargs array removes the key, so getPersistentScantypes returns an empty set; a
        // call with no arguments stores an empty set, which reads back the same way.
        final Set<String> stringSet = persistentScantypes != null? toStringSet(Arrays.asList(persistentScantypes)) : null;
        prefs.edit().putStringSet("persistent", stringSet).apply();
    }

    public Set<NAScanType> getPersistentScantypes(){
        final Set<String> enumStrings = prefs.getStringSet("persistent", null);
        return toEnumSet(enumStrings, NAScanType.class);
    }


    /**
     * Maps each constant to name(), the form toEnumSet parses; null stays null so a caller can
     * remove a key by storing the result.
     */
    private static Set<String> toStringSet(Collection<? extends Enum> enums) {
        final Set<String> stringSet;
        if (enums == null) {
            stringSet = null;
        } else {
            stringSet = new HashSet<>(enums.size());
            for (Enum anEnum : enums) {
                stringSet.add(anEnum.name());
            }
        }
        return stringSet;
    }

    /**
     * A missing set yields an empty mutable HashSet rather than null, so callers can call isEmpty
     * or contains directly. A name with no matching constant makes Enum.valueOf throw; it is
     * logged and skipped, so one bad entry does not drop the rest.
     */
    private static <E extends Enum<E>> Set<E> toEnumSet(Set<String> stringSet, Class<E> enumClass) {
        final Set<E> enums;
        if (stringSet == null) {
            enums = new HashSet<>(0);
        } else {
            EnumSet<E> enumSet = EnumSet.noneOf(enumClass);
            for (String enumString : stringSet) {
                try {
                    enumSet.add(Enum.valueOf(enumClass, enumString));
                } catch (Exception e) {
                    LOG.e("Error converting enumString to enum", enumString, e);
                }
            }
            enums = enumSet;
        }
        return enums;
    }

    //client id
    public String getBrivoVanId() {
        return prefs.getString("BrivoVanId",null);
    }

    public void setBrivoVanId(String generatedBrivoVanId){
        prefs.edit().putString("BrivoVanId", generatedBrivoVanId).apply();
    }

    public void setAppKey(String appKey) {
        prefs.edit().putString("app_key", appKey).apply();
    }

    public void setPackageName(String packageName) {
        prefs.edit().putString("package_key", packageName).apply();
    }


    public String getAppKey() {
        return prefs.getString("app_key", null);
    }

    public String getPackage() {
        return prefs.getString("package_key", null);
    }

    public boolean getPrivateAdvertise(){
        return prefs.getBoolean("PrivateAdvertise", false);
    }


    public void setPrivateAdvertise(boolean isOn){
        prefs.edit().putBoolean("PrivateAdvertise", isOn).apply();
    }

    public boolean shouldRemoteScan() {
        return prefs.getBoolean(REMOTE_SCAN, false);
    }

    public void setRemoteScan(boolean useRemoteScan) {
        prefs.edit().putBoolean(REMOTE_SCAN, useRemoteScan).apply();
    }

    public void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        // SharedPreferences keeps registered listeners only by weak reference, so the caller must
        // hold a strong reference for callbacks to keep arriving.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public void setDefaultEnabledTypes(List<NAScanType> defaultEnabledTypes) {
        // Replaces any earlier default set. Duplicates in the list collapse in the EnumSet, and an
        // empty list makes every type without a stored flag read as disabled.
        this.defaultEnabledTypes = EnumSet.noneOf(NAScanType.class);
        for (int i = 0, size = defaultEnabledTypes.size(); i < size; i++) {
            this.defaultEnabledTypes.add(defaultEnabledTypes.get(i));
        }
    }

    public void setBtSScanTime(int time){
        prefs.edit().putInt("bts_scan_time", time).apply();
    }

    public int getBtSScanTime(){
        return prefs.getInt("bts_scan_time", DEFAULT_BTS_SCAN_TIME);
    }

    public void setBtleScanTime(long time){
        prefs.edit().putLong("ble_scan_time", time).apply();
    }

    public long getBtleScanTime(){
        return prefs.getLong("ble_scan_time", DEFAULT_BLE_SCAN_TIME);
    }

    public UUID getServiceUUID(){
        // Requires the stored app key to be a UUID string; UUID.fromString throws on null or on
        // any other format.
        return UUID.fromString(getAppKey());
    }
    public String getUserAgent(){
        // Built once on first use and then cached, so a later change of app key shows up only
        // after initUserAgentString is called again.
        if(userAgent == null)
            initUserAgentString();
        return userAgent;
    }

    public void initUserAgentString(){
        String versionString;
        try {
            versionString = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //shouldn't happen, app exists
            versionString = "?";
            LOG.w("Unable to get app version.");
        }

        // Produces "<package>/<version> (android;<app key>; <SDK version>; <API level>;
        // <kernel>(<incremental build>); <model> (<product>);)", with "?" as the version when the
        // package lookup fails.
        userAgent = mContext.getApplicationContext().getPackageName()
                + "/" + versionString + " "
                + "(android;" + getAppKey() + "; "
                + NAPlatform.getVersion() + "; "
                + Build.VERSION.SDK_INT + "; "
                + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + "); "
                + Build.MODEL + " (" + Build.PRODUCT + ");)";
    }

   /**
     * Returns whether the current appkey is valid or not.
     * @return  appkey status
     */
    public boolean getAppKeyStatus() {
        // Defaults to true, so a key counts as valid until a false status has been stored.
        return prefs.getBoolean("app_key_status", true);
    }

    /**
     * Returns timestamp for app key update
     * @return  app key update timestamp
     */
    public long getAppKeyStatusTimestamp() {
        long timestamp = prefs.getLong("app_key_status_timestamp", 0);

        // Store current timestamp if the value does not exist
        if (0 == timestamp) {
            timestamp = System.currentTimeMillis();
            setAppKeyStatusTimestamp(timestamp);
        }

        return timestamp;
    }

    /** Stores whether the app key is valid */
    public void setAppKeyStatus(boolean status) {
        prefs.edit().putBoolean("app_key_status", status).apply();
    }

    /** Timestamp for App Key update */
    public void setAppKeyStatusTimestamp(long timestamp) {
        prefs.edit().putLong("app_key_status_timestamp", timestamp).apply();
    }


    /**
     * Returns the server URL
     * @return  server URL
     */
    public String getServerUrl() {


        return "https://api.proximity.example";

    }

    public String getAreaServerUrl() {


        return "https://area.proximity.example";

    }


}
