/*
 * Drives the running app through its Home dashboard, its navigation drawer and its start-up
 * storage permission request, and checks what shows on screen and what the bookmark provider
 * holds. The helpers row and click find and tap list rows by the text they show, and
 * tapDrawerButton opens the drawer as a user would. The tests that use startApp write their files
 * under the LocationType roots before the app starts, so the first listing already holds them.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.bookmark.BookmarkProvider;
import com.cyvelia.explorerfile.filemanager.fragment.StorageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 1 (Home dashboard, with its storage permission) and 35 (navigation drawer). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HomeAndDrawerTest {

    /**
     * Looks only at the rows the list has laid out at the moment, so a row scrolled out of view
     * gives null; navigationDrawer scrolls with setSelection before looking for its bookmark. The
     * first row whose textId view shows exactly text wins, and rows lacking that view are skipped.
     */
    private static View row(AbsListView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void click(AbsListView list, View row) {
        // The position comes from the list itself, so the item click carries the same position and
        // id as a real tap; in an ExpandableListView that is the flat position, so a group row
        // expands and a child row opens.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppTestSupport.idle();
    }

    /** Taps the toolbar's drawer button. */
    private static void tapDrawerButton(MainActivity activity) {
        // The button is found by type among the toolbar's children, not by id, and every
        // ImageButton there is clicked; settle then lets the drawer finish opening before
        // isDrawerOpen is checked.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AppTestSupport.settle(activity);
    }

    @Test
    public void homeDashboard() throws Exception {
        // Two files of 1000 and 500 bytes, one inside a subfolder, so the Download tile should
        // read the formatted 1500 bytes and a count of 2: the nested file counts towards both.
        File download = new File(LocationType.DOWNLOAD.getRootPath());
        AppTestSupport.write(new File(download, "a.bin"), 1000);
        AppTestSupport.write(new File(download, "old/b.bin"), 500);
        final MainActivity activity = AppTestSupport.startApp();
        final AbsListView grid = (AbsListView) activity.findViewById(R.id.grid);
        final String expected = Formatter.formatFileSize(activity, 1500) + " (2)";
        // The tile's text is polled rather than read once, since the grid can show the tile before
        // its totals.
        AppTestSupport.waitFor(() -> {
            View tile = row(grid, R.id.name, "Download");
            return tile != null && expected.equals(((TextView) tile.findViewById(R.id.info)).getText().toString());
        });

        // a tile opens its location in a new tab
        AppTestSupport.openHomeTile(activity, LocationType.DOWNLOAD);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        // Two tabs: the Home tab the app started in and the new Download tab, which is selected.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Download", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(LocationType.DOWNLOAD, activity.getCurrentFragment().getLocationType());
    }

    /** The names of the bookmarks (record kind 2) that BookmarkProvider holds for a path. */
    private static List<String> storedBookmarks(MainActivity activity, String path) {
        List<String> names = new ArrayList<String>();
        // Only rows of kind 2 for this exact path; with no such row the list comes back empty, and
        // names keep the cursor's order.
        Cursor cursor = activity.getContentResolver().query(BookmarkProvider.CONTENT_URI, BookmarkProvider.PROJECTION,
                "type = 2 and path = ?", new String[]{path}, null);
        while (cursor.moveToNext()) {
            names.add(Bookmark.fromCursor(cursor).getDisplayName());
        }
        cursor.close();
        return names;
    }

    @Test
    public void navigationDrawer() throws Exception {
        // The folder exists before start-up, so the main storage listing holds it on first load.
        new File(LocationType.MAINSTORAGE.getRootPath(), "Docs").mkdirs();
        MainActivity activity = AppTestSupport.startApp();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View panel = activity.findViewById(R.id.drawer_panel);
        ExpandableListView locations = (ExpandableListView) activity.findViewById(R.id.drawer_locations);
        tapDrawerButton(activity);
        assertTrue(drawer.isDrawerOpen(panel));
        List<String> groups = new ArrayList<String>();
        // Group names come from the adapter, not the screen, so all six groups are checked even if
        // some are off screen.
        for (int i = 0; i < locations.getExpandableListAdapter().getGroupCount(); i++) {
            groups.add(((Bookmark) locations.getExpandableListAdapter().getGroup(i)).getDisplayName());
        }
        assertEquals(Arrays.asList("Home", "Local", "Library", "Cloud", "Remote", "FTP server"), groups);

        // Local expands; its main storage row opens in a new tab
        click(locations, row(locations, R.id.name, "Local"));
        click(locations, row(locations, R.id.name, "Main storage"));
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Main storage", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // The tab is already open before this, but the drawer only reads as closed once settle
        // lets its closing run.
        AppTestSupport.settle(activity);
        assertFalse(drawer.isDrawerOpen(panel));

        // a folder is bookmarked from its "more" menu
        final StorageFragment storage = (StorageFragment) activity.getCurrentFragment();
        AppTestSupport.waitFor(() -> AppTestSupport.names(storage).contains("Docs"));
        AppTestSupport.tap(storage, "Docs", false);
        AppTestSupport.click(storage.getView(), R.id.bottom_menu_more);
        // The bookmark action runs straight through the menu by its id, so the popup never has to
        // be shown.
        storage.getMoreMenu().getMenu().performIdentifierAction(R.id.menu_bookmark, 0);
        AppTestSupport.idle();
        // the provider holds it once: bookmarking it again updates that row
        String docsPath = new File(LocationType.MAINSTORAGE.getRootPath(), "Docs").getPath();
        assertEquals(Arrays.asList("Docs"), storedBookmarks(activity, docsPath));
        AppTestSupport.tap(storage, "Docs", false);
        AppTestSupport.click(storage.getView(), R.id.bottom_menu_more);
        storage.getMoreMenu().getMenu().performIdentifierAction(R.id.menu_bookmark, 0);
        AppTestSupport.idle();
        assertEquals(Arrays.asList("Docs"), storedBookmarks(activity, docsPath));

        // away from home the drawer opens by a swipe from the edge
        AppTestSupport.openDrawer(activity);
        ListView bookmarks = (ListView) activity.findViewById(R.id.drawer_bookmarks);
        // Scrolling to the last row puts the newest entry on screen, since row only sees laid-out
        // children.
        bookmarks.setSelection(bookmarks.getCount() - 1);
        AppTestSupport.settle(activity);
        View docs = row(bookmarks, R.id.filename, "Docs");
        assertNotNull(docs);

        // long-press: its context menu deletes it
        bookmarks.showContextMenuForChild(docs);
        AppTestSupport.idle();
        // The context menu shows as an alert dialog whose first item deletes; clicking position 0
        // of its list runs it.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        AppTestSupport.idle();
        // Four rows remain once Docs is gone, and the loop below checks every adapter item, not
        // only what is on screen.
        assertEquals(4, bookmarks.getCount());
        assertEquals(Collections.emptyList(), storedBookmarks(activity, docsPath));
        for (int i = 0; i < bookmarks.getCount(); i++) {
            assertFalse("Docs".equals(((Bookmark) bookmarks.getItemAtPosition(i)).getDisplayName()));
        }

        // the open locations: a row goes back to its tab
        ListView open = (ListView) activity.findViewById(R.id.drawer_last_visited);
        // Two open locations: the Home tab and the Main storage tab opened from the drawer.
        assertEquals(2, open.getCount());
        click(open, row(open, R.id.name, "Home"));
        assertEquals(LocationType.HOME, activity.getCurrentFragment().getLocationType());
    }

    @Test
    public void storagePermissionRefused() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The activity is built directly here so its start-up permission request can be read from
        // its shadow and answered by hand.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Both entries of the result are denied, so the request counts as refused.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppTestSupport.idle();

        // blocked: the snackbar's action leads to the app's settings page
        View content = activity.findViewById(android.R.id.content);
        assertEquals(activity.getString(R.string.request_storage_permissions),
                ((TextView) content.findViewById(R.id.snackbar_text)).getText().toString());
        // The snackbar's action is expected to start the system's app details screen for this
        // package, named by a package: URI.
        content.findViewById(R.id.snackbar_action).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getData().toString());
    }
}
