/*
 * Opens the settings screen through SettingsTest.openSettings and follows the Debug entry to
 * DevSettingsActivity. It then picks a navigation type from the dialog of the first list item and
 * reads the stored value back from AppPreferences.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.cyvelia.explorerfile.filemanager.activity.DevSettingsActivity;
import com.cyvelia.explorerfile.filemanager.activity.SettingsActivity;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DevSettingsTest {

    /** The developer settings, from the settings screen, set the navigation type. */
    @Test
    public void developerSettings() throws Exception {
        SettingsActivity settings = SettingsTest.openSettings(AppTestSupport.startApp());
        SettingsTest.clickText(settings.getWindow().getDecorView(), "Debug");
        // The Debug click only records an intent, and the activity is built from that intent so it
        // runs with what the settings screen sent.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(DevSettingsActivity.class.getName(), intent.getComponent().getClassName());
        DevSettingsActivity dev = Robolectric.buildActivity(DevSettingsActivity.class, intent).setup().get();
        AppTestSupport.idle();
        ((ListView) dev.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        AppTestSupport.idle();
        // "Type 3" of the navigation types
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        AppTestSupport.idle();
        assertEquals(3, AppPreferences.getNavigationType());
    }
}
