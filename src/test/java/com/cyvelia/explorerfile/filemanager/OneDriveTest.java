package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.click;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.names;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.tap;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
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
        final File account = tmp.newFolder("onedrive");
        write(new File(account, "docs/notes.txt"), "hello");
        write(new File(account, "a.txt"), "abc");
        final File local = new File(Environment.getExternalStorageDirectory(), "local");
        write(new File(local, "up.txt"), "upload me");

        final MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.bindCommandService();
        // a sign-in that fails (the drive can't be reached) adds no account
        System.setProperty("onedrive.stub.root", new File(tmp.newFile("not-a-folder"), "drive").getPath());
        AppTestSupport.addCloud(activity, 2);
        assertEquals(activity.getString(R.string.connection_failed, activity.getString(R.string.location_onedrive)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(CloudListFragment.loadAllBookmarks(activity).isEmpty());

        System.setProperty("onedrive.stub.root", account.getPath());
        AppTestSupport.addCloud(activity, 2);
        waitFor(() -> activity.getCurrentFragment().getLocationType() == LocationType.ONEDRIVE);
        final BasePasteFragment oneDrive = activity.getCurrentFragment();
        waitFor(() -> names(oneDrive).size() == 2);
        assertEquals(Arrays.asList("docs", "a.txt"), names(oneDrive));
        tap(oneDrive, "docs", true);
        waitFor(() -> names(oneDrive).equals(Arrays.asList("notes.txt")));

        // download: copied from OneDrive, pasted in main storage
        tap(oneDrive, "notes.txt", false);
        click(oneDrive.getView(), R.id.bottom_menu_copy);
        activity.openBookmark(Bookmark.fromType(activity, LocationType.MAINSTORAGE), "test", false);
        final BasePasteFragment storage = activity.getCurrentFragment();
        storage.onPathSelected(local.getPath());
        waitFor(() -> names(storage).contains("up.txt"));
        click(activity.getPasteBar(), R.id.bottom_menu_paste);
        waitFor(() -> new File(local, "notes.txt").length() == 5);

        // upload: copied from main storage, pasted in OneDrive
        tap(storage, "up.txt", false);
        click(storage.getView(), R.id.bottom_menu_copy);
        AppTestSupport.selectTab(activity, LocationType.ONEDRIVE);
        click(activity.getPasteBar(), R.id.bottom_menu_paste);
        waitFor(() -> new File(account, "docs/up.txt").length() == 9 && names(oneDrive).contains("up.txt"));

        // rename
        tap(oneDrive, "up.txt", false);
        click(oneDrive.getView(), R.id.bottom_menu_rename);
        AlertDialog rename = AppTestSupport.dialog(activity, "rename");
        ((EditText) rename.findViewById(R.id.file_name)).setText("renamed.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new File(account, "docs/renamed.txt").length() == 9);
        assertFalse(new File(account, "docs/up.txt").exists());

        // delete
        tap(oneDrive, "notes.txt", false);
        click(oneDrive.getView(), R.id.bottom_menu_delete);
        final AlertDialog delete = AppTestSupport.dialog(activity, "delete");
        waitFor(() -> delete.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(account, "docs/notes.txt").exists() && names(oneDrive).equals(Arrays.asList("renamed.txt")));
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
