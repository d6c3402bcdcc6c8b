/*
 * Drives the OneDrive location end to end against a folder on disk that the "onedrive.stub.root"
 * system property points at. The first sign-in uses a root under a plain file, so it fails; it
 * must show the connection-failed toast and store no bookmark. The property is then pointed at the
 * prepared folder and the drive listing opens. From there the test browses into docs, copies a
 * file down to main storage and one back up, then renames and deletes on the drive, checking each
 * step on disk and in the on-screen list.
 */
package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.copyTo;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.deleteOnScreen;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.names;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.renameOnScreen;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.tap;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.waitFor;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.LiveFile;
import com.cyvelia.explorerfile.filemanager.category.OneDriveProvider;
import com.cyvelia.explorerfile.filemanager.fragment.AbstractFileListFragment;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;
import com.cyvelia.explorerfile.filemanager.fragment.CloudListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OneDriveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void oneDrive() throws Exception {
        // The account folder holds docs/notes.txt ("hello", 5 bytes) and a.txt ("abc"), so the
        // drive root lists two entries.
        final File account = tmp.newFolder("onedrive");
        write(new File(account, "docs/notes.txt"), "hello");
        write(new File(account, "a.txt"), "abc");
        final File local = Environment.getExternalStorageDirectory();
        // "upload me" is 9 bytes, the length waited for once up.txt lands in docs on the drive.
        write(new File(local, "up.txt"), "upload me");

        final MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.bindCommandService();
        // a sign-in that fails (the drive can't be reached) adds no account
        System.setProperty("onedrive.stub.root", new File(tmp.newFile("not-a-folder"), "drive").getPath());
        AppTestSupport.addCloud(activity, 2);
        assertEquals(activity.getString(R.string.connection_failed, activity.getString(R.string.location_onedrive)),
                ShadowToast.getTextOfLatestToast());
        // A failed sign-in must leave the stored cloud bookmarks empty.
        assertTrue(CloudListFragment.loadAllBookmarks(activity).isEmpty());

        // The same addCloud call now succeeds because the property points at the real account
        // folder.
        System.setProperty("onedrive.stub.root", account.getPath());
        AppTestSupport.addCloud(activity, 2);
        waitFor(() -> activity.getCurrentFragment().getLocationType() == LocationType.ONEDRIVE);
        final BasePasteFragment oneDrive = activity.getCurrentFragment();
        waitFor(() -> names(oneDrive).size() == 2);
        // The expected order puts the folder docs ahead of the file a.txt.
        assertEquals(Arrays.asList("docs", "a.txt"), names(oneDrive));
        // files known by their path only sort by it
        OneDriveProvider provider = (OneDriveProvider) ((AbstractFileListFragment) oneDrive).animatePasteButtons().getFileSystem();
        // LiveFile objects built from a path alone compare as their paths do, so "/a" sorts before
        // "/b".
        assertTrue(new LiveFile(provider, "/a").compareTo(new LiveFile(provider, "/b")) < 0);
        tap(oneDrive, "docs", true);
        waitFor(() -> names(oneDrive).equals(Arrays.asList("notes.txt")));

        // download, upload, rename, delete
        copyTo(activity, oneDrive, "notes.txt", Bookmark.fromType(activity, LocationType.MAINSTORAGE));
        // The download is done once the local copy reaches 5 bytes, the length of "hello".
        waitFor(() -> new File(local, "notes.txt").length() == 5);
        // After the copy, main storage is the current fragment, and it is the source for the
        // upload.
        final BasePasteFragment storage = activity.getCurrentFragment();
        waitForList(storage, "notes.txt", "up.txt");
        // The upload target is a bookmark for the drive's /docs folder.
        copyTo(activity, storage, "up.txt", Bookmark.create(LocationType.ONEDRIVE, 0, "/docs", "/docs", true));
        // Both conditions are needed: the file on disk proves the upload, and the list entry
        // proves the drive view refreshed.
        waitFor(() -> new File(account, "docs/up.txt").length() == 9 && names(oneDrive).contains("up.txt"));
        renameOnScreen(activity, oneDrive, "up.txt", "renamed.txt");
        waitFor(() -> new File(account, "docs/renamed.txt").length() == 9 && names(oneDrive).contains("renamed.txt"));
        // A rename must move rather than copy, so the old name is gone.
        assertFalse(new File(account, "docs/up.txt").exists());
        deleteOnScreen(activity, oneDrive, "notes.txt");
        // After the delete only renamed.txt remains in docs, on disk and on screen.
        waitFor(() -> !new File(account, "docs/notes.txt").exists() && names(oneDrive).equals(Arrays.asList("renamed.txt")));
    }

    static void write(File file, String text) throws Exception {
        // Creates missing parent folders such as docs first, so nested paths can be written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Text is written as UTF-8; the ASCII strings used here give one byte per character, which
        // the length checks rely on.
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
