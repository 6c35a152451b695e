// Stand-in for the messaging SDK's LayerChangeEvent: the changes one sync brought to a client.
package com.calroto.sdk.changes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayerChangeEvent {
    private final List<LayerChange> changes;

    public LayerChangeEvent(List<LayerChange> changes) {
        this.changes = Collections.unmodifiableList(new ArrayList<>(changes));
    }

    public List<LayerChange> getChanges() {
        return changes;
    }
}
