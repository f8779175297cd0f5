/*
 * A settings holder for the whole process. The first setContext fills the settings from resources
 * and the device's Android id. The stored context then supplies the locale and the 24-hour
 * preference. Every value stays unset until setContext is first called.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.tornelia.icedroidplus.core.R;

import java.util.Locale;

public class GlobalSettings {
    /**
     * getLocale returns this until a context has been set.
     */
    public static final Locale DEFAULT_LOCALE = Locale.US;
    private static GlobalSettings mInstance;

    public boolean shouldEnableCLDR;
    public String icsUrl;
    public String deviceId;
    public boolean filterMenusByAvailability;
    public boolean isGlobalUser;
    private Context mContext;

    public static synchronized GlobalSettings getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalSettings();
        }
        return mInstance;
    }

    /**
     * The first context given loads the settings from the settings resource.
     */
    public void setContext(Context context) {
        // Only the first call loads values; later calls only replace the stored context.
        if (mContext == null) {
            Resources resources = context.getResources();
            shouldEnableCLDR = resources.getBoolean(R.bool.should_enable_cldr);
            icsUrl = resources.getString(R.string.ics_url);
            filterMenusByAvailability = resources.getBoolean(R.bool.filter_menus_by_availability);
            isGlobalUser = resources.getBoolean(R.bool.is_global_user);
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The application context is kept, so the stored context outlives any activity that was
        // passed in.
        mContext = context.getApplicationContext();
    }

    public Locale getLocale() {
        // Read again on every call, so it follows locale changes.
        return mContext != null ? mContext.getResources().getConfiguration().getLocales().get(0) : DEFAULT_LOCALE;
    }

    public boolean is24Hour() {
        // Relies on setContext having been called, since mContext is passed as it is.
        return DateFormat.is24HourFormat(mContext);
    }
}
