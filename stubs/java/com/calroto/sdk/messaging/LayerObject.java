// Stand-in for the messaging SDK's LayerObject: anything with a layer:/// id.
package com.calroto.sdk.messaging;

import android.net.Uri;

public interface LayerObject {
    Uri getId();

    /** Kinds of objects named by change events. */
    enum Type {
        CONVERSATION,
        MESSAGE
    }
}
