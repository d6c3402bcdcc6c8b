/*
 * Lets the file manager browse and change a Google Drive account through the Drive v2 client,
 * mapping slash paths onto Drive entries that are known only by id. configure builds the client,
 * and connect runs open on a ConnectTask; open fetches the root entry and sets the connected flag,
 * or hands back an account chooser intent on a 401. Path lookups go through findFile, which climbs
 * toward the root and then queries one title per level downward. Each folder it meets goes into a
 * synchronized map that listFiles, insert, move, delete and release also update. Uploads pass
 * through UploadInputStream for progress and cancellation, and DriveAccounts keeps the account
 * names in shared preferences by index.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Google Drive through the Drive v2 client. The service's root URL comes from the system property
 * "drive_root_url" (Google's own when unset). Paths are built from the titles; the folders met so
 * far are remembered by path so that a path is resolved without asking for every parent again.
 */
public class GoogleDriveProvider extends AbstractSearcher {
    /**
     * Mime type Drive gives to folders; remember keys on it so only folders enter the path cache,
     * and makeDirectory creates entries with it.
     */
    static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    /**
     * Shared by every provider and created lazily by getInstance.
     */
    static DriveAccounts accounts;
    private Drive drive;
    private boolean connected;
    /**
     * The entry Drive calls "root", set by open or, lazily, by findFile for the separator path.
     */
    private File rootFile;
    /**
     * Path-to-folder cache; forget locks it by hand while iterating, since a synchronized map
     * guards only single calls.
     */
    private final Map<String, File> folders = Collections.synchronizedMap(new HashMap<String, File>());

    public static DriveAccounts getInstance(Context context) {
        if (accounts == null) {
            // Keeps the application context rather than the one passed in, so the shared instance
            // does not hold on to an activity.
            accounts = new DriveAccounts(context.getApplicationContext());
        }
        return accounts;
    }

    public static String getFileName(File file) {
        return file.getTitle();
    }

    static String getRootUrl() {
        return System.getProperty("drive_root_url", Drive.DEFAULT_ROOT_URL);
    }

    @Override
    public void configure(Context context, LocationType type, int depth) {
        super.configure(context, type, depth);
        // Must run before open or any file operation, since they all go through drive; the third
        // argument, the request initializer, is left null here.
        this.drive = new Drive.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), null)
                .setRootUrl(getRootUrl())
                .setApplicationName(context.getPackageName())
                .build();
    }

    /**
     * Checks that the service answers for the account of this location. Returns true, false or,
     * when the server refuses the account, the account chooser intent that lets the user pick it
     * again.
     */
    Object open() {
        try {
            // Fetching the "root" alias both tests the connection and caches the entry that
            // findFile returns for the separator path.
            this.rootFile = this.drive.files().get("root").execute();
            this.connected = true;
            return true;
        } catch (HttpResponseException e) {
            e.printStackTrace();
            // On a 401 the server refused the account; the chooser is preselected with the account
            // stored at this location's depth, which getConnection uses as the account index.
            if (e.getStatusCode() == 401) {
                String accountName = getInstance(getContext()).getConnection(getDepth()).getAccountName();
                return DriveAccounts.newChooseAccountIntent(new Account(accountName, "com.google"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Other HTTP errors and I/O failures fall through to false.
        return false;
    }

    @Override
    public void connect(Activity activity, android.support.v4.app.Fragment host, ConnectionCallbacks.Callback callback) {
        // activity and host are not used; the check runs in the background and reports only
        // through callback.
        new ConnectTask(this, callback).execute();
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public void release() {
        // Clearing the cache makes paths resolve afresh after reconnecting; rootFile is kept.
        this.connected = false;
        this.folders.clear();
    }

    @Override
    void search(String path, String query, boolean showHidden, ItemListListener listener, Cancelable cancelable) {
        searchFolder(getFile(path), query, showHidden, listener, cancelable);
    }

    private static String quote(String value) {
        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled; e.g. it's becomes 'it\'s' inside a Drive query.
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    private static List<ParentReference> parentList(String parentId) {
        List<ParentReference> parents = new ArrayList<>();
        parents.add(new ParentReference().setId(parentId));
        return parents;
    }

    private List<File> query(String q) throws IOException {
        List<File> result = new ArrayList<>();
        // Follows page tokens until the server returns none or an empty one, up to 1000 items per
        // page; a page with no items adds nothing but still moves on.
        Drive.Files.List request = this.drive.files().list().setQ(q).setMaxResults(1000);
        do {
            FileList list = request.execute();
            if (list.getItems() != null) {
                result.addAll(list.getItems());
            }
            request.setPageToken(list.getNextPageToken());
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);
        return result;
    }

    private void remember(String path, File file) {
        // Plain files are never cached, so a file path is queried again on each lookup.
        if (FOLDER_MIME_TYPE.equals(file.getMimeType())) {
            this.folders.put(path, file);
        }
    }

    /** Forgets the folder at path and everything below it. */
    private void forget(String path) {
        synchronized (this.folders) {
            for (Iterator<String> it = this.folders.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                // Drops the path itself and every key that PathUtils.isChildPath counts as lying
                // below it.
                if (key.equals(path) || PathUtils.isChildPath(path, key)) {
                    it.remove();
                }
            }
        }
    }

    /** Returns the entry at path, or null when there is none. */
    private File findFile(String path) throws IOException {
        // Recursion ends at the separator, which maps to the root entry, or at the nearest cached
        // folder.
        if (PathUtils.separator.equals(path)) {
            if (this.rootFile == null) {
                this.rootFile = this.drive.files().get("root").execute();
            }
            return this.rootFile;
        }
        File file = this.folders.get(path);
        if (file != null) {
            return file;
        }
        // Resolves the parent first, e.g. /a/b/c looks up /a/b, which looks up /a; each level not
        // cached costs one query by title under its parent's id.
        File parent = findFile(PathUtils.parentPath(path));
        if (parent == null) {
            return null;
        }
        // Trashed entries are excluded; if several children share the title, the first result
        // wins.
        List<File> children = query(quote(parent.getId()) + " in parents and title = "
                + quote(PathUtils.fileName(path)) + " and trashed = false");
        if (children.isEmpty()) {
            return null;
        }
        remember(path, children.get(0));
        return children.get(0);
    }

    private String getParentId(FileItem item) throws IOException, FileException {
        // Used by move, copy and write to place the target under the folder its parent path
        // resolves to; a missing parent becomes a FileException.
        File parent = findFile(item.getParentPath());
        if (parent == null) {
            throw new FileException("No parent folder for " + item.getPath());
        }
        return parent.getId();
    }

    @Override
    public FileItem getFile(String path) {
        // A failed or empty lookup still yields a DriveFile carrying only the path, so callers get
        // an item in either case.
        try {
            File file = findFile(path);
            if (file != null) {
                return new DriveFile(this, null, file, path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new DriveFile(this, path);
    }

    @Override
    public List<FileItem> listFiles(FileItem folder) throws FileException {
        // Only folders may be listed; otherwise the assertion throws an AssertionFailedError.
        Assert.assertTrue(folder.isDirectory());
        String path = folder.getPath();
        try {
            List<FileItem> list = new ArrayList<>();
            // Each child's path is joined from the folder path and its title, and folder children
            // are cached so later lookups below them skip queries.
            for (File file : query(quote(folder.getFileId()) + " in parents and trashed = false")) {
                String childPath = PathUtils.joinPath(path, getFileName(file));
                remember(childPath, file);
                list.add(new DriveFile(this, (DriveFile) folder, file, childPath));
            }
            return list;
        } catch (IOException e) {
            throw new FileException(e);
        }
    }

    private boolean insert(String path, String mimeType) {
        try {
            File parent = findFile(PathUtils.parentPath(path));
            // Refuses when the parent is missing or an entry already exists at path, since Drive
            // itself allows several entries with one title.
            if (parent == null || findFile(path) != null) {
                return false;
            }
            File file = this.drive.files().insert(new File().setTitle(PathUtils.fileName(path)).setMimeType(mimeType)
                    .setParents(parentList(parent.getId()))).execute();
            remember(path, file);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean createFile(String path) {
        return insert(path, FileUtils.getMimeTypeOfPath(path));
    }

    @Override
    public boolean makeDirectory(String path) {
        return insert(path, FOLDER_MIME_TYPE);
    }

    @Override
    public boolean move(FileItem source, FileItem target, Cancelable cancelable, ProgressListener listener) {
        try {
            // Size is read before the update so progress can be reported as complete in one step.
            long size = source.getSize();
            // Renames and reparents in one update: the title becomes the target name and the
            // parents list is replaced by the target's parent folder.
            this.drive.files().update(source.getFileId(), new File().setTitle(target.getName())
                    .setParents(parentList(getParentId(target)))).execute();
            // The old path and the cached folders below it are dropped; the new path is cached the
            // next time it is looked up.
            forget(source.getPath());
            if (listener != null) {
                listener.onProgress(size, size);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FileException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void copy(FileItem source, FileItem target, Cancelable cancelable, ProgressListener listener)
            throws CancelledException, FileException {
        try {
            long size = source.getSize();
            // Drive copies on the server, so no bytes pass through here and progress jumps
            // straight to full.
            this.drive.files().copy(source.getFileId(), new File().setTitle(target.getName())
                    .setParents(parentList(getParentId(target)))).execute();
            if (listener != null) {
                listener.onProgress(size, size);
            }
        } catch (IOException e) {
            throw new FileException(e);
        }
    }

    @Override
    public boolean canRename(FileItem item) {
        return true;
    }

    @Override
    public boolean delete(FileItem item) {
        try {
            // The cached path is dropped only after the server call succeeds; on failure the cache
            // stays as it was.
            this.drive.files().delete(item.getFileId()).execute();
            forget(item.getPath());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean supportsRecursiveDelete() {
        return true;
    }

    @Override
    public boolean deleteRecursively(FileItem item) {
        // Deleting a folder on Drive deletes all that it holds
        return delete(item);
    }

    @Override
    public InputStream openInputStream(FileItem item) throws FileException {
        try {
            // Downloads the entry's content; the caller owns the returned stream and must close
            // it.
            return this.drive.files().get(item.getFileId()).executeMediaAsInputStream();
        } catch (IOException e) {
            throw new FileException(e);
        }
    }

    @Override
    public void write(FileItem target, InputStream input, String mimeType, long size, Cancelable cancelable,
                      ProgressListener listener) throws CancelledException, FileException {
        try {
            // A null or empty type falls back to application/octet-stream, used both for the
            // content and the new entry.
            String type = mimeType == null || mimeType.length() == 0 ? "application/octet-stream" : mimeType;
            InputStreamContent content = new InputStreamContent(type, new UploadInputStream(input, size, cancelable, listener));
            // A negative size means the length is unknown, so none is set.
            if (size >= 0) {
                content.setLength(size);
            }
            // Inserts a new entry under the target's parent; an existing entry with the same title
            // is not replaced.
            Drive.Files.Insert request = this.drive.files().insert(new File().setTitle(target.getName()).setMimeType(type)
                    .setParents(parentList(getParentId(target))), content);
            // Direct upload sends the content in a single request instead of the resumable
            // protocol.
            request.getMediaHttpUploader().setDirectUploadEnabled(true);
            request.execute();
        } catch (IOException e) {
            // UploadInputStream throws InterruptedIOException once cancelled; checking the flag
            // here turns that into CancelledException rather than a FileException.
            if (cancelable != null && cancelable.isCancelled()) {
                throw new CancelledException();
            }
            throw new FileException(e);
        } finally {
            // The input is closed whatever the outcome, so write takes ownership of it from the
            // caller.
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the bytes read for an upload and stops it once cancelled.
     */
    static class UploadInputStream extends FilterInputStream {
        final long size;
        final Cancelable cancelable;
        final ProgressListener listener;
        /**
         * Bytes read so far, reported together with size, which is negative when the length is
         * unknown.
         */
        long count;

        UploadInputStream(InputStream inputStream, long size, Cancelable cancelable, ProgressListener listener) {
            super(inputStream);
            this.size = size;
            this.cancelable = cancelable;
            this.listener = listener;
        }

        @Override
        public int read() throws IOException {
            // Routed through the array read so single bytes are counted and can be cancelled too;
            // the mask turns the signed byte into 0 to 255.
            byte[] buffer = new byte[1];
            return read(buffer, 0, 1) == -1 ? -1 : buffer[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // Checked before every read, so a cancel stops the upload at the next chunk the
            // uploader asks for.
            if (this.cancelable != null && this.cancelable.isCancelled()) {
                throw new InterruptedIOException("cancelled");
            }
            int n = super.read(buffer, offset, length);
            if (n > 0) {
                this.count += n;
                if (this.listener != null) {
                    this.listener.onProgress(this.count, this.size);
                }
            }
            return n;
        }
    }

    /**
     * Runs open in the background, calling onConnectionStarted before and onResult after.
     */
    private static class ConnectTask extends PriorityAsyncTask<Void, Void, Object> {
        final GoogleDriveProvider provider;
        final ConnectionCallbacks.Callback callback;

        ConnectTask(GoogleDriveProvider provider, ConnectionCallbacks.Callback callback) {
            super(PriorityAsyncTask.Priority.HIGHER);
            this.provider = provider;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return this.provider.open();
        }

        @Override
        protected void onPreExecute() {
            if (this.callback != null) {
                this.callback.onConnectionStarted();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The first argument is true only for a Boolean true result; an Intent gives false
            // plus the intent, and false gives false and null.
            if (this.callback != null) {
                // An intent is handed on for the user to act on
                this.callback.onResult(Boolean.TRUE.equals(result), result instanceof Intent ? result : null);
            }
        }
    }

    /**
     * The signed-in accounts, in the "GoogleDrivePrefs" preferences: "count" and "account_name_i"
     * for each index i. Removed indexes stay empty.
     */
    public static class DriveAccounts {
        Context context;

        public DriveAccounts(Context context) {
            this.context = context;
        }

        static Intent newChooseAccountIntent(Account selected) {
            // Limits the chooser to Google accounts and preselects the given one;
            // alwaysPromptForAccount is false, and the remaining options are left null.
            return AccountManager.newChooseAccountIntent(selected, null, new String[]{"com.google"}, false,
                    null, null, null, null);
        }

        /** The account chooser; its result carries the account name (AccountManager.KEY_ACCOUNT_NAME). */
        public Intent getSignInIntent() {
            return newChooseAccountIntent(null);
        }

        public BookmarkItem getConnection(int index) {
            // A removed or never-stored index gives a bookmark whose account name is null; the
            // title is the location type's display name.
            String accountName = this.context.getSharedPreferences("GoogleDrivePrefs", Context.MODE_PRIVATE).getString("account_name_" + index, null);
            return new BookmarkItem(LocationType.GOOGLEDRIVE, index,
                    this.context.getString(LocationType.GOOGLEDRIVE.getTitleResId()), accountName);
        }

        public List<BookmarkItem> listConnections() {
            List<BookmarkItem> list = new ArrayList<>();
            int count = this.context.getSharedPreferences("GoogleDrivePrefs", Context.MODE_PRIVATE).getInt("count", 0);
            // Walks every index below count and skips removed ones, so indexes stay stable and a
            // bookmark keeps pointing to the same account.
            for (int index = 0; index < count; index++) {
                BookmarkItem item = getConnection(index);
                if (item.getAccountName() != null) {
                    list.add(item);
                }
            }
            return list;
        }

        public void removeConnection(int index) {
            // Only the name is removed and count is left as it is, so the other indexes keep their
            // meaning.
            this.context.getSharedPreferences("GoogleDrivePrefs", Context.MODE_PRIVATE).edit().remove("account_name_" + index).commit();
        }

        /**
         * Stores the account of the result of getSignInIntent(), under its old index if it is
         * known, and returns the index.
         */
        public int addAccount(Intent data) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("GoogleDrivePrefs", Context.MODE_PRIVATE);
            int count = sharedPreferences.getInt("count", 0);
            int index = count;
            // Reuses the slot of a stored account with the same name, e.g. with count 3 and the
            // name at index 1 it returns 1 and count stays 3; otherwise it appends at index count
            // and raises count by one.
            for (int i = 0; i < count; i++) {
                if (accountName != null && accountName.equals(sharedPreferences.getString("account_name_" + i, null))) {
                    index = i;
                    break;
                }
            }
            SharedPreferences.Editor edit = sharedPreferences.edit().putString("account_name_" + index, accountName);
            if (index >= count) {
                edit.putInt("count", index + 1);
            }
            // commit writes synchronously, so the index is stored before it is returned.
            edit.commit();
            return index;
        }
    }
}
