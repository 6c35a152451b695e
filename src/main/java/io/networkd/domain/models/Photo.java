/*
 * Holds an image path with an optional id, a synced flag that starts false, and a float progress
 * value starting at 0. toJson writes only id and path, and returns null rather than an object for
 * a null photo.
 */
package io.networkd.domain.models;

import com.google.gson.JsonObject;

public class Photo {
    private String id;
    private String path;
    private boolean synced = false;
    private float progress;

    public Photo(String path) {
        this.path = path;
    }

    public Photo(String id, String path, boolean synced) {
        this.id = id;
        this.path = path;
        this.synced = synced;
    }

    public Photo(String path, boolean synced) {
        this.path = path;
        this.synced = synced;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public static JsonObject toJson(Photo photo) {
        JsonObject json = new JsonObject();

        if (photo != null) {
            json.addProperty("id", photo.getId());
            json.addProperty("path", photo.getPath());
        } else {
            // Person passes this null to Gson's add, which stores a JSON null; Person.fromJson
            // then leaves that avatar unset.
            json = null;
        }

        return json;
    }
}
