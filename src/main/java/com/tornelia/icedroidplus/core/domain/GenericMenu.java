/*
 * A menu read from JSON by parse, which fills the public fields in place and returns the same
 * object so that subclasses can cast the result.
 */
package com.tornelia.icedroidplus.core.domain;

import org.json.JSONObject;

public class GenericMenu {
    public String id;
    public String name;
    public String systemFunction;
    public boolean includeInCarousel;
    public boolean isCheckerboardLayout;
    public boolean includeInCardGrid;

    /**
     * Reads the fields every menu of an ICS reply has.
     */
    public GenericMenu parse(JSONObject json) {
        // A missing id or systemFunction stays null, a missing name becomes empty, and missing
        // flags are false.
        id = json.optString("id", null);
        name = json.optString("name", "");
        systemFunction = json.optString("systemFunction", null);
        includeInCarousel = json.optBoolean("includeInCarousel");
        isCheckerboardLayout = json.optBoolean("isCheckerboardLayout");
        includeInCardGrid = json.optBoolean("includeInCardGrid");
        return this;
    }
}
