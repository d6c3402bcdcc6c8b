/*
 * Adds a cloud account through the chooser, checks that it is listed under the CLOUD tab, deletes
 * it, then reopens the location without a saved token. Before startApp, the system property
 * dropbox.stub.root is set to a temporary folder holding a.txt, and the final check reads that
 * same a.txt back through the app. rows and token are helpers: one counts account rows, the other
 * reads the stored access token.
 */
package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.names;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;
import com.cyvelia.explorerfile.filemanager.fragment.CloudListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CloudAccountListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int rows(ListView list) {
        // getCount includes footer views, so they are subtracted to leave only the entries
        // themselves.
        return list.getCount() - list.getFooterViewsCount();
    }

    private static String token(Context context) {
        // Reads the token stored under index 0, the same index as the fragment tag dropbox0
        // checked below; null means no token is stored.
        return context.getSharedPreferences("DropboxPrefs", Context.MODE_PRIVATE).getString("access_token_0", null);
    }

    @Test
    public void cloudAccountList() throws Exception {
        File account = tmp.newFolder("my-dropbox");
        new File(account, "a.txt").createNewFile();
        System.setProperty("dropbox.stub.root", account.getPath());
        final MainActivity activity = AppTestSupport.startApp();

        // added through the chooser, the account opens and is listed with its name
        AppTestSupport.addCloud(activity, 0);
        AppTestSupport.leaveAndReturn(); // back from the sign-in
        waitFor(() -> activity.getCurrentFragment().getLocationType() == LocationType.DROPBOX);
        AppTestSupport.selectTab(activity, LocationType.CLOUD);
        final BasePasteFragment cloud = activity.getCurrentFragment();
        final ListView list = (ListView) cloud.getView().findViewById(R.id.list);
        assertEquals(1, rows(list));
        // The row shows the account folder's name, my-dropbox, read from the view the adapter
        // returns for position 0.
        assertEquals("my-dropbox", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.file_path)).getText());

        // deleted after confirming: gone from the list, its tab closed
        list.setItemChecked(0, true);
        AppTestSupport.click(cloud.getView(), R.id.bottom_menu_delete);
        AppTestSupport.dialog(activity, "delete").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list) == 0);
        assertNull(token(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dropbox0"));

        // opened again without its token (e.g. from the history), it takes the login path again
        activity.openBookmark(Bookmark.fromType(activity, LocationType.DROPBOX), "history", false);
        waitFor(() -> names(activity.getCurrentFragment()).contains("a.txt"));
        // The account count is back to 1, so the login path added the account again.
        assertEquals(1, CloudListFragment.loadAllBookmarks(activity).size());
    }
}
