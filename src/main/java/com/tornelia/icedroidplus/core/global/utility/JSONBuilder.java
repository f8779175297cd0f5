/*
 * Builds one JSON object by chained addField calls and renders it as text through toString.
 */
package com.tornelia.icedroidplus.core.global.utility;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
    private final JSONObject json = new JSONObject();

    public JSONBuilder addField(String name, Object value) {
        try {
            // A null value is stored as JSONObject.NULL, so the key is still written out with a
            // null value.
            json.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // A put that throws, for example for a NaN number, is logged and the field is skipped;
            // the builder is still returned, so chaining goes on.
            IceLogger.e("JSONBuilder", "Invalid field: " + name, e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
