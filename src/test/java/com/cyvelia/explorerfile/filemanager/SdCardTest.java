/*
 * Simulates a mounted SD card and a document-tree provider, to check that the app asks for tree
 * access, keeps the granted tree, and creates files through it. ShadowSdCard makes the card appear
 * as a second external files folder once sdCard is set, and insertSdCard sets and mounts it.
 * TreeProvider answers root queries as a folder named after the card. It creates requested
 * documents as real files under the card folder and records their MIME type. One test grants
 * access and makes a file; the other cancels the picker and expects the guide dialog back with
 * nothing stored.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.category.MediaStoreFileSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Job 3: write access to the SD card through a document tree. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCardTest.ShadowSdCard.class)
public class SdCardTest {
    /**
     * The same authority registers TreeProvider and builds the tree Uri, so the app's document
     * calls reach the test provider.
     */
    static final String AUTHORITY = "com.android.externalstorage.documents";

    /** A removable volume: the app finds the SD card as its second external files folder. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowSdCard extends ShadowContextImpl {
        /**
         * Null means no card. The field is static, so the provider and later tests in the same JVM
         * share it.
         */
        static File sdCard;

        @Override
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The primary folder comes from the normal shadow; only the second entry is faked.
            File primary = super.getExternalFilesDirs(type)[0];
            // For a card folder <card>, the second entry is <card>/Android/data/<package>/files.
            return sdCard == null ? new File[] {primary}
                    : new File[] {primary, new File(sdCard, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files")};
        }
    }

    /** The system's document provider as far as a tree's root goes: a folder named as the card; it creates documents there. */
    public static class TreeProvider extends ContentProvider {
        /**
         * Set by the latest call, and read by the test after the file is created.
         */
        static String createdType;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // DocumentsContract.createDocument reaches the provider through call, passing the
            // parent in "uri" and the type and name in extras.
            createdType = extras.getString(DocumentsContract.Document.COLUMN_MIME_TYPE);
            Uri parent = extras.getParcelable("uri");
            // The new id is the parent id plus the name; the part after the first colon becomes
            // the path under the card. A parent id ending in ':' plus notes.txt gives
            // <card>/notes.txt.
            String id = DocumentsContract.getDocumentId(parent) + extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            try {
                new File(ShadowSdCard.sdCard, id.substring(id.indexOf(':') + 1)).createNewFile();
            } catch (java.io.IOException e) {
                // The checked exception is wrapped, since call cannot throw it.
                throw new IllegalStateException(e);
            }
            Bundle out = new Bundle();
            // The returned Uri places the new document inside the same tree as its parent.
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, id));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Builds one row for whatever columns were asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // The MIME column reports a folder, and every other column gets the card folder's
                // name, enough for the root to look like a named directory.
                row[i] = DocumentsContract.Document.COLUMN_MIME_TYPE.equals(projection[i])
                        ? DocumentsContract.Document.MIME_TYPE_DIR : ShadowSdCard.sdCard.getName();
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Creation succeeds; the remaining operations do nothing and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static void insertSdCard() throws Exception {
        // One card folder is reused across tests, so the shadow's path stays the same.
        if (ShadowSdCard.sdCard == null) {
            ShadowSdCard.sdCard = Files.createTempDirectory("sdcard").toFile();
        }
        // Creates Android/data, so the files path under it has a parent.
        new File(ShadowSdCard.sdCard, "Android/data").mkdirs();
        // Marks the card mounted, so the volume counts as present.
        ShadowEnvironment.setExternalStorageState(ShadowSdCard.sdCard, Environment.MEDIA_MOUNTED);
    }

    @Test
    public void sdCardWriteAccess() throws Exception {
        insertSdCard();
        Robolectric.setupContentProvider(TreeProvider.class, AUTHORITY);
        MainActivity activity = AppTestSupport.startApp();
        // With the card mounted and no tree granted yet, document access is still required.
        assertTrue(MediaStoreFileSystem.requiresDocumentAccess(activity));
        AppTestSupport.openHomeTile(activity, LocationType.SDCARD);
        AppTestSupport.dialog(activity, "guide_document_tree").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // The positive button on the guide starts the system tree picker for a result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "1A2B-3C4D:");
        // The result carries the tree Uri with read, write and persistable grants; the persisted
        // permission is checked below.
        Intent result = new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        AppTestSupport.idle();
        // The tree is kept as the secondary root and its permission persisted, after which no
        // access is required.
        assertEquals(tree.toString(), MediaStoreFileSystem.getSecondaryRootUri(activity));
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertFalse(MediaStoreFileSystem.requiresDocumentAccess(activity));

        // a new file on the card is made through the tree, typed by its extension
        AppTestSupport.bindCommandService();
        AppTestSupport.openHomeTile(activity, LocationType.SDCARD);
        shadowOf(activity).clickMenuItem(R.id.menu_new_file);
        AppTestSupport.idle();
        AlertDialog name = AppTestSupport.dialog(activity, "createFileName");
        ((EditText) name.findViewById(R.id.file_name)).setText("notes.txt");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file appears under the card only if the provider's call ran for it.
        AppTestSupport.waitFor(() -> new File(ShadowSdCard.sdCard, "notes.txt").isFile());
        // text/plain comes from the .txt extension.
        assertEquals("text/plain", TreeProvider.createdType);
    }

    @Test
    public void cancelledPickerShowsGuideAgain() throws Exception {
        insertSdCard();
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.openHomeTile(activity, LocationType.SDCARD);
        AppTestSupport.dialog(activity, "guide_document_tree").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The guide dialog is closed while the picker is up.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("guide_document_tree"));

        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        AppTestSupport.idle();
        // Cancelling brings the guide back and stores no root.
        assertTrue(AppTestSupport.dialog(activity, "guide_document_tree").isShowing());
        assertNull(MediaStoreFileSystem.getSecondaryRootUri(activity));
    }
}
