/*
 * Wraps one EventTracker in a shared instance that forwards plain events, exceptions, leveled
 * messages and categorized messages to it. init must run before getInstance returns anything but
 * null, and later init calls keep the first instance.
 */
package com.cyvelia.explorerfile.filemanager;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.analytics.client.EventTracker;

import java.net.URISyntaxException;

public class AnalyticsLogger {

    static AnalyticsLogger instance;

    public static void init(Application app) {
        if (instance == null) {
            instance = new AnalyticsLogger(app);
        }
    }

    public static AnalyticsLogger getInstance() {
        return instance;
    }

    EventTracker tracker;

    /**
     * If the EventTracker constructor or start throws either caught exception, the stack trace is
     * printed and tracker is left unstarted or null. logException, logMessage and logCategory
     * catch any Exception, so their failures only print a trace. logEvent has no such guard.
     */
    AnalyticsLogger(Context context) {
        try {
            tracker = new EventTracker(context, "-release", "http://analytics.example");
            tracker.start();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void logEvent(String event) {
        tracker.sendEvent(event);
    }

    public void logException(String title, Throwable t) {
        try {
            tracker.sendException(t, title, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logMessage(String title, String message) {
        try {
            // Every message goes out with the fixed level 2 and the final flag set to true.
            tracker.sendLog(2, title, message, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logCategory(String category, String title, String message) {
        try {
            tracker.sendCategorizedLog(title, category, message, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
