/*
 * A static registry of language-change listeners, notified by MainIceActivity when the locale
 * changes.
 */
package com.tornelia.icedroidplus.core.global.domain;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Language {
    /**
     * Copy-on-write lets listeners add or remove themselves during notification; the loop sees the
     * list as it was when the loop began.
     */
    private static final List<OnLanguageChangedListener> listeners = new CopyOnWriteArrayList<>();

    public interface OnLanguageChangedListener {
        void onLanguageChanged();
    }

    public static void addOnLanguageChangedListener(OnLanguageChangedListener listener) {
        // Adding the same listener twice means it is notified twice.
        listeners.add(listener);
    }

    public static void removeOnLanguageChangedListener(OnLanguageChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener that the app's language changed.
     */
    public static void notifyLanguageChanged() {
        for (OnLanguageChangedListener listener : listeners) {
            listener.onLanguageChanged();
        }
    }
}
