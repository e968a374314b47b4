// Stand-in for Apache Cordova 3's PluginResult: a status and a JSON message for the page's callback.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {

    public enum Status {
        OK("OK"), ERROR("Error"), INVALID_ACTION("Invalid action"),
        CLASS_NOT_FOUND_EXCEPTION("Class not found"), JSON_EXCEPTION("JSON error");

        final String text;

        Status(String text) {
            this.text = text;
        }
    }

    private final Status status;
    /** The message as JSON text (a quoted string, an object or an array). */
    private final String message;
    private boolean keepCallback;

    public PluginResult(Status status) {
        this(status, status.text);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status;
        this.message = message.toString();
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }
}
