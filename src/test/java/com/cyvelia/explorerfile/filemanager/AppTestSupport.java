package com.cyvelia.explorerfile.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.service.CommandService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Steps that the job tests share: the app's start, and waiting for its background work. */
public final class AppTestSupport {

    /** The controller of the activity that startApp started last. */
    static ActivityController<MainActivity> controller;

    /** The service that bindCommandService started. */
    static CommandService commandService;

    private AppTestSupport() {
    }

    /** Storage mounted and readable, then MainActivity started. */
    public static MainActivity startApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A first launch picks one of five navigation types at random (AppPreferences): tests use the default.
        app.getSharedPreferences("USER_SETTINGS", 0).edit().putString("navigation_type", "1").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        return activity;
    }

    /** The user leaves for another screen (a sign-in page, another app) and comes back. */
    public static void leaveAndReturn() {
        controller.pause().resume();
        idle();
    }

    /** Robolectric binds no service by itself: bindService on CommandService reaches a started instance. */
    public static CommandService bindCommandService() {
        CommandService service = Robolectric.setupService(CommandService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CommandService.class), service.onBind(null));
        commandService = service;
        return service;
    }

    /** The system's media store, which Robolectric lacks, as an empty one: media entries of deleted files go. */
    public static void mediaStore() {
        Robolectric.setupContentProvider(EmptyMediaStore.class, "media");
    }

    /** A media store that holds no entries. */
    public static class EmptyMediaStore extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            return new android.database.MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection,
                String[] selectionArgs) {
            return 0;
        }
    }

    /** Writes a file of the given number of zero bytes, making its folders. */
    public static void write(File file, int size) throws java.io.IOException {
        file.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }

    /** Draws the screen while the clock goes on, so that slides (the drawer's) come to their end. */
    public static void settle(android.app.Activity activity) {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(50);
            decor.draw(new android.graphics.Canvas(bitmap));
            idle();
        }
    }

    /** Opens the drawer as a swipe from the edge does. */
    public static void openDrawer(MainActivity activity) {
        ((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout))
                .openDrawer(activity.findViewById(R.id.drawer_panel));
        settle(activity);
    }

    /** Another installed app whose activity takes the intents of the filter. */
    public static void otherApp(String pkg, android.content.IntentFilter filter) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir;
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background threads go on meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            Thread.sleep(20);
            SystemClock.sleep(20);
        }
        idle();
    }

    /** Taps the Home tile of the location. */
    public static void openHomeTile(MainActivity activity, LocationType type) {
        GridView tiles = (GridView) activity.getCurrentFragment().getView().findViewById(R.id.grid);
        for (int i = 0; i < tiles.getCount(); i++) {
            if (tiles.getItemAtPosition(i) == type) {
                tiles.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Home's Cloud tile (unless shown), the list's "Add" button and the chooser's row (0 Dropbox, 1 Google Drive, 2 OneDrive). */
    public static void addCloud(MainActivity activity, int row) {
        if (activity.getCurrentFragment().getLocationType() != LocationType.CLOUD) {
            openHomeTile(activity, LocationType.CLOUD);
        }
        click(activity.getCurrentFragment().getView(), R.id.network_footer_bt_add);
        dialog(activity, "chooseCloud").getListView().performItemClick(null, row, row);
        idle();
    }

    /** The shown dialog of the dialog fragment with the tag. */
    public static AlertDialog dialog(MainActivity activity, String tag) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    public static void click(View root, int id) {
        if (!root.findViewById(id).performClick()) {
            throw new AssertionError("not clickable");
        }
        idle();
    }

    /** The title that the window's action bar shows above the content, or null where it shows none. */
    public static String actionBarTitle(android.app.Activity activity) {
        android.support.v7.widget.Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        if (bar == null || !bar.isShown()) {
            return null;
        }
        int[] barAt = new int[2];
        int[] contentAt = new int[2];
        bar.getLocationOnScreen(barAt);
        activity.findViewById(android.R.id.content).getLocationOnScreen(contentAt);
        return barAt[1] + bar.getHeight() <= contentAt[1] ? String.valueOf(bar.getTitle()) : null;
    }

    /** The list or grid that shows the fragment's files. */
    public static AbsListView fileList(Fragment fragment) {
        AbsListView list = (AbsListView) fragment.getView().findViewById(R.id.list);
        return list.isShown() ? list : (AbsListView) fragment.getView().findViewById(R.id.grid);
    }

    /** The names of the files shown. */
    /** No operation left and the list reloaded with these names: the reload that ends an operation drops a selection. */
    public static void waitForList(final Fragment fragment, final String... expected) throws Exception {
        waitFor(() -> commandService.getOperations().isEmpty() && names(fragment).containsAll(java.util.Arrays.asList(expected)));
    }

    public static List<String> names(Fragment fragment) {
        List<String> names = new ArrayList<String>();
        AbsListView list = fileList(fragment);
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((FileItem) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /** Taps the named file (open = true) or ticks it for the selection. */
    public static void tap(Fragment fragment, String name, boolean open) {
        AbsListView list = fileList(fragment);
        int i = names(fragment).indexOf(name);
        if (i < 0) {
            throw new AssertionError(name + " not shown");
        }
        if (open) {
            list.performItemClick(null, i, i);
        } else {
            list.setItemChecked(i, true);
        }
        idle();
    }

    /**
     * The Remote list (Home's Remote tile, from Home), its "Add" button and the chooser's row (0 LAN, 1 FTP,
     * 2 FTPS, 3 SFTP): the dialog of the tag that the row opens.
     */
    public static AlertDialog addRemote(MainActivity activity, int row, String tag) {
        if (activity.getCurrentFragment().getLocationType() != LocationType.REMOTE) {
            activity.openBookmark(com.cyvelia.explorerfile.filemanager.bookmark.Bookmark.fromType(activity,
                    LocationType.HOME), "test", false);
            idle();
            openHomeTile(activity, LocationType.REMOTE);
        }
        click(activity.getCurrentFragment().getView(), R.id.network_footer_bt_add);
        dialog(activity, "chooseRemote").getListView().performItemClick(null, row, row);
        idle();
        return dialog(activity, tag);
    }

    /** Types the login into the server dialog (a null user ticks "anonymous") and taps OK. */
    public static void login(AlertDialog server, String host, int port, String user, String password) {
        ((android.widget.EditText) server.findViewById(R.id.server_host)).setText(host);
        ((android.widget.EditText) server.findViewById(R.id.server_port)).setText(Integer.toString(port));
        if (user == null) {
            server.findViewById(R.id.server_anonymous).performClick();
        } else {
            ((android.widget.EditText) server.findViewById(R.id.server_username)).setText(user);
            ((android.widget.EditText) server.findViewById(R.id.server_password)).setText(password);
        }
        server.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the tab of the open location. */
    public static void selectTab(MainActivity activity, LocationType type) {
        android.support.design.widget.TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (((String) tabs.getTabAt(i).getTag()).startsWith(type.getName())) {
                tabs.getTabAt(i).select();
            }
        }
        idle();
    }

    /**
     * Keeps jcifs (SMB) on this machine, talking to the samba of src/test/samba/samba.sh: name service and
     * broadcasts on 127.0.0.1, no DNS. Call before any jcifs class loads. The share is returned.
     */
    public static File sambaShare() {
        System.setProperty("jcifs.netbios.baddr", "127.255.255.255");
        System.setProperty("jcifs.resolveOrder", "LMHOSTS,WINS,BCAST");
        System.setProperty("jcifs.netbios.wins", "127.0.0.1");
        System.setProperty("jcifs.netbios.laddr", "127.0.0.1");
        System.setProperty("jcifs.smb.client.laddr", "127.0.0.1");
        System.setProperty("jcifs.smb.client.dfs.disabled", "true");
        String dir = System.getenv("SAMBA_DIR");
        return new File(dir != null ? dir : "/tmp/filemanager-samba", "share");
    }

    /** Ticks the named file, taps Copy, opens the target (a location's folder) and taps Paste there. */
    public static void copyTo(MainActivity activity, Fragment from, String name,
            com.cyvelia.explorerfile.filemanager.bookmark.Bookmark target) {
        tap(from, name, false);
        click(from.getView(), R.id.bottom_menu_copy);
        activity.openBookmark(target, "test", false);
        idle();
        click(activity.getPasteBar(), R.id.bottom_menu_paste);
    }

    /** Ticks the named file, taps Rename and enters the new name. */
    public static void renameOnScreen(MainActivity activity, Fragment fragment, String name, String newName) {
        tap(fragment, name, false);
        click(fragment.getView(), R.id.bottom_menu_rename);
        AlertDialog rename = dialog(activity, "rename");
        ((android.widget.EditText) rename.findViewById(R.id.file_name)).setText(newName);
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Ticks the named file, taps Delete and, once the files are counted, OK. */
    public static void deleteOnScreen(MainActivity activity, Fragment fragment, String name) throws Exception {
        tap(fragment, name, false);
        click(fragment.getView(), R.id.bottom_menu_delete);
        final AlertDialog delete = dialog(activity, "delete");
        waitFor(() -> delete.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
