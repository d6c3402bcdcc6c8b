package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.click;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.names;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.tap;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dropbox() throws Exception {
        final File account = tmp.newFolder("dropbox");
        System.setProperty("dropbox.stub.root", account.getPath());
        write(new File(account, "docs/notes.txt"), "hello");
        write(new File(account, "a.txt"), "abc");
        final File local = new File(Environment.getExternalStorageDirectory(), "local");
        write(new File(local, "up.txt"), "upload me");

        final MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.bindCommandService();
        AppTestSupport.addCloud(activity, 0);
        AppTestSupport.leaveAndReturn(); // back from the sign-in
        waitFor(() -> activity.getCurrentFragment().getLocationType() == LocationType.DROPBOX);
        final BasePasteFragment dropbox = activity.getCurrentFragment();
        waitFor(() -> { System.out.println("DBG " + names(dropbox) + " " + dropbox.getView().findViewById(R.id.list).isShown() + " " + dropbox.getView().findViewById(R.id.grid).isShown()+" "+((android.widget.AbsListView)dropbox.getView().findViewById(R.id.list)).getCount()); return names(dropbox).size() == 2; });
        assertEquals(Arrays.asList("docs", "a.txt"), names(dropbox));
        tap(dropbox, "docs", true);
        waitFor(() -> { System.out.println("DBG2 " + names(dropbox) + " " + dropbox.getCurrentPath()); return names(dropbox).equals(Arrays.asList("notes.txt")); });

        // download: copied from Dropbox, pasted in main storage
        tap(dropbox, "notes.txt", false);
        click(dropbox.getView(), R.id.bottom_menu_copy);
        activity.openBookmark(Bookmark.fromType(activity, LocationType.MAINSTORAGE), "test", false);
        final BasePasteFragment storage = activity.getCurrentFragment();
        storage.onPathSelected(local.getPath());
        waitFor(() -> names(storage).contains("up.txt"));
        click(activity.getPasteBar(), R.id.bottom_menu_paste);
        waitFor(() -> new File(local, "notes.txt").length() == 5);

        // upload: copied from main storage, pasted in Dropbox
        tap(storage, "up.txt", false);
        click(storage.getView(), R.id.bottom_menu_copy);
        AppTestSupport.selectTab(activity, LocationType.DROPBOX);
        click(activity.getPasteBar(), R.id.bottom_menu_paste);
        waitFor(() -> { System.out.println("DBG3 " + names(dropbox) + " " + new File(account, "docs/up.txt").length()+ " "+activity.getCurrentFragment().getLocationType()); return new File(account, "docs/up.txt").length() == 9 && names(dropbox).contains("up.txt"); });

        // rename
        tap(dropbox, "up.txt", false);
        click(dropbox.getView(), R.id.bottom_menu_rename);
        AlertDialog rename = AppTestSupport.dialog(activity, "rename");
        ((EditText) rename.findViewById(R.id.file_name)).setText("renamed.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new File(account, "docs/renamed.txt").length() == 9);
        assertFalse(new File(account, "docs/up.txt").exists());

        // delete
        tap(dropbox, "notes.txt", false);
        click(dropbox.getView(), R.id.bottom_menu_delete);
        final AlertDialog delete = AppTestSupport.dialog(activity, "delete");
        waitFor(() -> delete.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(account, "docs/notes.txt").exists() && names(dropbox).equals(Arrays.asList("renamed.txt")));
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
