/*
 * Exercises the app's Google Drive location against a local stub server that serves a temp folder
 * as the Drive contents. The stub's root URL reaches the app through a system property. A shadow
 * makes the Play services check report success, so the Drive path runs on the JVM. The test
 * answers the sign-in request with an account and grants the account permission the app asks for.
 * It then opens a folder and checks download, upload, rename and delete, both in the stub's folder
 * and in the fragment's list.
 */
package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.copyTo;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.deleteOnScreen;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.names;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.renameOnScreen;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.tap;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.waitFor;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.waitForList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.drive.stub.DriveStubServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * `instrumentedPackages` makes Robolectric instrument the Play services common classes, so the
 * shadow below can replace their method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleDriveTest.PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class GoogleDriveTest {
    /**
     * `TemporaryFolder` removes the Drive folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DriveStubServer server;

    /** This host has no Google Play services; the check answers as a phone that has them does. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesInstalled {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Reports SUCCESS for any context.
            return ConnectionResult.SUCCESS;
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void googleDrive() throws Exception {
        final File drive = tmp.newFolder("drive");
        // `write` creates parent folders, so `docs/notes.txt` also creates the `docs` folder.
        write(new File(drive, "docs/notes.txt"), "hello");
        write(new File(drive, "a.txt"), "abc");
        server = DriveStubServer.start(drive);
        // Set before the app starts, so the app can take the stub's address from the
        // drive_root_url property.
        System.setProperty("drive_root_url", server.getRootUrl());
        final File local = Environment.getExternalStorageDirectory();
        write(new File(local, "up.txt"), "upload me");

        final MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.bindCommandService();
        AppTestSupport.addCloud(activity, 1);
        // the account chosen on the sign-in screen comes back to MainActivity
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Sign-in was started for a result with request code 1; the test answers it as an account
        // picker would, with an account name extra.
        assertEquals(1, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "someone@example.com"));
        AppTestSupport.idle();
        final BasePasteFragment googleDrive = activity.getCurrentFragment();
        assertEquals(LocationType.GOOGLEDRIVE, googleDrive.getLocationType());

        // without the account permission it is asked for; granted, the root is listed
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only GET_ACCOUNTS is requested. The grant is applied to the shadow first and then
        // reported back, so a later permission check passes too.
        assertArrayEquals(new String[] {Manifest.permission.GET_ACCOUNTS}, asked.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> names(googleDrive).size() == 2);
        // `docs` comes before `a.txt` even though 'a' sorts first, so the folder is listed ahead
        // of the file.
        assertEquals(Arrays.asList("docs", "a.txt"), names(googleDrive));
        tap(googleDrive, "docs", true);
        waitFor(() -> names(googleDrive).equals(Arrays.asList("notes.txt")));

        // download, upload, rename, delete
        copyTo(activity, googleDrive, "notes.txt", Bookmark.fromType(activity, LocationType.MAINSTORAGE));
        // `notes.txt` holds 5 bytes, so length 5 means the download finished.
        waitFor(() -> new File(local, "notes.txt").length() == 5);
        final BasePasteFragment storage = activity.getCurrentFragment();
        waitForList(storage, "notes.txt", "up.txt");
        // The target bookmark is the Drive folder /docs, with key 0.
        copyTo(activity, storage, "up.txt", Bookmark.create(LocationType.GOOGLEDRIVE, 0, "/docs", "/docs", true));
        // "upload me" is 9 bytes, so the upload is complete when the stub's copy reaches length 9.
        waitFor(() -> new File(drive, "docs/up.txt").length() == 9 && names(googleDrive).contains("up.txt"));
        renameOnScreen(activity, googleDrive, "up.txt", "renamed.txt");
        // The rename keeps all 9 bytes under the new name, and the old name no longer exists.
        waitFor(() -> new File(drive, "docs/renamed.txt").length() == 9 && names(googleDrive).contains("renamed.txt"));
        assertFalse(new File(drive, "docs/up.txt").exists());
        deleteOnScreen(activity, googleDrive, "notes.txt");
        // After `notes.txt` is deleted, `renamed.txt` is the only entry left in `docs`.
        waitFor(() -> !new File(drive, "docs/notes.txt").exists() && names(googleDrive).equals(Arrays.asList("renamed.txt")));
    }

    static void write(File file, String text) throws Exception {
        // Creates missing parent folders first, which the nested `docs` path needs.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
