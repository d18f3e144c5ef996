/*
 * Sends messages to android.util.Log under one tag, each method only when level reaches its
 * threshold, from 5 for verbose down to 1 for error.
 */
package com.welravia.talklibrary.util;

import android.util.Log;

public class Logger {
    private static String TAG = "LogUtils";
    
    /**
     * At 5 every method logs; at 0 none would.
     */
    private static int level = 5;
    
    public static void verbose(String message) {
        if (level >= 5) {
            Log.v(TAG, message);
        }
    }
    
    public static void debug(String message) {
        if (level >= 4) {
            Log.d(TAG, message);
        }
    }
    public static void info(String message) {
        if (level >= 3) {
            Log.i(TAG, message);
        }
    }
    public static void warn(String message) {
        if (level >= 2) {
            Log.w(TAG, message);
        }
    }
    public static void error(String message) {
        if (level >= 1) {
            Log.e(TAG, message);
        }
    }
}
