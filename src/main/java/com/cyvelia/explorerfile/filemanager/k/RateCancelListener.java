/*
 * Handles the rating dialog being dismissed without pressing a button. It logs a rate_cancel event
 * with the launch count, stores a time twenty days ahead under RATING_TIME so RatingPrompt waits
 * until then, and closes the activity.
 */
package com.cyvelia.explorerfile.filemanager.k;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;

final class RateCancelListener implements DialogInterface.OnCancelListener {
    final SharedPreferences preferences;
    final Activity activity;

    RateCancelListener(final SharedPreferences preferences,
                       final Activity activity) {
        this.preferences = preferences;
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        AnalyticsTracker.getInstance().event("rate", "rate_cancel")
                .withLongParam("count", AppPreferences.getLaunchCount()).send();

        final SharedPreferences.Editor editor = preferences.edit();
        // Example: a cancel at time T stores T + 20 × 86,400,000 ms, that is T + 1,728,000,000 ms.
        final long rateTime = System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 20);
        editor.putLong("RATING_TIME", rateTime);
        // commit writes synchronously, so the value is saved before finish runs.
        editor.commit();
        activity.finish();
    }
}
