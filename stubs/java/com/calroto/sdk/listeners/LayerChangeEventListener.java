// Stand-in for the messaging SDK's change listener; called on the main thread.
package com.calroto.sdk.listeners;

import com.calroto.sdk.changes.LayerChangeEvent;

public interface LayerChangeEventListener {
    void onChangeEvent(LayerChangeEvent event);
}
