/*
 * Tests the app manager over fake packages registered with Robolectric's package manager, each
 * backed by a copy of this app's own APK. One user app and one system app are installed before the
 * activity starts. Tab 0 lists user apps only, tab 1 lists every app, and tab 2 lists backed-up
 * APKs. The helpers read entries straight from each tab's page, and act ticks one row and taps a
 * bottom-bar button. One test covers search and backup. The other covers refusing a system
 * uninstall, the uninstall request for a user app, and reloading after a package-added broadcast.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.apps.ApkIconReader;
import com.cyvelia.explorerfile.filemanager.apps.AppEntry;
import com.cyvelia.explorerfile.filemanager.widget.AppPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Job 33: the app manager, over packages installed through Robolectric's package manager. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    /**
     * Set by openAppManager, together with pager; every helper below needs that call to have run
     * first.
     */
    private MainActivity activity;
    private ViewPager pager;

    /** An app whose APK is a copy of this app's own package file. */
    private static void install(String pkg, String label, boolean system) throws Exception {
        // The APK is a real file copy, so the backup step has actual bytes to copy into the backup
        // folder.
        File apk = File.createTempFile(pkg, ".apk");
        apk.deleteOnExit();
        Files.copy(new File(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir).toPath(), apk.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // This flag is what splits the tabs: a flagged app is absent from tab 0 but present in tab
        // 1.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private void openAppManager() throws Exception {
        // Packages are installed before startApp so that the first load of the lists already
        // includes them.
        install("com.example.notes", "Notes", false);
        install("com.example.phone", "Phone services", true);
        activity = AppTestSupport.startApp();
        AppTestSupport.openHomeTile(activity, LocationType.APP);
        pager = (ViewPager) activity.getCurrentFragment().getView().findViewById(R.id.app_tabs_vp_pager);
        // The lists load in the background; the system app showing in tab 1 means that load has
        // reached the list before any assertion runs.
        AppTestSupport.waitFor(() -> labels(1).contains("Phone services"));
    }

    /** The list or grid of the tab's page. */
    private AbsListView page(int tab) {
        // Each page holds both a list and a grid; the list is used while it is visible, otherwise
        // the grid.
        View page = ((AppPagerAdapter) pager.getAdapter()).getPage(tab);
        View list = page.findViewById(R.id.list);
        return (AbsListView) (list.getVisibility() == View.VISIBLE ? list : page.findViewById(R.id.grid));
    }

    private List<String> labels(int tab) {
        List<String> labels = new ArrayList<String>();
        AbsListView list = page(tab);
        for (int i = 0; i < list.getCount(); i++) {
            // Labels are read from the adapter items by position, so an index in this list is also
            // the row position that act ticks.
            labels.add(((AppEntry) list.getItemAtPosition(i)).getLabel());
        }
        return labels;
    }

    private void selectTab(int tab) {
        ((TabLayout) activity.getCurrentFragment().getView().findViewById(R.id.tab_layout)).getTabAt(tab).select();
        AppTestSupport.idle();
    }

    /** Ticks the app in the tab's list and taps the bottom button. */
    private void act(int tab, String label, int button) {
        selectTab(tab);
        // The index comes from labels, which reads by adapter position, so it matches the row to
        // tick; idle lets the bottom bar react before the tap.
        page(tab).setItemChecked(labels(tab).indexOf(label), true);
        AppTestSupport.idle();
        AppTestSupport.click(activity.getCurrentFragment().getView(), button);
    }

    @Test
    public void appManager() throws Exception {
        openAppManager();
        assertTrue(labels(0).contains("Notes"));
        assertFalse(labels(0).contains("Phone services"));

        // The search field filters the list of all apps.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Performing the search item expands its action view, and the edit field is then looked up
        // inside that view.
        menu.performIdentifierAction(R.id.menu_search, 0);
        MenuItem search = menu.findItem(R.id.menu_search);
        ((EditText) search.getActionView().findViewById(R.id.edit)).setText("note");
        AppTestSupport.idle();
        // Typing a query moves the pager to tab 1, the all-apps tab, where only the matching app
        // remains.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[Notes]", labels(1).toString());
        // The search is collapsed before the backup steps so they run on the tabs without the
        // query.
        search.collapseActionView();
        AppTestSupport.idle();

        // Back up: the APK is copied to the backup folder and shows in the backed-up tab.
        act(0, "Notes", R.id.bottom_menu_backup);
        // The backup name is package, underscore, versionName and ".apk": com.example.notes at 1.0
        // gives com.example.notes_1.0.apk.
        File backup = new File(ApkIconReader.BACKUP_DIR, "com.example.notes_1.0.apk");
        AppTestSupport.waitFor(backup::exists);
        selectTab(2);
        // The copy runs in the background, so tab 2 is polled until its single entry appears, and
        // that entry must point at the file just written.
        AppTestSupport.waitFor(() -> page(2).getCount() == 1);
        assertEquals(backup, ((AppEntry) page(2).getItemAtPosition(0)).getFile());
    }

    /** System apps are not uninstalled; a user app is; a package change reloads the lists. */
    @Test
    public void uninstallAndPackageChanges() throws Exception {
        openAppManager();
        act(1, "Phone services", R.id.bottom_menu_uninstall);
        // Asking to uninstall a system app only shows the include_system_apps message; no activity
        // is started, so the next started one is null.
        assertEquals(activity.getString(R.string.include_system_apps), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        act(1, "Notes", R.id.bottom_menu_uninstall);
        // For a user app the request is an ACTION_DELETE intent whose data is "package:" followed
        // by the package name.
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());

        install("com.example.maps", "Maps", false);
        // The package-added broadcast is sent by the test after installing, and the lists must
        // reload on it until Maps shows in tab 0.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        AppTestSupport.waitFor(() -> labels(0).contains("Maps"));
    }
}
