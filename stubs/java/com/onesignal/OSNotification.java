// Stand-in for OneSignal's notification: made from the JSON a push carries, e.g.
// {"payload": {"body": "...", "additionalData": {"other_user_id": "..."}}}, and given back by toJSONObject.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    private final JSONObject json;

    public OSNotification(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSONObject() {
        return json;
    }
}
