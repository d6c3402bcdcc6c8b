/*
 * Exercises a cloud location from start to finish: a failed sign-in, a successful one, download,
 * upload, rename, delete and a name search. The system property dropbox.stub.root points the
 * account at a temporary folder, so each remote change is checked both on that folder's files and
 * in the listed names. File contents are chosen for their byte counts, which the length checks use
 * to tell the files apart.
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
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.activity.SearchActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;
import com.cyvelia.explorerfile.filemanager.fragment.CloudListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        write(new File(account, "docs/notes.txt"), "hello");
        write(new File(account, "a.txt"), "abc");
        final File local = Environment.getExternalStorageDirectory();
        // up.txt is written to external storage, and main storage is later expected to list it
        // next to the downloaded notes.txt.
        write(new File(local, "up.txt"), "upload me");

        final MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.bindCommandService();
        // a sign-in whose account can't be read (its folder can't be made) adds no account
        System.setProperty("dropbox.stub.root", new File(tmp.newFile("not-a-folder"), "dropbox").getPath());
        AppTestSupport.addCloud(activity, 0);
        AppTestSupport.leaveAndReturn();
        assertTrue(CloudListFragment.loadAllBookmarks(activity).isEmpty());

        // The property is switched to the real folder before the second addCloud, so only this
        // sign-in succeeds.
        System.setProperty("dropbox.stub.root", account.getPath());
        AppTestSupport.addCloud(activity, 0);
        AppTestSupport.leaveAndReturn(); // back from the sign-in
        waitFor(() -> activity.getCurrentFragment().getLocationType() == LocationType.DROPBOX);
        final BasePasteFragment dropbox = activity.getCurrentFragment();
        waitFor(() -> names(dropbox).size() == 2);
        // The folder docs is listed ahead of the file a.txt.
        assertEquals(Arrays.asList("docs", "a.txt"), names(dropbox));
        tap(dropbox, "docs", true);
        waitFor(() -> names(dropbox).equals(Arrays.asList("notes.txt")));

        // download, upload, rename, delete
        copyTo(activity, dropbox, "notes.txt", Bookmark.fromType(activity, LocationType.MAINSTORAGE));
        // 5 bytes is the length of hello, so this condition holds once the download has its full
        // content.
        waitFor(() -> new File(local, "notes.txt").length() == 5);
        // After copyTo, main storage is the current fragment, so it is read here for the upload
        // step.
        final BasePasteFragment storage = activity.getCurrentFragment();
        waitForList(storage, "notes.txt", "up.txt");
        // The target bookmark is the /docs folder of account 0, so the upload lands in
        // docs/up.txt; 9 bytes is the length of "upload me".
        copyTo(activity, storage, "up.txt", Bookmark.create(LocationType.DROPBOX, 0, "/docs", "/docs", true));
        waitFor(() -> new File(account, "docs/up.txt").length() == 9 && names(dropbox).contains("up.txt"));
        renameOnScreen(activity, dropbox, "up.txt", "renamed.txt");
        waitFor(() -> new File(account, "docs/renamed.txt").length() == 9 && names(dropbox).contains("renamed.txt"));
        // A rename must not leave a file behind under the old name.
        assertFalse(new File(account, "docs/up.txt").exists());
        deleteOnScreen(activity, dropbox, "notes.txt");
        // After notes.txt is deleted, renamed.txt is the only listed name.
        waitFor(() -> !new File(account, "docs/notes.txt").exists() && names(dropbox).equals(Arrays.asList("renamed.txt")));

        // search by name, from the toolbar's search field
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        EditText query = (EditText) MenuItemCompat.getActionView(search).findViewById(R.id.edit);
        // The query is upper case and still matches renamed.txt, so the search ignores case; a.txt
        // at the account root does not match.
        query.setText("NAMED");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.idle();
        SearchActivity searching = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final ListView results = (ListView) searching.findViewById(R.id.list);
        waitFor(() -> results.getCount() == 1);
        // Result paths are given from the account root, starting with /docs.
        assertEquals("/docs/renamed.txt", ((FileItem) results.getItemAtPosition(0)).getPath());
    }

    static void write(File file, String text) throws Exception {
        // Parent folders are made first, so nested paths such as docs/notes.txt can be written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
