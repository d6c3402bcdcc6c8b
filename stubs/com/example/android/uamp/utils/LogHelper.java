package com.example.android.uamp.utils;

import android.util.Log;

/**
 * Stand-in for the UAMP sample's (com.example.android.uamp) log helper: joins its message parts
 * into one debug log line.
 */
public final class LogHelper {
    private LogHelper() {
    }

    public static void d(String tag, Object... messages) {
        StringBuilder line = new StringBuilder();
        for (Object message : messages) {
            line.append(message);
        }
        Log.d(tag, line.toString());
    }
}
