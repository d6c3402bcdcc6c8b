/*
 * Drives the running app through Robolectric to check local browsing, bookmarks with history, and
 * per-location view settings. Each test writes its files under a location's root path before
 * AppTestSupport.startApp. It then acts on views and passes AppTestSupport.waitFor a condition on
 * the listed names. tapText clicks text shown anywhere in a view tree. waitForNames compares the
 * whole ordered list of names.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.LocationSettingsActivity;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2 (browse local storage), 36 (bookmarks and history) and 21 (per-location view settings). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** Taps the view below root that shows the text. */
    private static void tapText(View root, String text) {
        // Clicks every TextView in the subtree whose text equals the argument, not just the first,
        // because the search goes on through all children.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tapText(((ViewGroup) root).getChildAt(i), text);
            }
        }
        // Runs after every view visited, including each recursive call, so work posted by a click
        // is processed before the caller checks the screen.
        AppTestSupport.idle();
    }

    private static void waitForNames(final BasePasteFragment fragment, final String... names) throws Exception {
        // Holds only when the names match in count and order, so an extra entry or a different
        // order fails, unlike the contains checks used elsewhere.
        AppTestSupport.waitFor(() -> AppTestSupport.names(fragment).equals(Arrays.asList(names)));
    }

    @Test
    public void browseLocalStorage() throws Exception {
        // The files are written before startApp, so they already exist for the first listing of
        // main storage.
        File root = new File(LocationType.MAINSTORAGE.getRootPath());
        AppTestSupport.write(new File(root, "Docs/Sub/c.txt"), 3);
        AppTestSupport.write(new File(root, "Docs/a.txt"), 1);
        // A dot-prefixed entry, which the assertion below expects the listing to leave out.
        AppTestSupport.write(new File(root, ".hidden"), 1);
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.openHomeTile(activity, LocationType.MAINSTORAGE);
        BasePasteFragment storage = activity.getCurrentFragment();
        AppTestSupport.waitFor(() -> AppTestSupport.names(storage).contains("Docs"));
        assertFalse(AppTestSupport.names(storage).contains(".hidden"));

        AppTestSupport.tap(storage, "Docs", true);
        // The expected order puts the folder Sub ahead of the file a.txt.
        waitForNames(storage, "Sub", "a.txt");
        AppTestSupport.tap(storage, "Sub", true);
        waitForNames(storage, "c.txt");
        View pathBar = storage.getView().findViewById(R.id.pathbar);
        // Path bar segments are clicked by their shown text: Docs goes back one level and Main
        // storage goes back to the root, while the same storage fragment stays in use.
        tapText(pathBar, "Docs");
        waitForNames(storage, "Sub", "a.txt");
        tapText(pathBar, "Main storage");
        AppTestSupport.waitFor(() -> AppTestSupport.names(storage).contains("Docs"));

        // up from the storage root opens the system's folders; the bar's home button goes home
        ((ViewGroup) pathBar).getChildAt(1).performClick();
        AppTestSupport.idle();
        // Going up from the root changes the current fragment, so it is read again instead of
        // reusing storage.
        BasePasteFragment system = activity.getCurrentFragment();
        assertEquals(LocationType.SYSTEM, system.getLocationType());
        // The system listing shows the storage root under its folder name.
        AppTestSupport.waitFor(() -> AppTestSupport.names(system).contains(root.getName()));
        ((ViewGroup) system.getView().findViewById(R.id.pathbar)).getChildAt(0).performClick();
        AppTestSupport.idle();
        assertEquals(LocationType.HOME, activity.getCurrentFragment().getLocationType());
    }

    @Test
    public void bookmarksAndHistory() throws Exception {
        File root = new File(LocationType.MAINSTORAGE.getRootPath());
        AppTestSupport.write(new File(root, "Docs/Sub/c.txt"), 3);
        AppTestSupport.write(new File(root, "Docs/a.txt"), 1);
        AppTestSupport.write(new File(LocationType.DOWNLOAD.getRootPath(), "old/b.txt"), 1);
        MainActivity activity = AppTestSupport.startApp();
        // default bookmarks: the standard folders, made if missing
        ListView bookmarks = (ListView) activity.findViewById(R.id.drawer_bookmarks);
        // Collects each entry's display name in list order, and the assertion compares the whole
        // list, so adding, removing or reordering a default bookmark fails it.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < bookmarks.getCount(); i++) {
            names.add(((Bookmark) bookmarks.getItemAtPosition(i)).getDisplayName());
        }
        assertEquals(Arrays.asList("Camera", "Movies", "Music", "Backups"), names);
        assertTrue(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).isDirectory());

        // each location keeps its own back stack
        AppTestSupport.openHomeTile(activity, LocationType.MAINSTORAGE);
        BasePasteFragment storage = activity.getCurrentFragment();
        AppTestSupport.waitFor(() -> AppTestSupport.names(storage).contains("Docs"));
        AppTestSupport.tap(storage, "Docs", true);
        waitForNames(storage, "Sub", "a.txt");
        AppTestSupport.tap(storage, "Sub", true);
        waitForNames(storage, "c.txt");
        // MAINSTORAGE is left at Docs/Sub and DOWNLOAD at old, which sets up two separate stacks
        // for the back presses below.
        AppTestSupport.selectTab(activity, LocationType.HOME);
        AppTestSupport.openHomeTile(activity, LocationType.DOWNLOAD);
        BasePasteFragment download = activity.getCurrentFragment();
        waitForNames(download, "old");
        AppTestSupport.tap(download, "old", true);
        waitForNames(download, "b.txt");
        AppTestSupport.selectTab(activity, LocationType.MAINSTORAGE);
        // In MAINSTORAGE, back returns from Sub to Docs, while DOWNLOAD stays at old until its own
        // tab gets a back press.
        activity.onBackPressed();
        waitForNames(storage, "Sub", "a.txt");
        AppTestSupport.selectTab(activity, LocationType.DOWNLOAD);
        activity.onBackPressed();
        waitForNames(download, "old");

        // the drawer's history lists the folders visited; one opens again
        AppTestSupport.openDrawer(activity);
        ListView history = (ListView) activity.findViewById(R.id.drawer_history);
        // History entries are compared by absolute path, so the expected values below are built
        // with getAbsolutePath.
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < history.getCount(); i++) {
            paths.add(((Bookmark) history.getItemAtPosition(i)).getPath());
        }
        String sub = new File(root, "Docs/Sub").getAbsolutePath();
        assertTrue(paths.toString(), paths.contains(sub));
        assertTrue(paths.toString(), paths.contains(new File(LocationType.DOWNLOAD.getRootPath(), "old").getAbsolutePath()));
        // The click position is the index of Docs/Sub found above; opening it switches back to the
        // MAINSTORAGE tab and reuses the storage fragment, which then lists c.txt.
        history.performItemClick(null, paths.indexOf(sub), 0);
        AppTestSupport.idle();
        assertEquals(LocationType.MAINSTORAGE, activity.getCurrentFragment().getLocationType());
        waitForNames(storage, "c.txt");
    }

    @Test
    public void locationViewSettings() throws Exception {
        // The sizes 10, 3000 and 200 bytes give the size order b.bin (3000), c.bin (200), a.bin
        // (10), which differs from the name order a, b, c checked first.
        File sizes = new File(LocationType.MAINSTORAGE.getRootPath(), "Sizes");
        AppTestSupport.write(new File(sizes, "a.bin"), 10);
        AppTestSupport.write(new File(sizes, "b.bin"), 3000);
        AppTestSupport.write(new File(sizes, "c.bin"), 200);
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.openHomeTile(activity, LocationType.MAINSTORAGE);
        BasePasteFragment storage = activity.getCurrentFragment();
        AppTestSupport.waitFor(() -> AppTestSupport.names(storage).contains("Sizes"));
        AppTestSupport.tap(storage, "Sizes", true);
        waitForNames(storage, "a.bin", "b.bin", "c.bin");

        // the menu's view settings: sort by size, largest first...
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_location_settings).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_location_settings);
        // The settings screen is started for a result, and building LocationSettingsActivity from
        // that recorded intent gives it the same extras the app sent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        LocationSettingsActivity settings = Robolectric.buildActivity(LocationSettingsActivity.class, started.intent)
                .setup().get();
        AppTestSupport.idle();
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // Clicking sort_type opens a choice dialog, and the item is then picked directly from the
        // latest dialog's list.
        prefs.findPreference("sort_type").performClick();
        AppTestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        AppTestSupport.idle();
        // and the grid view
        settings.findViewById(R.id.view_grid).performClick();
        // The result comes back as RESULT_CANCELED with no data, so the new order and the grid
        // layout have to come from the saved settings, not from the result.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.leaveAndReturn();
        // After leaveAndReturn, the same storage fragment is expected to list the files in size
        // order and to show them in a GridView.
        waitForNames(storage, "b.bin", "c.bin", "a.bin");
        assertTrue(AppTestSupport.fileList(storage) instanceof GridView);
    }
}
