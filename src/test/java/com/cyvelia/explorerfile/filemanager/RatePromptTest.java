/*
 * Checks the rating prompt against a seeded launch count. With a store app able to open market:
 * links, the first back press at home shows the rating dialog. Its neutral button finishes the
 * activity and records a rating time, and a later start's back press asks to confirm exit instead.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    /** At the 19th launch, back at home asks for a rating; after "never" back asks to leave. */
    @Test
    public void ratePrompt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The count is seeded and committed before initialize, so the preferences start from 19
        // launches.
        app.getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE).edit().putLong("launch_count", 19).commit();
        AppPreferences.initialize(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        AppTestSupport.otherApp("org.example.store", filter);

        MainActivity activity = AppTestSupport.startApp();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The neutral button both finishes the activity and writes RATING_TIME 2 to the default
        // preferences.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestSupport.idle();
        assertTrue(activity.isFinishing());
        assertEquals(2L, PreferenceManager.getDefaultSharedPreferences(app).getLong("RATING_TIME", 0));

        // A second start in the same test sees the stored rating time, so back now opens the
        // confirm_exit fragment instead of the prompt.
        MainActivity next = AppTestSupport.startApp();
        next.onBackPressed();
        AppTestSupport.idle();
        assertNotNull(next.getSupportFragmentManager().findFragmentByTag("confirm_exit"));
    }
}
