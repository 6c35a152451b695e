// Stand-in for the support library's ContextCompat: the framework (API 23+) calls behind it.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int getColor(Context context, int id) {
        // This needs API 23; the support library falls back to Resources.getColor on older
        // platforms.
        return context.getColor(id);
    }
}
