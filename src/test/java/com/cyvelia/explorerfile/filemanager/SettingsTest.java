/*
 * Drives the settings screen through the running app under Robolectric. openSettings clicks Home's
 * toolbar menu item and builds SettingsActivity from the intent that click recorded. clickText
 * finds a label by its exact text and clicks its nearest clickable ancestor. The test uses both to
 * flip the internal image viewer switch and to check that a recreated settings screen holds one
 * fragment. It then opens a PNG from the image location and expects an ACTION_VIEW intent for
 * another app instead of the app's own viewer.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Home's menu opens the settings screen. */
    static SettingsActivity openSettings(MainActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Asserting the item first makes a missing menu entry fail here with a clear cause, rather
        // than later in the click.
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_settings));
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // Robolectric does not launch a started activity; the shadow only records its intent, so
        // the settings activity is built from that intent by hand below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Clicks the row that shows the text. */
    static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError(text + " not shown");
        }
        // Labels are usually not clickable themselves, so this climbs the parents until one is; if
        // none is, the cast fails at the window's root, whose parent is not a View.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppTestSupport.idle();
    }

    /**
     * Searches depth first in child order and returns the first match. The match is on the whole
     * text, so a longer summary line that contains the label does not match. Hidden views are
     * searched too.
     */
    private static View find(View view, String text) {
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
        // Registers another app that takes file URIs of any image type in the default category, so
        // an ACTION_VIEW on a.png has a handler outside this app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType("image/*");
        AppTestSupport.otherApp("org.example.gallery", filter);
        final MainActivity activity = AppTestSupport.startApp();

        SettingsActivity settings = openSettings(activity);
        clickText(settings.getWindow().getDecorView(), "Use the internal image viewer");
        settings.finish();
        // a settings screen recreated (e.g. rotated) holds one settings list
        SettingsActivity rotated = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        // More than one fragment would mean the settings list was added again on top of the one
        // restored from saved state.
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().size());

        AppTestSupport.openHomeTile(activity, LocationType.IMAGE);
        // Listing runs asynchronously, so each tap waits until its name is on screen.
        AppTestSupport.waitFor(() -> AppTestSupport.names(activity.getCurrentFragment()).contains("Pictures"));
        AppTestSupport.tap(activity.getCurrentFragment(), "Pictures", true);
        AppTestSupport.waitFor(() -> AppTestSupport.names(activity.getCurrentFragment()).contains("a.png"));
        AppTestSupport.tap(activity.getCurrentFragment(), "a.png", true);
        // With the internal viewer off, the tap must start a VIEW intent carrying the file URI and
        // the image/png type, which the filter above matches.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(dir, "a.png")), intent.getData());
        assertEquals("image/png", intent.getType());
    }
}
