/*
 * Thin wrapper over android.util.Log; the one-argument D uses the PepperTalk tag, and a null
 * message is logged as the text null.
 */
package com.solnevex.peppertalk.util;

import android.util.Log;

/**
 * Debug and error log of the library.
 */
public class Logger {
    private static final String TAG = "PepperTalk";

    public static void D(String msg) {
        D(TAG, msg);
    }

    public static void D(String tag, String msg) {
        Log.d(tag, "" + msg);
    }

    public static void E(String tag, String msg, Throwable t) {
        Log.e(tag, "" + msg, t);
    }
}
