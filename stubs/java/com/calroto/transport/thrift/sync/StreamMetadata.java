// Stand-in for the messaging SDK's wire type of a stream's metadata: values, removed keys and a timestamp.
package com.calroto.transport.thrift.sync;

import java.util.List;
import java.util.Map;

public class StreamMetadata {
    private Long timestamp;
    private Map<String, String> metadata;
    private List<String> deleted;

    public long getTimestamp() {
        return timestamp == null ? 0L : timestamp;
    }

    public boolean isSetTimestamp() {
        return timestamp != null;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public boolean isSetMetadata() {
        return metadata != null;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public List<String> getDeleted() {
        return deleted;
    }

    public boolean isSetDeleted() {
        return deleted != null;
    }

    public void setDeleted(List<String> deleted) {
        this.deleted = deleted;
    }
}
