/*
 * Checks that the file list hands files to other apps through intents that Robolectric records
 * instead of starting them. open writes files into main storage, starts the app, and waits until
 * the files are listed, leaving activity and storage set for the test. textViewerApp turns off the
 * internal text editor and registers a fake viewer, so tapping a text file yields an ACTION_VIEW
 * intent. An unknown type goes through a choice dialog first. A selection shared from the More
 * menu is wrapped in a chooser.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.fragment.AbstractFileListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 15 and 16: sharing files, and opening them in other apps or "open as". */
@RunWith(RobolectricTestRunner.class)
public class OpenAndShareTest {

    /**
     * Set by open; each test calls open before touching it.
     */
    private MainActivity activity;
    private Fragment storage;

    /** The files are written to main storage, then the app starts and its Main storage tile is tapped. */
    private void open(String... names) throws Exception {
        // the folder that main storage stands for since the app's first start in this JVM
        File root = new File(LocationType.MAINSTORAGE.getRootPath());
        // Created first, since main storage's folder may not exist yet in a fresh run.
        root.mkdirs();
        for (String name : names) {
            FileOutputStream out = new FileOutputStream(new File(root, name));
            // Each file's content is its own name, so no file is empty.
            out.write(name.getBytes("UTF-8"));
            out.close();
        }
        activity = AppTestSupport.startApp();
        AppTestSupport.openHomeTile(activity, LocationType.MAINSTORAGE);
        storage = activity.getCurrentFragment();
        // Listing is asynchronous; waiting for every name keeps the later taps from missing rows.
        AppTestSupport.waitFor(() -> AppTestSupport.names(storage).containsAll(Arrays.asList(names)));
    }

    /** The internal text editor is off, and another app views text. */
    static void textViewerApp() throws Exception {
        // commit rather than apply, so the setting is on disk before the app reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("use_internal_text_editor", false).commit();
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        // Implicit activity starts only resolve to filters that list CATEGORY_DEFAULT, so the
        // filter has ACTION_VIEW, text/plain and that category.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity must be known to the package manager before a filter can be attached to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void openFileInAnotherApp() throws Exception {
        textViewerApp();
        open("notes.txt");
        // With a viewer present, the tap goes straight to the outside app with no dialog first.
        AppTestSupport.tap(storage, "notes.txt", true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("text/plain", started.getType());
        // The data is a plain file Uri for the file in main storage's root.
        assertEquals(Uri.fromFile(new File(LocationType.MAINSTORAGE.getRootPath(), "notes.txt")), started.getData());
    }

    @Test
    public void openUnknownTypeAsText() throws Exception {
        open("data.xyz");
        AppTestSupport.tap(storage, "data.xyz", true);
        // The first row of the dialog is clicked; the text/plain type asserted below shows it
        // opens the file as text.
        AppTestSupport.dialog(activity, "dialog").getListView().performItemClick(null, 0, 0);
        AppTestSupport.idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("text/plain", started.getType());
        assertEquals("data.xyz", started.getData().getLastPathSegment());
    }

    @Test
    public void shareFiles() throws Exception {
        open("a.txt", "b.txt", "c.txt");
        // The two taps with false pick a.txt and c.txt, and b.txt stays out of the share.
        AppTestSupport.tap(storage, "a.txt", false);
        AppTestSupport.tap(storage, "c.txt", false);
        AppTestSupport.click(storage.getView(), R.id.bottom_menu_more);
        ((AbstractFileListFragment) storage).getMoreMenu().getMenu().performIdentifierAction(R.id.menu_share, 0);
        AppTestSupport.idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Two files go out as one ACTION_SEND_MULTIPLE, with both Uris in EXTRA_STREAM in list
        // order.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("text/plain", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList("a.txt", "c.txt"), Arrays.asList(uris.get(0).getLastPathSegment(), uris.get(1).getLastPathSegment()));
    }
}
