/*
 * Static pass-throughs to android.util.Log at debug, warning and error level, with an error
 * variant that also logs a throwable's stack trace.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.util.Log;

public class IceLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
