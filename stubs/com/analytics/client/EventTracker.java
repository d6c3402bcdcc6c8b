/*
 * Writes only to the Android log. sendLog raises any level below Log.VERBOSE to VERBOSE, and
 * sendEvent marks events sent before start().
 */
package com.analytics.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the analytics service's client, which can't be had here: it sends nothing and
 * writes each event to the log instead.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private final String version;
    private final URI endpoint;
    private boolean started;

    public EventTracker(Context context, String versionSuffix, String url)
            throws PackageManager.NameNotFoundException, URISyntaxException {
        this.version = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName + versionSuffix;
        this.endpoint = new URI(url);
    }

    public void start() {
        started = true;
        Log.i(TAG, "tracking " + version + " for " + endpoint.getHost());
    }

    public void sendEvent(String event) {
        Log.i(TAG, "event " + event + (started ? "" : " (not started)"));
    }

    public void sendException(Throwable t, String title, boolean fatal) {
        Log.i(TAG, "exception " + title + (fatal ? " (fatal)" : ""), t);
    }

    public void sendLog(int level, String title, String message, boolean immediate) {
        Log.println(Math.max(Log.VERBOSE, level), TAG, title + ": " + message);
    }

    public void sendCategorizedLog(String title, String category, String message, boolean immediate) {
        Log.i(TAG, category + "/" + title + ": " + message);
    }
}
