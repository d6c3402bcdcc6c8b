package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.DevSettingsActivity;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.activity.SettingsActivity;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Home's menu opens the settings screen. */
    static SettingsActivity openSettings(MainActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_settings));
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Clicks the view that shows the text. */
    static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError(text + " not shown");
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppTestSupport.idle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** With the internal image viewer turned off in the settings, a tapped image goes to another app. */
    @Test
    public void settings() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        ImageViewerTest.png(dir, "a.png", System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        final MainActivity activity = AppTestSupport.startApp();

        SettingsActivity settings = openSettings(activity);
        clickText(settings.getWindow().getDecorView(), "Use the internal image viewer");
        settings.finish();

        AppTestSupport.openHomeTile(activity, LocationType.IMAGE);
        Thread.sleep(3000); AppTestSupport.idle(); System.out.println("DBG " + activity.getCurrentFragment() + " " + AppTestSupport.names(activity.getCurrentFragment()));
        AppTestSupport.waitFor(() -> AppTestSupport.names(activity.getCurrentFragment()).contains("Pictures"));
        AppTestSupport.tap(activity.getCurrentFragment(), "Pictures", true);
        AppTestSupport.waitFor(() -> AppTestSupport.names(activity.getCurrentFragment()).contains("a.png"));
        AppTestSupport.tap(activity.getCurrentFragment(), "a.png", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(dir, "a.png")), intent.getData());
        assertEquals("image/png", intent.getType());
    }

    /** The developer settings, from the settings screen, set the navigation type. */
    @Test
    public void developerSettings() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        SettingsActivity settings = openSettings(activity);
        clickText(settings.getWindow().getDecorView(), "Debug");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(DevSettingsActivity.class.getName(), intent.getComponent().getClassName());
        DevSettingsActivity dev = Robolectric.buildActivity(DevSettingsActivity.class, intent).setup().get();
        ListView list = (ListView) dev.findViewById(android.R.id.list);
        list.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        AppTestSupport.idle();
        assertEquals(3, AppPreferences.getNavigationType());
    }

    /** At a launch count over its threshold, back at home asks for a rating; "never" stops it. */
    @Test
    public void ratePrompt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE).edit().putLong("launch_count", 19).commit();
        AppPreferences.initialize(app);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ComponentName store = new ComponentName("org.example.store", "org.example.store.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);

        MainActivity activity = AppTestSupport.startApp();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestSupport.idle();
        assertTrue(activity.isFinishing());
        assertEquals(2L, PreferenceManager.getDefaultSharedPreferences(app).getLong("RATING_TIME", 0));

        MainActivity next = AppTestSupport.startApp();
        next.onBackPressed();
        AppTestSupport.idle();
        assertNotNull(next.getSupportFragmentManager().findFragmentByTag("confirm_exit"));
    }
}
