/*
 * Connects the file manager to a Dropbox account and carries out its file operations through the
 * Dropbox client. With a token stored for the slot numbered by getDepth(), connect builds a client
 * from it and LoginTask checks it online. Without one, startLogin opens the browser login, and
 * finishLogin then runs AccountInfoTask, which saves the account to a slot and sets api.
 * DropboxAccounts keeps the saved slots in the "DropboxPrefs" preferences and has its own login
 * path that reports to a ConnectionListener. File calls wrap client results in DropboxEntry
 * objects; the boolean ones print client errors and return false, while copy, write,
 * openInputStream and listFiles throw FileException.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.i.ConnectionListener;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Remote file system backed by a Dropbox client. Every file operation dereferences api, which only
 * the login tasks set, so callers must check isConnected() first.
 */
public class DropboxFileSystem extends AbstractSearcher {

    /**
     * Shared by every DropboxFileSystem and by AccountInfoTask, so all of them read and write the
     * same account slots; getInstance creates it on first use.
     */
    static DropboxAccounts accounts = null;

    /**
     * Client for an interactive login. It is set by startLogin and cleared by finishLogin, and
     * connect() does nothing while it is set.
     */
    com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> pendingApi;

    /**
     * Keeps the application context rather than the given one, so the shared holder does not hold
     * on to an activity.
     */
    public static DropboxAccounts getInstance(Context context) {
        if (accounts == null) {
            accounts = new DropboxAccounts(context.getApplicationContext());
        }
        return accounts;
    }

    /**
     * If a token is stored, LoginTask validates it in the background. Otherwise the interactive
     * flow starts and finishLogin completes it. onConnectionStarted fires before either path.
     */
    @Override
    public void connect(Activity activity, android.support.v4.app.Fragment fragmentManager, final ConnectionCallbacks.Callback callback) {
        // While a browser login is in progress, further connect calls are ignored and the first
        // callback stays registered until finishLogin.
        if (pendingApi == null) {
            // The value of getDepth() is the account slot index, matching the "access_token_" +
            // index keys that saveAccount writes; for example, 2 reads access_token_2.
            String accessToken = getContext().getSharedPreferences("DropboxPrefs", Context.MODE_PRIVATE)
                    .getString("access_token_" + getDepth(), null);

            // Stored before either branch, so that finishLogin and notifyLoginResult can report
            // the outcome later, after the background or browser step.
            loginListener = callback;
            loginListener.onConnectionStarted();

            if (accessToken == null) {
                startLogin(activity);
            } else {
                // A session built from the saved token is not exposed through api yet; LoginTask
                // sets api only after the account request succeeds.
                com.dropbox.client2.session.AppKeyPair appKeys =
                        new com.dropbox.client2.session.AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
                com.dropbox.client2.android.AndroidAuthSession session = new com.dropbox.client2.android.AndroidAuthSession(appKeys, accessToken);
                com.dropbox.client2.DropboxAPI api = new com.dropbox.client2.DropboxAPI(session);
                new LoginTask(activity, api).execute();
            }
        }
    }

    /**
     * The new client goes into pendingApi, not api, so isConnected stays false until
     * AccountInfoTask has saved the account.
     */
    private void startLogin(Activity activity) {
        com.dropbox.client2.session.AppKeyPair appKeys =
                new com.dropbox.client2.session.AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        com.dropbox.client2.android.AndroidAuthSession session = new com.dropbox.client2.android.AndroidAuthSession(appKeys);
        pendingApi = new com.dropbox.client2.DropboxAPI(session);
        // Hands control to the browser login; the outcome is read later by finishLogin through
        // authenticationSuccessful.
        pendingApi.getSession().startOAuth2Authentication(activity);
    }

    public void finishLogin() {
        // Runs only while a login is pending and no earlier AccountInfoTask is still running; a
        // call made during that task does nothing and leaves pendingApi set, so a later call can
        // still finish the login.
        if (pendingApi != null && (fetchTask == null || fetchTask.getStatus().equals(PriorityAsyncTask.Status.FINISHED))) {
            com.dropbox.client2.android.AndroidAuthSession session = pendingApi.getSession();
            if (session.authenticationSuccessful()) {
                // Stores the OAuth2 token in the session, where AccountInfoTask reads it with
                // getOAuth2AccessToken.
                session.finishAuthentication();

                // The task keeps its own references to the client and the listener, which is why
                // both fields can be cleared right after it starts.
                fetchTask = new AccountInfoTask(getContext(), this, loginListener,pendingApi);

                fetchTask.execute();
                pendingApi = null;
                loginListener = null;
            } else {
                // loginListener is non-null here, because pendingApi is only set via startLogin,
                // which runs from connect() or LoginTask after the listener is assigned.
                loginListener.onResult(false, null);
                pendingApi = null;
                loginListener = null;
            }
        }
    }

    /**
     * Callback of the latest connect call; finishLogin clears it once it has handed the callback
     * on or reported failure.
     */
    ConnectionCallbacks.Callback loginListener;
    /**
     * The verified client; null means not connected. It is written from the background threads of
     * LoginTask and AccountInfoTask through setApi.
     */
    com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> api;
    /**
     * Last AccountInfoTask started by finishLogin; its status keeps a second finishLogin from
     * overlapping it.
     */
    AccountInfoTask fetchTask;

    void setApi(com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> api) {
        this.api = api;
    }

    @Override
    public boolean isConnected() {
        // True only after LoginTask or AccountInfoTask has reached an account request that
        // succeeded.
        return api != null;
    }

    @Override
    public void release() {
    }

    /**
     * Does nothing when finishLogin has already cleared the listener.
     */
    private void notifyLoginResult(boolean isSuccess) {
        if (loginListener != null) {
            loginListener.onResult(isSuccess, null);
        }
    }

    /**
     * Checks a saved token with one account request. Its result codes are 0 for success, -1 for
     * any client error and -2 when the token is no longer linked.
     */
    private class LoginTask extends PriorityAsyncTask<Void, Void, Integer> {
        com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> api;
        Activity activity;

        public LoginTask(Activity activity, com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> api) {
            super(Priority.HIGHER);
            this.api = api;
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // DropboxUnlinkedException is a subclass of DropboxException, so it has to be caught
            // first to get its own code.
            int result = 0;
            try {
                api.accountInfo();
                // Reached only when accountInfo returned without throwing, so api is never set
                // from a token that failed the check.
                setApi(api);
            } catch (com.dropbox.client2.exception.DropboxUnlinkedException e) {
                result = -2;
            } catch (com.dropbox.client2.exception.DropboxException e) {
                result = -1;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Example: with a revoked token the result is -2, no result is sent yet, and
            // startLogin sets pendingApi; loginListener is still set, so finishLogin reports the
            // outcome later.
            if (result == 0) {
                notifyLoginResult(true);
            } else if (result == -1) {
                notifyLoginResult(false);
            } else if (result == -2) {
                // start the authentication flow again
                startLogin(activity);
            }
        }

    }

    /**
     * Saves the logged-in account into a slot and returns the slot index. The first constructor
     * serves DropboxFileSystem with a login callback. The second serves DropboxAccounts with a
     * ConnectionListener. Only one of the two listeners is set.
     */
    private static class AccountInfoTask extends PriorityAsyncTask<Void, Void, Integer> {
        Context context;
        private ConnectionCallbacks.Callback loginListener;
        com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> api;
        DropboxFileSystem fileSystem;
        ConnectionListener callback;

        public AccountInfoTask(Context context, DropboxFileSystem fileSystem, ConnectionCallbacks.Callback loginListener,
                               com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> api) {
            super(Priority.HIGHER);
            this.context = context;
            this.loginListener = loginListener;
            this.api = api;
            this.fileSystem = fileSystem;
        }

        public AccountInfoTask(Context applicationContext, ConnectionListener listener,
                               com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> api) {
            super(Priority.HIGHER);
            this.context = applicationContext;
            this.callback = listener;
            this.api = api;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            // Null when no token came out of the finished authentication; nothing is saved and the
            // login reports failure.
            String token = api.getSession().getOAuth2AccessToken();

            if (token == null) {
                return -1;
            }
            String nickname = "";
            long userId = 0;
            try {

                // The account id is what identifies a slot, so logging in again as the same user
                // updates that slot instead of adding one.
                com.dropbox.client2.DropboxAPI.Account account = api.accountInfo();
                nickname = account.displayName;
                userId = account.uid;
            } catch (com.dropbox.client2.exception.DropboxException e) {
                // Without the account's id nothing is saved, and the login reports failure.
                e.printStackTrace();
                return -1;
            }
            DropboxAccounts accounts = getInstance(context);

            // Example: with count 3 and the user found at slot 1, slot 1 gets the new name and
            // token; for a new user the index is 3, and saveAccount raises count to 4.
            int count = accounts.getAccountCount();
            int index = accounts.findAccountIndex(userId);
            if (index < 0) {
                index = count;
            }
            accounts.saveAccount(index, userId, nickname, token);
            // Null on the DropboxAccounts path, so only the login started by the file system sets
            // its api.
            if (fileSystem != null) {
                fileSystem.setApi(api);
            }
            // A result of 0 or more is the slot index that onConnected receives; -1 means failure.
            return index;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Each constructor sets only one of the two listeners, so both are checked and only
            // the one that was given is called.
            if (result >= 0) {
                if (loginListener != null) {
                    loginListener.onResult(true, null);
                }
                if (callback != null) {
                    callback.onConnected(LocationType.DROPBOX, result);
                }
            } else {
                if (loginListener != null) {
                    loginListener.onResult(false, null);
                }
                if (callback != null) {
                    callback.onConnectionFailed(LocationType.DROPBOX, null, 0, null);
                }
            }
        }

    }

    @Override
    public String getThumbnailUri(FileItem file) {
        // isShared returns the entry's thumbExists flag, so a URI is built only when Dropbox has a
        // thumbnail; a path-only entry gives null.
        return ((DropboxEntry) file).isShared() ? FileUtils.buildPrimaryUri(file) : null;
    }

    @Override
    public InputStream openThumbnailStream(String path, String id) {
        // Asks for a 128×128 JPEG icon for the id argument; returns null when not connected or
        // when the request fails.
        if (api != null) {
            try {
                return api.getThumbnailStream(id, com.dropbox.client2.DropboxAPI.ThumbSize.ICON_128x128, com.dropbox.client2.DropboxAPI.ThumbFormat.JPEG);
            } catch (com.dropbox.client2.exception.DropboxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int getOrientation(String path, String id) {
        // not supported
        return -1;
    }

    /**
     * Never returns null. On any failure it returns a path-only entry, whose hasItem() is false,
     * and createFile and makeDirectory treat that as "not found".
     */
    @Override
    public FileItem getFile(String path) {
        try {
            // A null revision asks for the latest metadata. When api is still null, the
            // NullPointerException is caught as well, and a path-only entry is returned.
            return fetchEntry(path, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new DropboxEntry(this, path);
    }

    @Override
    public List<FileItem> listFiles(FileItem dir) throws FileException {
        // A path-only entry has no metadata and reports no directory, so it fails here before
        // refreshEntry would dereference its missing metadata.
        Assert.assertTrue(dir.isDirectory());
        DropboxEntry entry = (DropboxEntry) dir;

        // Sends the cached folder hash, so an unchanged folder keeps its cached listing instead of
        // downloading it again.
        refreshEntry(entry);
        com.dropbox.client2.DropboxAPI.Entry parent = entry.getEntry();
        List<FileItem> list = new ArrayList<FileItem>();

        // Checked again because the refreshed metadata may now describe a file, or may carry no
        // contents list.
        if (parent != null) {
            if (parent.isDir) {
                if (parent.contents != null) {
                    for (com.dropbox.client2.DropboxAPI.Entry child : parent.contents) {
                        list.add(new DropboxEntry(this, child));
                    }
                }
            }
        }
        return list;
    }

    @Override
    public boolean createFile(String path) {
        boolean result = false;
        // A failed lookup also counts as missing, so an upload is tried; when the path exists,
        // false is returned without any upload.
        if (!getFile(path).hasItem()) {
            com.dropbox.client2.DropboxAPI.Entry created;
            try {
                // Uploads a zero-length body from ZeroInputStream, which creates an empty file.
                created = api.putFile(path, new ZeroInputStream(this), 0, null, false, null);
                if (created != null) {
                    result = true;
                }
            } catch (com.dropbox.client2.exception.DropboxException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public boolean makeDirectory(String path) {
        boolean result = false;
        try {
            // Creates only one level: for "/a/b/c" with "/a/b" missing or deleted, it returns
            // false without sending a create request.
            if (getFile(PathUtils.parentPath(path)).hasItem()) {
                if (api.createFolder(path) != null) {
                    result = true;
                }
            }
        } catch (com.dropbox.client2.exception.DropboxException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean move(FileItem src, FileItem newFile, Cancelable cancelable,
                        ProgressListener progressListener) {
        boolean result = false;
        // The target must not exist, judged by the metadata newFile already holds, not by a new
        // server lookup.
        Assert.assertFalse(newFile.hasItem());
        try {
            // Read before the move, because the move request gives no partial progress and the
            // listener gets one final report of size out of size.
            long size = src.getSize();
            if (api.move(src.getPath(), newFile.getPath()) != null) {
                if (progressListener != null) {
                    progressListener.onProgress(size, size);
                }
                result = true;
            }
        } catch (com.dropbox.client2.exception.DropboxException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean canRename(FileItem file) {
        return true;
    }

    @Override
    public boolean delete(FileItem file) {
        // A single Dropbox delete request also removes a folder's contents, which is why delete
        // and recursive delete are the same call.
        return deleteRecursively(file);
    }

    @Override
    public boolean supportsRecursiveDelete() {
        return true;
    }

    @Override
    public boolean deleteRecursively(FileItem file) {
        boolean result;

        try {
            // The response is not checked; success means only that no client exception was thrown.
            api.delete(file.getPath());
            result = true;
        } catch (com.dropbox.client2.exception.DropboxException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Client errors surface as FileException.
     */
    @Override
    public InputStream openInputStream(FileItem file) throws FileException {
        try {
            // A null revision asks for the latest version of the file.
            return api.getFileStream(file.getPath(), null);
        } catch (com.dropbox.client2.exception.DropboxException e) {
            throw new FileException(e);
        }
    }

    @Override
    public void write(FileItem newFile, InputStream in, String name, long size,
                      Cancelable cancelable, ProgressListener progressListener) throws CancelledException, FileException {
        Assert.assertFalse(newFile.hasItem());
        com.dropbox.client2.DropboxAPI.Entry entry;
        try {
            // The listener exists before the request it must abort, so the request is attached to
            // it right after creation and before upload starts.
            UploadProgressListener listener = new UploadProgressListener(cancelable, progressListener);
            com.dropbox.client2.DropboxAPI.UploadRequest uploader = api.putFileOverwriteRequest(newFile.getPath(), in, size, listener);

            listener.setUploadEntry(uploader);
            entry = uploader.upload();

            if (entry == null) {
                throw new FileException("Dropbox returned null entry");
            }
        } catch (com.dropbox.client2.exception.DropboxPartialFileException e) {
            // An aborted upload and a broken transfer both end as a partial-file error; the
            // Cancelable tells a user cancel apart from a failure.
            if (cancelable.isCancelled()) {
                throw new CancelledException(e);
            } else {
                throw new FileException(e);
            }
        } catch (com.dropbox.client2.exception.DropboxException e) {
            throw new FileException(e);
        } finally {
            // The input stream is closed in every outcome, so write takes ownership of in and
            // callers must not reuse it.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void copy(FileItem src, FileItem newFile, Cancelable cancelable,
                     ProgressListener progressListener) throws FileException {
        Assert.assertFalse(newFile.hasItem());

        try {
            long size = src.getSize();
            // A null entry counts as failure and throws, while move returns false in the same
            // case.
            if (api.copy(src.getPath(), newFile.getPath()) == null) {
                throw new FileException("Dropbox copy returns null entry");
            }
            if (progressListener != null) {
                progressListener.onProgress(size, size);
            }
        } catch (com.dropbox.client2.exception.DropboxException e) {
            throw new FileException(e);
        }
    }

    /**
     * Client errors propagate. getFile is the variant that swallows them.
     */
    public FileItem fetchEntry(String path, String rev) throws com.dropbox.client2.exception.DropboxException {
        // Asks for the folder listing too, so a directory result carries its contents.
        com.dropbox.client2.DropboxAPI.Entry entry = api.metadata(path, 0, rev, true, null);
        DropboxEntry result = new DropboxEntry(this, entry);
        return result;
    }

    /**
     * The entry must carry metadata, because metadata is dereferenced directly. A 304 status keeps
     * the cached metadata, and any other error becomes FileException.
     */
    public void refreshEntry(DropboxEntry entry) throws FileException {
        com.dropbox.client2.DropboxAPI.Entry metadata = entry.getEntry();
        try {
            // Uses the path stored in the metadata and its hash; Dropbox answers with status 304
            // when a folder has not changed since that hash.
            metadata = api.metadata(metadata.path, 0, metadata.hash, true, null);
        } catch (com.dropbox.client2.exception.DropboxServerException e) {
            // 304: not modified, the cached entry is kept
            if (e.error != 304) {
                throw new FileException(e);
            }
        } catch (com.dropbox.client2.exception.DropboxException e) {
            throw new FileException(e);
        }
        // After a 304, metadata still holds the cached value, so this reassigns the same value.
        entry.setEntry(metadata);
    }

    @Override
    synchronized void search(String path, String query, boolean showHidden,
                             ItemListListener listener, Cancelable cancelable) {
        try {
            // At most 1000 results, deleted entries excluded; they are then filtered by
            // filterByName with the showHidden flag.
            List<com.dropbox.client2.DropboxAPI.Entry> entries = api.search(path, query, 1000, false);
            List<FileItem> items = new ArrayList<FileItem>();
            for (com.dropbox.client2.DropboxAPI.Entry entry : entries) {
                items.add(new DropboxEntry(this, entry));
            }
            items = filterByName(items, null, showHidden);
            listener.onItemsLoaded(items);
        } catch (com.dropbox.client2.exception.DropboxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps account slots in "DropboxPrefs" under app_userid_i, app_name_i and access_token_i,
     * plus "count", which is one more than the highest index ever saved. Removing a slot does not
     * lower count, so slots can be empty.
     */
    public static class DropboxAccounts {

        Context context;

        public DropboxAccounts(Context applicationContext) {
            this.context = applicationContext;
        }

        public List<BookmarkItem> listAccounts() {
            List<BookmarkItem> list = new ArrayList<BookmarkItem>();

            SharedPreferences p = context.getSharedPreferences("DropboxPrefs",
                    Context.MODE_PRIVATE);
            int count = p.getInt("count", 0);

            // Slots without a token are skipped; for example, with count 3 and slot 1 removed, the
            // list holds bookmarks with ids 0 and 2.
            for (int i = 0; i < count; i++) {
                String token = p.getString("access_token_" + i, null);
                if (token != null) {
                    String name = p.getString("app_name_" + i, null);
                    list.add(new BookmarkItem(LocationType.DROPBOX, i, context
                            .getString(LocationType.DROPBOX.getTitleResId()), name));
                }
            }
            return list;
        }

        com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> api;

        AccountInfoTask accountInfoTask;

        ConnectionListener callback;

        public BookmarkItem getAccount(int id) {
            SharedPreferences p = context.getSharedPreferences("DropboxPrefs",
                    Context.MODE_PRIVATE);
            // The slot is not checked, so an empty slot still gives a bookmark, with a null name.
            String name = p.getString("app_name_" + id, null);
            return new BookmarkItem(LocationType.DROPBOX, id, context.getString(LocationType.DROPBOX.getTitleResId()), name);
        }

        /**
         * count is left as it is; the removed user id then reads as -1 in findAccountIndex, so
         * that user logging in again is saved to a new slot at count.
         */
        public void removeAccount(int index) {
            context.getSharedPreferences("DropboxPrefs", Context.MODE_PRIVATE).edit()
                    .remove("app_userid_" + index)
                    .remove("access_token_" + index)
                    .remove("app_name_" + index)
                    .commit();
        }

        /**
         * A separate client from the file system's pendingApi; callback is kept for finishLogin
         * and AccountInfoTask, and onConnecting fires after the browser login has started.
         */
        public void startLogin(Activity activity, ConnectionListener callback) {
            com.dropbox.client2.session.AppKeyPair appKeys =
                    new com.dropbox.client2.session.AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
            com.dropbox.client2.android.AndroidAuthSession session = new com.dropbox.client2.android.AndroidAuthSession(appKeys);
            api = new com.dropbox.client2.DropboxAPI(session);
            api.getSession().startOAuth2Authentication(activity);

            this.callback = callback;
            callback.onConnecting(LocationType.DROPBOX);
        }

        /**
         * commit writes at once and is called from AccountInfoTask's background thread.
         */
        void saveAccount(int index, long userId, String nickname, String accessToken) {

            SharedPreferences p = context.getSharedPreferences("DropboxPrefs",
                    Context.MODE_PRIVATE);
            int count = p.getInt("count", 0);

            SharedPreferences.Editor editor = p.edit();
            editor.putLong("app_userid_" + index, userId)
                    .putString("app_name_" + index, nickname)
                    .putString("access_token_" + index, accessToken);
            // count grows only when a new slot is added past the end; overwriting slot 1 with
            // count 3 leaves count at 3.
            if (index >= count) {
                editor.putInt("count", index + 1);
            }
            editor.commit();
        }

        int findAccountIndex(long userId) {
            SharedPreferences p = context.getSharedPreferences("DropboxPrefs",
                    Context.MODE_PRIVATE);
            int count = p.getInt("count", 0);

            for (int i = 0; i < count; i++) {
                // -1 is the default for a missing or removed slot, so a removed slot is not
                // matched for a real user id.
                long uuid = p.getLong("app_userid_" + i, -1);
                if (userId == uuid) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Counts slots, not accounts, so after a removal it can be larger than the size of
         * listAccounts.
         */
        int getAccountCount() {
            SharedPreferences p = context.getSharedPreferences("DropboxPrefs",
                    Context.MODE_PRIVATE);
            int count = p.getInt("count", 0);
            return count;
        }

        /**
         * Uses the same guard as the outer finishLogin. On failure, the callback gets the same
         * onConnectionFailed signal that AccountInfoTask sends.
         */
        public void finishLogin(Activity activity) {
            if (api != null && (accountInfoTask == null || accountInfoTask.getStatus().equals(PriorityAsyncTask.Status.FINISHED))) {
                com.dropbox.client2.android.AndroidAuthSession session = api.getSession();
                if (session.authenticationSuccessful()) {
                    session.finishAuthentication();

                    // Success and failure are reported to the stored ConnectionListener, not
                    // through a login callback.
                    accountInfoTask = new AccountInfoTask(activity, callback, api);

                    accountInfoTask.execute();
                    // Cleared so that finishLogin does nothing more until startLogin creates a new
                    // client.
                    api = null;
                } else {
                    api = null;
                    callback.onConnectionFailed(LocationType.DROPBOX, null, 0, null);
                }
            }
        }

    }

    /**
     * Passes upload progress on to the file manager's listener and uses the same callbacks to
     * abort the request once the Cancelable is set.
     */
    class UploadProgressListener extends com.dropbox.client2.ProgressListener {
        com.dropbox.client2.DropboxAPI.UploadRequest uploadEntry;
        Cancelable cancelable;
        ProgressListener listener;

        UploadProgressListener(Cancelable cancelable, ProgressListener listener) {
            this.cancelable = cancelable;
            this.listener = listener;
        }

        void setUploadEntry(com.dropbox.client2.DropboxAPI.UploadRequest uploadEntry) {
            this.uploadEntry = uploadEntry;
        }

        @Override
        public void onProgress(long bytes, long total) {
            // Cancellation is checked only when progress is reported, so the abort happens at the
            // next report after the Cancelable is set.
            if (cancelable.isCancelled() && uploadEntry != null) {
                uploadEntry.abort();
            }
            if (listener != null) {
                listener.onProgress(bytes, total);
            }
        }
    }
}
