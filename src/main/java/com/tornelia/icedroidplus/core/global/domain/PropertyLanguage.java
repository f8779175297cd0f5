package com.tornelia.icedroidplus.core.global.domain;

import android.content.Context;

public class PropertyLanguage {
    private static PropertyLanguage mInstance;

    public static synchronized PropertyLanguage getInstance() {
        if (mInstance == null) {
            mInstance = new PropertyLanguage();
        }
        return mInstance;
    }

    /**
     * The language id sent to ICS: the language of the app's current locale, e.g. "en".
     */
    public String getLanguageId(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
