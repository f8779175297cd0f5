/*
 * Holds the main menus in one lazily created instance for the whole process. update posts the
 * language and device id to the ICS main menus path on a background pool, parses the reply, keeps
 * the menus only when that succeeds, and then calls every registered listener's menu and session
 * callbacks with the outcome. Example: a body [{"type":"card"},{}] yields a CardMenu followed by a
 * GenericMenu.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.tornelia.icedroidplus.core.domain.CardMenu;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionUpdatedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The guest's session with ICS: the hotel's main menus.
 */
public class Session {
    public static final String TAG = "Session";
    public static final String MAIN_MENUS_PATH = "WSMenuService.asmx/GetMainMenus";
    private static Session mInstance;
    /**
     * Static and copy-on-write: the loop in update iterates a snapshot, so a listener added or
     * removed during a round neither throws nor changes that round.
     */
    private static final List<OnSessionUpdatedListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * volatile, so a list set on a pool thread is seen by other threads; null until the first
     * successful update, and a failed update keeps the previous list.
     */
    public volatile List<GenericMenu> mMenus;

    public static synchronized Session getInstance() {
        if (mInstance == null) {
            mInstance = new Session();
        }
        return mInstance;
    }

    public static void addOnSessionUpdatedListener(OnSessionUpdatedListener listener) {
        listeners.add(listener);
    }

    public static void removeOnSessionUpdatedListener(OnSessionUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Loads the main menus in the background and keeps them when the load succeeds, then tells
     * the listeners on that background thread.
     */
    public void update(Context context, boolean force, String caller) {
        IceLogger.d(TAG, "update from " + caller + (force ? ", forced" : ""));
        // The application context is captured instead of the caller's, so the task does not keep
        // an activity alive while it runs.
        Context appContext = context.getApplicationContext();
        // This pool runs tasks in parallel, so two updates can overlap, and the one to finish last
        // sets mMenus.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            JSONBuilder builder = new JSONBuilder();
            builder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(appContext));
            builder.addField("device", GlobalSettings.getInstance().deviceId);
            // Blocks this pool thread until the reply is read; an I/O failure comes back as a
            // response, not an exception.
            ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + MAIN_MENUS_PATH, builder.toString());
            // An unsuccessful reply and an unparsable body both give null, which keeps the old
            // menus and reports false.
            List<GenericMenu> menus = response.success() ? parseMenus(response.mResponse) : null;
            if (menus != null) {
                mMenus = menus;
            }
            for (OnSessionUpdatedListener listener : listeners) {
                // Menu callback first, then session callback, both with the same outcome.
                listener.onMenusUpdated(menus != null);
                listener.onSessionUpdated(menus != null);
            }
        });
    }

    /**
     * Menus of type "card" are card menus, the others plain menus.
     */
    private static List<GenericMenu> parseMenus(String json) {
        try {
            JSONArray array = new JSONArray(json);
            List<GenericMenu> menus = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject menu = array.getJSONObject(i);
                // A missing type reads as the empty string, so such an entry becomes a plain
                // GenericMenu.
                menus.add(("card".equals(menu.optString("type")) ? new CardMenu() : new GenericMenu()).parse(menu));
            }
            return menus;
        } catch (JSONException e) {
            // A body that is not a JSON array, or any entry that is not an object, discards the
            // whole list.
            IceLogger.e(TAG, "Invalid main menus", e);
            return null;
        }
    }
}
