/*
 * At startup, loads the descriptions, gives itself to GlobalSettings and creates the single
 * IceAllatroGlue; get reaches this object from any context.
 */
package com.tornelia.icedroidplus.core.application;

import android.app.Application;
import android.content.Context;

import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

public class IceApp extends Application {
    private IceAllatroGlue iceAllatroGlue;

    /**
     * The cast only succeeds where this class is the application.
     */
    public static IceApp get(Context context) {
        return (IceApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IceDescriptions.load(this);
        // As the first call, this one loads the GlobalSettings values.
        GlobalSettings.getInstance().setContext(this);
        iceAllatroGlue = new IceAllatroGlue(this);
    }

    public IceAllatroGlue getIceAllatroGlue() {
        return iceAllatroGlue;
    }
}
