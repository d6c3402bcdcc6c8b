/*
 * Thin static wrappers over DocumentsContract for the Storage Access Framework: persisting a
 * granted URI permission, and creating, deleting and renaming documents. Checked exceptions from
 * the platform calls are rethrown unchecked through sneakyThrow, so callers need no throws clause
 * but may still receive them.
 */
package com.cyvelia.explorerfile.filemanager.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

public class DocumentsHelper {

    public static void persistUriPermission(Context context, Intent intent) {
        // Only the read and write grant bits of the result intent are kept, as
        // takePersistableUriPermission accepts just those flags.
        int modeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.getContentResolver().takePersistableUriPermission(intent.getData(), modeFlags);
    }

    public static Uri createDirectory(ContentResolver resolver, Uri parentDocumentUri, String displayName) {
        // Directories are created as documents carrying the DocumentsContract directory MIME type.
        return createDocument(resolver, parentDocumentUri, "vnd.android.document/directory", displayName);
    }

    public static Uri createDocument(ContentResolver resolver, Uri parentDocumentUri, String mimeType, String displayName) {
        try {
            return DocumentsContract.createDocument(resolver, parentDocumentUri, mimeType, displayName);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static String getTreeDocumentId(Uri uri) {
        return DocumentsContract.getTreeDocumentId(uri);
    }

    public static Uri buildDocumentUri(Uri treeUri, String treeDocumentId) {
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, treeDocumentId);
    }

    public static boolean deleteDocument(ContentResolver resolver, Uri uri) {
        try {
            return DocumentsContract.deleteDocument(resolver, uri);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static Uri renameDocument(ContentResolver resolver, Uri uri, String name) {
        try {
            return DocumentsContract.renameDocument(resolver, uri, name);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so any throwable propagates undeclared; the
        // declared RuntimeException return only lets callers write throw sneakyThrow(e), and
        // nothing is ever returned.
        throw (T) thrown;
    }
}
