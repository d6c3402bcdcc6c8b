package xavier.lib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Xavier ad SDK, which can't be had here. It lets the app's calls run and
 * shows no ad.
 */
public final class XavierAPI {
    private static final String TAG = "XavierAPI";
    private static boolean started;

    private XavierAPI() {
    }

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void start(Context context) {
        started = true;
    }

    /** Shows no interstitial: there is no ad service behind this stand-in. */
    public static void showInterstitial(Activity activity) {
        Log.d(TAG, "interstitial skipped, started=" + started);
    }
}
