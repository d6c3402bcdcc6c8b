package com.cyvelia.explorerfile.filemanager.async;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Small helpers: dp to pixel conversion and a check for an activity that handles an intent.
 */
public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
