/*
 * Writes each given message to the Android debug log under one fixed tag.
 */
package com.brarotra.sdk.internal.logging;

import android.util.Log;

public class SdkLog {
    private static final String TAG = "SdkLog";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
