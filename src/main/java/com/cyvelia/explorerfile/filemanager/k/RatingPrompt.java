package com.cyvelia.explorerfile.filemanager.k;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;

import java.util.Random;

/**
 * Displays a prompt to the user asking to rate the application on the Play Store.
 */
public class RatingPrompt {
    /**
     * Displays a dialog to the user asking them to rate the app. Will not be
     * shown if they have previously clicked an option, or if the app has been
     * loaded too few times, or the store cannot be opened.
     */
    public static boolean showRatingDialog(final Activity activity) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        long now = System.currentTimeMillis();

        // RATING_TIME is 0 if the user never answered, 1 after Yes, 2 after Never, and otherwise
        // the earliest time in millis to ask again.
        long ratingTime = preferences.getLong("RATING_TIME", 0L);

        // Once a deferral time is stored, the launch count is no longer checked.
        if (ratingTime == 0) {
            // The threshold is random in 5..19 and drawn again on every call, so the prompt can
            // appear at any launch count from 5.
            int launchThreshold = new Random().nextInt(15) + 5;

            if (AppPreferences.getLaunchCount() < launchThreshold) {
                return false;
            }
        }
        // 1 and 2 are markers, not times. A stored deferral blocks the prompt until it has passed,
        // and 0 always passes this time check.
        if (ratingTime != 1 && ratingTime != 2 && ratingTime <= now) {
            // With no app that handles market links, no prompt is shown and false is returned.
            if (canOpenMarket(activity)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.rate_title);
                builder.setMessage(R.string.rate_message);

                builder.setPositiveButton(R.string.rate_yes, new RateYesListener(preferences, activity));
                builder.setNegativeButton(R.string.rate_not_now, new RateLaterListener(preferences, activity));
                builder.setNeutralButton(R.string.rate_never, new RateNeverListener(preferences, activity));
                // Dismissing the dialog, for example with Back, defers the prompt by 20 days.
                builder.setOnCancelListener(new RateCancelListener(preferences, activity));

                builder.create().show();
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one activity handles the intent as a default action.
     */
    public static boolean canResolve(final Context context, final Intent intent) {
        return (context.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
    }

    public static boolean canOpenMarket(final Context context) {
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "market://details?id=" + context.getPackageName()));

        return canResolve(context, marketIntent);
    }
}
