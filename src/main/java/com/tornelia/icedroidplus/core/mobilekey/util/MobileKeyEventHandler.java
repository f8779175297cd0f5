/*
 * A lazily created, process-wide handler for floating key events whose two callbacks only write a
 * debug log line. getInstance is synchronized, so concurrent first calls still create one
 * instance.
 */
package com.tornelia.icedroidplus.core.mobilekey.util;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

public class MobileKeyEventHandler {
    private static final String TAG = "MobileKeyEventHandler";
    private static MobileKeyEventHandler mInstance;

    public static synchronized MobileKeyEventHandler getInstance() {
        if (mInstance == null) {
            mInstance = new MobileKeyEventHandler();
        }
        return mInstance;
    }

    public void onFloatingKeyTapped() {
        IceLogger.d(TAG, "Floating key tapped");
    }

    public void onFloatingKeyCreated() {
        IceLogger.d(TAG, "Floating key created");
    }
}
