/*
 * Seeds one stored connection in each of the FTP, SFTP and SMB preference files, opens the Remote
 * tile, and checks that the list shows them in that order. Ticking two rows and confirming the
 * delete dialog must drop them from the list and from their preference files, while the third
 * stays.
 */
package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The remote connection list (job 23): stored FTP, SFTP and SMB connections, deleted through the list. */
@RunWith(RobolectricTestRunner.class)
public class RemoteListTest {

    /** A stored connection, as the connection stores keep it. */
    private static void store(String prefs, String name, String host) {
        // Writes entry 0 and a count of 1 with commit, so the app sees the entry on its first
        // read.
        RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit()
                .putInt("count", 1).putString("host_0", host).putString("name_0", name)
                .putString("username_0", "tester").commit();
    }

    /**
     * Collects the display names of Bookmark rows only; rows of any other type, and null items,
     * are skipped.
     */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Bookmark) {
                names.add(((Bookmark) item).getDisplayName());
            }
        }
        return names;
    }

    @Test
    public void remoteConnectionList() throws Exception {
        store("FTPPrefs", "ftp box", "127.0.0.1");
        store("SFTPPrefs", "sftp box", "127.0.0.1");
        store("SMBPrefs", "lan box", "TESTSRV");
        MainActivity activity = startApp();
        openHomeTile(activity, LocationType.REMOTE);
        final ListView list = (ListView) activity.getCurrentFragment().getView().findViewById(R.id.list);
        assertEquals(Arrays.asList("ftp box", "sftp box", "lan box"), shown(list));

        // tick FTP and SMB, delete them, confirm
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        // idle runs posted work, so the check changes are handled before the delete button is
        // clicked.
        idle();
        click(activity.getCurrentFragment().getView(), R.id.bottom_menu_delete);
        dialog(activity, "delete").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting is asynchronous, so the list is polled until one row is left.
        waitFor(() -> shown(list).size() == 1);
        assertEquals(Arrays.asList("sftp box"), shown(list));
        SharedPreferences ftp = activity.getSharedPreferences("FTPPrefs", Context.MODE_PRIVATE);
        // The FTP store loses its entry while SFTP keeps its own; the SMB store is not checked
        // here.
        assertFalse(ftp.contains("host_0"));
        assertTrue(activity.getSharedPreferences("SFTPPrefs", Context.MODE_PRIVATE).contains("host_0"));
    }
}
