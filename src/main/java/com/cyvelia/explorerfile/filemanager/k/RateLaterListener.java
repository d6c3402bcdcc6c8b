package com.cyvelia.explorerfile.filemanager.k;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;

/**
 * Listens for when the user clicks Later on the rating prompt. We remember
 * what time they clicked it at, so we can show the dialog again in 40 days.
 */
final class RateLaterListener implements DialogInterface.OnClickListener {
    final SharedPreferences preferences;
    final Activity activity;

    RateLaterListener(final SharedPreferences preferences,
                      final Activity activity) {
        this.preferences = preferences;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Later is logged under the key rate_no.
        AnalyticsTracker.getInstance().event("rate", "rate_no")
                .withLongParam("count", AppPreferences.getLaunchCount()).send();

        final SharedPreferences.Editor editor = preferences.edit();
        // Ask again in 40 days: 40 * 86,400,000 = 3,456,000,000 ms. This is above the int range,
        // and it fits because DAY_IN_MILLIS is long.
        final long rateTime = System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 40);
        editor.putLong("RATING_TIME", rateTime);
        editor.commit();

        // Closes the activity that showed the prompt.
        activity.finish();
    }
}
