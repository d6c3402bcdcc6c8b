/*
 * Checks the app's SMB location against a samba server that must already run on this machine.
 * SHARE is the share's folder on disk, which the test writes into and reads back. The test clears
 * it, then finds the server by the LAN scan and again by a rescan. It logs in from the picked
 * entry and checks that the stored password is not kept in plain text. Finally it copies a file
 * each way, renames and deletes on the share, and checks both the disk and the on-screen list
 * after each step.
 */
package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** SMB / LAN (job 25) against the samba of src/test/samba/samba.sh on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SmbTest {
    /**
     * Resolved once, when the class loads; the first assertion fails with the start hint if it is
     * not a folder.
     */
    private static final File SHARE = sambaShare();

    @Test
    public void smbLan() throws Exception {
        assertTrue("samba runs: src/test/samba/samba.sh start", SHARE.isDirectory());
        // Clears files left by earlier runs so that the final list holds only renamed.txt;
        // File.delete does not remove a folder that still has entries.
        for (File file : SHARE.listFiles()) {
            file.delete();
        }
        Files.write(new File(SHARE, "hello.txt").toPath(), "hello".getBytes());
        final File local = Environment.getExternalStorageDirectory();
        Files.write(new File(local, "up.txt").toPath(), "up".getBytes());
        final MainActivity activity = startApp();
        bindCommandService();

        // the LAN scan lists the server's share; picking it fills the login dialog with the server
        final ListView found = (ListView) addRemote(activity, 0, "chooseSmb").findViewById(R.id.dialog_choose_smb_lv_smb);
        // The scan runs in the background; exactly one server is expected.
        waitFor(() -> found.getCount() == 1);
        // the chooser offers a rescan, which lists the server again
        Button rescan = dialog(activity, "chooseSmb").getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, rescan.getVisibility());
        rescan.performClick();
        // After the rescan, the count alone could still be the old result, so the test also waits
        // for the progress bar to be gone.
        waitFor(() -> found.getCount() == 1 && dialog(activity, "chooseSmb").findViewById(R.id.dialog_choose_smb_pb_loading).getVisibility() == View.GONE);
        // The first row's view is built from the adapter to read the server name it shows.
        assertEquals("TESTSRV", ((TextView) found.getAdapter().getView(0, null, found)
                .findViewById(R.id.choose_path_item_iv_path)).getText().toString());
        // A null view is enough for performItemClick; picking position 0 must open the "smb" login
        // dialog with the host filled in.
        found.performItemClick(null, 0, 0);
        idle();
        AlertDialog server = dialog(activity, "smb");
        assertEquals("TESTSRV", ((TextView) server.findViewById(R.id.server_host)).getText().toString());
        login(server, "TESTSRV", 0, "smbtest", "smb@test:1");
        waitFor(() -> activity.getCurrentFragment().getLocationType() == LocationType.SMB);
        final BasePasteFragment smb = activity.getCurrentFragment();
        // stored with the password encrypted
        assertFalse(activity.getSharedPreferences("SMBPrefs", 0).getString("password_0", "smb@test:1").contains("smb@test:1"));
        waitFor(() -> names(smb).contains("share"));
        tap(smb, "share", true);
        waitFor(() -> names(smb).contains("hello.txt"));

        copyTo(activity, smb, "hello.txt", Bookmark.fromType(activity, LocationType.MAINSTORAGE));
        waitFor(() -> new File(local, "hello.txt").length() == 5);
        final BasePasteFragment storage = activity.getCurrentFragment();
        waitForList(storage, "hello.txt", "up.txt");
        // The upload target is the share's "/share" folder, the one tapped above.
        copyTo(activity, storage, "up.txt", Bookmark.create(LocationType.SMB, 0, "/share", "/share", true));
        waitFor(() -> new File(SHARE, "up.txt").length() == 2 && names(smb).contains("up.txt"));

        renameOnScreen(activity, smb, "up.txt", "renamed.txt");
        waitFor(() -> new File(SHARE, "renamed.txt").exists() && names(smb).contains("renamed.txt"));
        deleteOnScreen(activity, smb, "hello.txt");
        waitFor(() -> !new File(SHARE, "hello.txt").exists() && !names(smb).contains("hello.txt"));
        // Only renamed.txt remains, since the share was emptied at the start.
        assertEquals(Arrays.asList("renamed.txt"), names(smb));
    }
}
