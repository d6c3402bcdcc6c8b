package com.cyvelia.explorerfile.filemanager.k;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;

/**
 * Listens for when the user clicks Yes on the rating dialog. We remember
 * that they clicked it, so we never show the dialog again. Then send them to
 * the Play Store.
 */
final class RateYesListener implements DialogInterface.OnClickListener {
    final SharedPreferences preferences;
    final Context context;

    RateYesListener(final SharedPreferences preferences,
                    final Context context) {
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        AnalyticsTracker.getInstance().event("rate", "rate_yes")
                .withLongParam("count", AppPreferences.getLaunchCount()).send();

        final SharedPreferences.Editor editor = preferences.edit();
        // 1 marks Yes, and showRatingDialog never shows the prompt again once it is stored.
        editor.putLong("RATING_TIME", 1);
        // commit writes synchronously, so the choice is saved before the store is opened.
        editor.commit();

        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // When the task is reset from the launcher, the store screen is cleared from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Unlike the other choices, this one does not finish the activity.
        context.startActivity(intent);
    }
}
