/*
 * Builds a small folder tree in main storage, browses into docs, and searches for "report" from
 * the toolbar, which starts SearchActivity with an intent. The test then runs that activity itself
 * and waits for the results. It also runs LocationSearcher directly to count its end call. Finally
 * it clicks one result, which must come back to MainActivity as ACTION_OPEN_FILE and open the file
 * in the text editor.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.activity.SearchActivity;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;
import com.cyvelia.explorerfile.filemanager.l.LocationSearcher;
import com.cyvelia.explorerfile.filemanager.texteditor.TextEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Job 17: search by name below the current folder; a result opens in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchFilesByName() throws Exception {
        File root = new File(LocationType.MAINSTORAGE.getRootPath());
        // All files are empty. Two names under docs contain "report" in some case, notes.txt does
        // not, and report.txt sits above docs.
        for (String path : new String[] {"docs/Report.txt", "docs/old/report-2023.txt", "docs/notes.txt", "report.txt"}) {
            new File(root, path).getParentFile().mkdirs();
            new FileOutputStream(new File(root, path)).close();
        }
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.openHomeTile(activity, LocationType.MAINSTORAGE);
        // Each listing loads asynchronously, so every navigation is followed by a wait.
        AppTestSupport.waitFor(() -> AppTestSupport.names(activity.getCurrentFragment()).contains("docs"));
        AppTestSupport.tap(activity.getCurrentFragment(), "docs", true);
        AppTestSupport.waitFor(() -> AppTestSupport.names(activity.getCurrentFragment()).contains("old"));

        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        EditText edit = (EditText) MenuItemCompat.getActionView(search).findViewById(R.id.edit);
        edit.setText("report");
        // IME_ACTION_SEARCH submits the query as the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        // The started intent is only recorded, so SearchActivity is built and set up from it here.
        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView results = (ListView) searchActivity.findViewById(R.id.list);
        // Both the count and the hidden spinner are needed, since results can arrive before the
        // search ends.
        AppTestSupport.waitFor(() -> results.getCount() == 2
                && searchActivity.findViewById(R.id.progress_spinner).getVisibility() == View.GONE);
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < results.getCount(); i++) {
            found.add(((FileItem) results.getItemAtPosition(i)).getPath());
        }
        String report2023 = new File(root, "docs/old/report-2023.txt").getPath();
        // The results are compared as sets because their order is not fixed. The matches are
        // Report.txt and report-2023.txt, so matching ignores case and reaches subfolders, while
        // the root report.txt lies outside docs.
        assertEquals(new HashSet<String>(Arrays.asList(new File(root, "docs/Report.txt").getPath(), report2023)),
                new HashSet<String>(found));
        // the results stay on screen once the search has ended
        assertFalse(searchActivity.isFinishing());

        // the search runner reports the end of a search that ran to its end
        final int[] ended = new int[1];
        // The one-element array lets the anonymous listener count completions; exactly one call is
        // expected.
        new LocationSearcher(activity, LocationType.MAINSTORAGE, 0, new ItemListListener() {
            @Override
            public void onItemsLoaded(List<FileItem> batch) {
            }

            @Override
            public void onLoadComplete() {
                ended[0]++;
            }
        }).execute(new File(root, "docs").getPath(), "report");
        assertEquals(1, ended[0]);

        // found was filled in list order, so its index is the row to click.
        int row = found.indexOf(report2023);
        results.performItemClick(null, row, row);
        AppTestSupport.idle();
        Intent open = shadowOf(searchActivity).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_OPEN_FILE, open.getAction());
        // The ACTION_OPEN_FILE intent is delivered to the running MainActivity through its
        // controller.
        AppTestSupport.controller.newIntent(open);
        // Opening is asynchronous, so the test waits for the next started activity.
        AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextEditorActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(report2023)), view.getData());
    }
}
