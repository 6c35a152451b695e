/*
 * Builds a fixed Android log tag for each class from its package, then sends messages to
 * android.util.Log and, when forwarding is on, to the shared Logentries instance. The constructor
 * sets the tag once through buildTag. Static switches shared by every instance decide on each call
 * whether a message reaches Log. Each level has a plain-string form and a varargs form that joins
 * its items first. The device helpers turn NADevice collections into one readable line or block.
 */
package com.brivovan.sdk.proximity;

import android.util.Log;

import java.util.Collection;
import java.util.Iterator;

public class Logger {

    /**
     * Fallback tag for any class whose package matches no category and for the cases where
     * buildTag produces nothing.
     */
    protected final static String SDK_TAG = "NA:SDK";
    protected final static String PLATFORM = "NA:";
    protected final static String APPLICATION = "A:";
    /**
     * Prefixes are checked in order and the first match wins. The sdk subpackages must therefore
     * stay ahead of "com.brivovan.sdk", or debug tags would carry a longer subpackage part.
     */
    protected final static String[][] LOG_CATEGORY = new String[][]{
            {"com.brivovan.sdk.proximity", PLATFORM},
            {"com.brivovan.sdk.util", PLATFORM},
            {"com.brivovan.sdk", PLATFORM},
            {"com.brivovan.toothtag.ng", APPLICATION},
            {"com.brivovan.inqtel", APPLICATION},
            {"com.brivovan.share", APPLICATION},
            {"com.brivovan.app", APPLICATION},
    };

    /**
     * Every tag built here is kept to at most 23 characters.
     */
    protected final static int MAX_TAG_LENGTH = 23;
    /**
     * Integer division gives 11, so a cut tag is 11 characters, an underscore and 11 characters,
     * which is 23 in all.
     */
    protected final static int HALF_TAG_LENGTH = (MAX_TAG_LENGTH / 2);

    protected static boolean DEBUG_LOG_OVERRIDE = false;
    /**
     * Copied once at class initialization, while the override is still false. setDebugLogging
     * later changes only DEBUG_LOG_OVERRIDE, which shouldDebugLog reads beside this value.
     */
    protected final static boolean DEBUG_ENABLED = DEBUG_LOG_OVERRIDE;

    /**
     * Static, so setLogEntriesEnabled on any one instance switches forwarding for every Logger.
     */
    private static boolean logEntriesEnabled = false;

    /**
     * Starts from DEBUG_ENABLED, so info output is off until setInfoLogging turns it on.
     */
    protected static boolean INFO_ENABLED = DEBUG_ENABLED;
    protected static boolean APP_LOGGING = false;

    /**
     * Starts true and buildTag only ever sets it true, so APP_LOGGING affects every instance.
     */
    protected boolean mIsAppTag = true;

    protected final String mCategoryTag;

    public Logger(Class<?> cls) {
        this.mCategoryTag = buildTag(cls);
    }

    public Logger(Class<?> cls, String tag) {
        // The suffix is added after buildTag has applied its length cap, so these tags can be
        // longer than 23 characters.
        this.mCategoryTag = buildTag(cls) + ":" + (tag);
    }

    /**
     * Takes effect on the next debug check, because shouldDebugLog reads this field on every call.
     */
    public static void setDebugLogging(boolean enable) {
        DEBUG_LOG_OVERRIDE = enable;
    }

    public static void setInfoLogging(boolean enable) {
        INFO_ENABLED = enable;
    }

    public static void setAppLogging(boolean enable) {
        APP_LOGGING = enable;
    }

    static {
        // Runs once when the class is loaded, before any Logger is created.
        Log.i(SDK_TAG, "Debug Logging: " + DEBUG_ENABLED);
    }

    /**
     * Uses the first category whose prefix matches the package. With DEBUG_ENABLED false, an exact
     * package match leaves result null, so the tag becomes "NA:SDK". A deeper package under an
     * APPLICATION prefix gives "A:" plus the simple class name. A deeper package under a PLATFORM
     * prefix also falls back to "NA:SDK".
     */
    protected String buildTag(Class<?> cls) {
        String result = null;

        String packageName = cls.getPackage().getName();

        // Main loop
        for (String[] pair : LOG_CATEGORY) {
            if (packageName.startsWith(pair[0])) {
                if (packageName.equals(pair[0])) {
                    if (DEBUG_ENABLED) {
                        // In debug mode use the category prefix and the simple class name for the tag
                        result = pair[1] + cls.getSimpleName();
                    }
                } else {
                    if (DEBUG_ENABLED) {
                        // Example: com.brivovan.sdk.proximity.x.Foo gives "NA:x.Foo". If the result
                        // exceeds 23 characters, only the first character of the subpackage is
                        // kept.
                        result = pair[1] + packageName.substring(pair[0].length() + 1) + "." + cls.getSimpleName();

                        if (result.length() > MAX_TAG_LENGTH) {
                            result = pair[1] + packageName.substring(pair[0].length() + 1, pair[0].length() + 2) + "." + cls.getSimpleName();
                        }
                    } else {
                        // We now know that the class is within the correct package, we do
                        // not know if this is an SDK or an app class.
                        if (pair[1].equals(APPLICATION)) {
                            // Its an application class so mark it as an app tag
                            mIsAppTag = true;
                            result = pair[1] + cls.getSimpleName();
                        }
                    }
                }
                // Stops at the first matching prefix even when result is still null, so a later,
                // shorter prefix is never tried.
                break;
            }
        }

        if (result == null) {
            // This is unknown and probably not supposed to be there so use the SDK Tag
            result = SDK_TAG;
        }

        // For example, a 30-character tag keeps characters 0 to 10, adds "_", then keeps its last
        // 11 characters.
        if (result.length() > MAX_TAG_LENGTH) {
            // The tag is too long so we stick the start and the end together.
            result = new StringBuilder(MAX_TAG_LENGTH).append(result.substring(0, HALF_TAG_LENGTH)).
                    append("_").append(result.substring(result.length() - HALF_TAG_LENGTH)).
                    toString();
        }

        return result;
    }

    protected boolean shouldInfoLog(int level) {
        // An app tag with APP_LOGGING on passes without asking Log. Otherwise INFO_ENABLED must be
        // on and Log.isLoggable must allow this tag at the given level.
        return (mIsAppTag && APP_LOGGING) || (INFO_ENABLED && Log.isLoggable(this.mCategoryTag, level));
    }

    protected boolean shouldDebugLog() {
        // Any one of the three conditions is enough, and when it holds, the level checks in i, w
        // and e are skipped.
        return DEBUG_ENABLED || DEBUG_LOG_OVERRIDE || (APP_LOGGING && mIsAppTag);
    }

    public boolean shouldLogtoLogEntries() {
        return logEntriesEnabled;
    }

    public void setLogEntriesEnabled(boolean enable) {
        logEntriesEnabled = enable;
    }

    /**
     * The Logentries call throws if forwarding is enabled before Logentries.init has run, because
     * get still returns null.
     */
    public void d(String log) {
        if (shouldDebugLog()) {
            Log.d(this.mCategoryTag, log);
        }

        // Logentries debug information
        if (shouldLogtoLogEntries()) {
            Logentries.get().debug(log);
        }
    }

    public void d(Object... logItems) {
        // The string is built at most once. It stays null when debug output is off and is built
        // only if forwarding needs it.
        String log = null;
        if (shouldDebugLog()) {
            log = buildLogString(logItems);
            Log.d(this.mCategoryTag, log);
        }

        // Logentries debug information
        if (shouldLogtoLogEntries()) {
            Logentries.get().debug((log == null) ? buildLogString(logItems) : log);
        }
    }

    /**
     * Info output goes to Log when either debug logging or info logging passes. Forwarded text is
     * sent through Logentries.debug.
     */
    public void i(String log) {
        if (shouldDebugLog()) {
            Log.i(this.mCategoryTag, log);
        } else if (shouldInfoLog(Log.INFO)) {
            Log.i(this.mCategoryTag, log);
        }

        // Logentries debug information
        if (shouldLogtoLogEntries()) {
            Logentries.get().debug(log);
        }
    }

    public void i(Object... logItems) {
        String log = buildLogString(logItems);
        if (shouldDebugLog()) {
            Log.i(this.mCategoryTag, log);
        } else if (shouldInfoLog(Log.INFO)) {
            Log.i(this.mCategoryTag, log);
        }

        // Logentries debug information
        if (shouldLogtoLogEntries()) {
            Logentries.get().debug(log);
        }
    }

    /**
     * If the debug check fails, the platform's own WARN setting for this tag decides whether the
     * message goes to Log.
     */
    public void w(String log) {
        if (shouldDebugLog()) {
            Log.w(this.mCategoryTag, log);
        } else if (Log.isLoggable(this.mCategoryTag, Log.WARN)) {
            Log.w(this.mCategoryTag, log);
        }

        // Logentries debug information
        if (shouldLogtoLogEntries()) {
            Logentries.get().warn(log);
        }
    }

    /**
     * The items are joined first, even when neither Log nor forwarding uses the result.
     */
    public void w(Object... logItems) {
        String log = buildLogString(logItems);
        if (shouldDebugLog()) {
            Log.w(this.mCategoryTag, log);
        } else if (Log.isLoggable(this.mCategoryTag, Log.WARN)) {
            Log.w(this.mCategoryTag, log);
        }

        // Logentries debug information
        if (shouldLogtoLogEntries()) {
            Logentries.get().warn(log);
        }
    }

    public void e(String log) {
        if (shouldDebugLog()) {
            Log.e(this.mCategoryTag, log);
        } else if (Log.isLoggable(this.mCategoryTag, Log.ERROR)) {
            Log.e(this.mCategoryTag, log);
        }

        // Logentries debug information
        if (shouldLogtoLogEntries()) {
            Logentries.get().error(log);
        }
    }

    public void e(Object... logItems) {
        String log = buildLogString(logItems);
        if (shouldDebugLog()) {
            Log.e(this.mCategoryTag, log);
        } else if (Log.isLoggable(this.mCategoryTag, Log.ERROR)) {
            Log.e(this.mCategoryTag, log);
        }

        // Logentries debug information
        if (shouldLogtoLogEntries()) {
            // This varargs error form sends its text to Logentries.warn, while the string forms
            // send to Logentries.error.
            Logentries.get().warn(log);
        }
    }

    public void e(String log, Throwable e) {
        if (shouldDebugLog()) {
            Log.e(this.mCategoryTag, log, e);
        } else if (Log.isLoggable(this.mCategoryTag, Log.ERROR)) {
            Log.e(this.mCategoryTag, log, e);
        }

        // Logentries debug information
        if (shouldLogtoLogEntries()) {
            // Adds the throwable's toString on a new line. This calls e.toString, so a null
            // throwable throws here.
            Logentries.get().error(log + "\n" + e.toString());
        }
    }

    /**
     * Helper method for the SDK to log the given devices with their name, id and status.
     */
    public void devices(String description, String trace, Collection<? extends NADevice> collection) {
        // All output from this method depends on the debug check and is written at INFO level.
        if (shouldDebugLog()) {
            StringBuilder builder = null;

            // A null or empty collection logs just "NONE", without the description or trace.
            if ((collection != null) && (collection.size() > 0)) {
                // Capacity is only a guess of 20 characters per device, and the builder grows as
                // needed.
                builder = new StringBuilder(collection.size() * 20);
                builder.append(description);

                if (trace != null) {
                    builder.append(trace);
                }

                builder.append(":");

                boolean start = true;
                for (NADevice entry : collection) {
                    if (!start) {
                        builder.append(", ");
                    } else {
                        start = false;
                    }

                    // Each entry is written as name[id]:status, with ", " between entries but not
                    // before the first.
                    builder.append(entry.getName()).append("[").
                            append(entry.getId()).append("]").
                            append(":").append(entry.getStatus());
                }
            } else {
                builder = new StringBuilder("NONE");
            }

            Log.i(this.mCategoryTag, builder.toString());
        }
    }

    /**
     * Builds the string without checking any switch, so the caller decides whether to log it.
     */
    public static String devices(Collection<? extends NADevice> collection) {
        StringBuilder builder = null;

        if ((collection != null) && (collection.size() > 0)) {
            builder = new StringBuilder(collection.size() * 100);
            builder.append(":");

            Iterator<? extends NADevice> iterator = collection.iterator();
            while (iterator.hasNext()) {
                NADevice entry = iterator.next();

                // When a device's name equals its id, it is shown as the word "null" instead of
                // repeating the id.
                if (!entry.getName().equals(entry.getId())) {
                    builder.append(entry.getName());
                } else {
                    builder.append("null");
                }

                // Only the first 8 characters of the id are kept, so every id must be at least 8
                // characters long or substring throws.
                builder.append(" [").
                        append(entry.getId().substring(0, 8)).
                        append("...").
                        append("]").
                        append(":").append(entry.getStatus());

                // Adds the separator and a line break only between entries, so nothing follows the
                // last one.
                if (iterator.hasNext()) {
                    builder.append(", \n");
                }
            }
        } else {
            builder = new StringBuilder("NONE");
        }

        return builder.toString();
    }

    public void devices(String description, Collection<? extends NADevice> collection) {
        devices(description, null, collection);
    }

    /**
     * Joins the items with no separator. StringBuilder.append writes a null item as "null", and an
     * empty array gives "".
     */
    protected String buildLogString(Object... logItems) {
        StringBuilder builder = new StringBuilder(logItems.length * 20);
        for (Object item : logItems) {
            builder.append(item);
        }
        return builder.toString();
    }
}
