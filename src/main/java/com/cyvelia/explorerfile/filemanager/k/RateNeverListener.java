package com.cyvelia.explorerfile.filemanager.k;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;

/**
 * Listens for when the user clicks Never on the rating prompt. We remember
 * that they clicked it, so we never show the dialog again.
 */
final class RateNeverListener implements DialogInterface.OnClickListener {
    final SharedPreferences preferences;
    final Activity activity;

    RateNeverListener(final SharedPreferences preferences,
                      final Activity activity) {
        this.preferences = preferences;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        AnalyticsTracker.getInstance().event("rate", "rate_never")
                .withLongParam("count", AppPreferences.getLaunchCount()).send();

        final SharedPreferences.Editor editor = preferences.edit();
        // 2 marks Never, and showRatingDialog skips the prompt for good once it is stored.
        editor.putLong("RATING_TIME", 2);
        // commit is synchronous, so the choice is written before the activity finishes.
        editor.commit();
        activity.finish();
    }
}
