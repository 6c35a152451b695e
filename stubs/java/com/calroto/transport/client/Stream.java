// Stand-in for the messaging SDK's sync stream handle: its server id and local database id.
package com.calroto.transport.client;

import java.util.UUID;

public interface Stream {
    UUID getStreamId();

    Long getLocalId();
}
