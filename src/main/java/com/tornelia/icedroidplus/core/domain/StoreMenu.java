/*
 * Parses a tree of store menus from JSON. Every top-level entry becomes a StoreMenu with its store
 * id, opening times and children. A nested entry becomes a StoreMenu only if it has a children
 * key, and a plain GenericMenu otherwise. parseArray recurses through each children array.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StoreMenu extends GenericMenu {
    public List<GenericMenu> children = new ArrayList<>();
    public String storeId;
    public List<StoreMenuTime> menuTimes = new ArrayList<>();

    /**
     * Parses the store menus of an ICS reply, a JSON array. Children that hold children of their
     * own are store menus too; the others are items.
     */
    public static List<GenericMenu> parseJsonList(String json) {
        try {
            return parseArray(new JSONArray(json), true);
        } catch (JSONException e) {
            IceLogger.e("StoreMenu", "Invalid store menus", e);
            // A reply that is not a JSON array gives null rather than an empty list, so callers
            // must check for it.
            return null;
        }
    }

    private static List<GenericMenu> parseArray(JSONArray array, boolean topLevel) {
        List<GenericMenu> menus = new ArrayList<>();
        // A missing children array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (json == null) {
                continue;
            }
            // At the top level every entry becomes a store menu, even one without children.
            if (!topLevel && !json.has("children")) {
                menus.add(new GenericMenu().parse(json));
                continue;
            }
            // The cast holds because parse returns the same object it was called on.
            StoreMenu menu = (StoreMenu) new StoreMenu().parse(json);
            menu.storeId = json.optString("storeId", null);
            menu.children = parseArray(json.optJSONArray("children"), false);
            JSONArray times = json.optJSONArray("menuTimes");
            for (int t = 0; times != null && t < times.length(); t++) {
                StoreMenuTime time = new StoreMenuTime();
                // Missing start or end times become empty strings.
                time.startTime = times.optJSONObject(t).optString("startTime");
                time.endTime = times.optJSONObject(t).optString("endTime");
                menu.menuTimes.add(time);
            }
            menus.add(menu);
        }
        return menus;
    }
}
