// Stand-in for the messaging SDK's internal Log: writes to android.util.Log under per-class tags.
package com.calroto.sdk.internal.util;

public final class Log {
    private static final String TAG = "LayerSDK";

    private Log() {
    }

    public static final class Tag {
        final String name;

        Tag(String name) {
            this.name = name;
        }
    }

    public static Tag tag(Class<?> type) {
        return new Tag(type.getSimpleName());
    }

    public static boolean isTraceEnabled() {
        return android.util.Log.isLoggable(TAG, android.util.Log.VERBOSE);
    }

    public static void trace(String message) {
        android.util.Log.v(TAG, message);
    }

    public static boolean isLoggable(int level) {
        return android.util.Log.isLoggable(TAG, level);
    }

    public static void error(Tag tag, String message, Throwable error) {
        android.util.Log.e(tag.name, message, error);
    }
}
