package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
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
    private static final File SHARE = sambaShare();

    @Test
    public void smbLan() throws Exception {
        for (File file : SHARE.listFiles()) {
            file.delete();
        }
        Files.write(new File(SHARE, "hello.txt").toPath(), "hello".getBytes());
        final File local = Environment.getExternalStorageDirectory();
        Files.write(new File(local, "up.txt").toPath(), "up".getBytes());
        final MainActivity activity = startApp();
        bindCommandService();

        // the LAN scan lists the server's share; picking it fills the login dialog
        final AlertDialog scan = addRemote(activity, 0, "chooseSmb");
        final ListView found = (ListView) scan.findViewById(R.id.dialog_choose_smb_lv_smb);
        waitFor(() -> found.getCount() > 0);
        System.out.println("found " + found.getCount() + " " + found.getItemAtPosition(0));
        found.performItemClick(null, 0, 0);
        idle();
        AlertDialog server = dialog(activity, "smb");
        assertEquals("TESTSRV", ((TextView) server.findViewById(R.id.server_host)).getText().toString());
        ((EditText) server.findViewById(R.id.server_username)).setText("smbtest");
        ((EditText) server.findViewById(R.id.server_password)).setText("smbtest");
        server.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getCurrentFragment().getLocationType() == LocationType.SMB);
        final BasePasteFragment smb = activity.getCurrentFragment();
        waitFor(() -> names(smb).contains("share"));
        tap(smb, "share", true);
        waitFor(() -> names(smb).contains("hello.txt"));

        SftpTest.copy(activity, smb, "hello.txt", Bookmark.fromType(activity, LocationType.MAINSTORAGE));
        waitFor(() -> new File(local, "hello.txt").length() == 5);
        final BasePasteFragment storage = activity.getCurrentFragment();
        waitFor(() -> names(storage).contains("up.txt"));
        SftpTest.copy(activity, storage, "up.txt", Bookmark.create(LocationType.SMB, 0, "/share", "/share", true));
        waitFor(() -> new File(SHARE, "up.txt").length() == 2 && names(smb).contains("up.txt"));

        tap(smb, "up.txt", false);
        click(smb.getView(), R.id.bottom_menu_rename);
        AlertDialog rename = dialog(activity, "rename");
        ((EditText) rename.findViewById(R.id.file_name)).setText("renamed.txt");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> new File(SHARE, "renamed.txt").exists() && !new File(SHARE, "up.txt").exists());
        waitFor(() -> names(smb).contains("renamed.txt"));
        tap(smb, "hello.txt", false);
        click(smb.getView(), R.id.bottom_menu_delete);
        final AlertDialog delete = dialog(activity, "delete");
        waitFor(() -> delete.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(SHARE, "hello.txt").exists() && !names(smb).contains("hello.txt"));
        assertEquals(Arrays.asList("renamed.txt"), names(smb));
    }
}
