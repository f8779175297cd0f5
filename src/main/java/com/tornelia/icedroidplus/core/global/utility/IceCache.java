/*
 * Reads one boolean flag from the app-private IceCache preferences file, falling back to
 * defaultValue when the key is absent.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;

public class IceCache {
    public static final String PREFERENCES = "IceCache";

    public static boolean get(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
