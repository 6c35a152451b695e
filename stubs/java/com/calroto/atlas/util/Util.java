// Stand-in for the Atlas UI kit's Util: the display-name helper over the SDK's Identity.
package com.calroto.atlas.util;

import com.calroto.sdk.messaging.Identity;

public final class Util {
    private Util() {
    }

    /** The identity's display name, else its first and last names, else its user id. */
    public static String getDisplayName(Identity identity) {
        if (identity == null) return "";
        String name = identity.getDisplayName();
        if (name != null && !name.trim().isEmpty()) return name;
        String first = identity.getFirstName();
        String last = identity.getLastName();
        name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        return name.isEmpty() ? identity.getUserId() : name;
    }
}
