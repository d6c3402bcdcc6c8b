/*
 * Connects to OneDrive through the OneDrive SDK and maps file operations onto its item requests,
 * addressing items by path below the drive root or by item id. Accounts are kept by
 * OneDriveAccounts in their own preferences, indexed by slot. Before a sign-in, connect copies the
 * slot's refresh token into the SDK's preferences; after a successful sign-in it copies the
 * possibly renewed token back and fetches the display name asynchronously. Adding an account goes
 * through OneDriveAccounts.login, which clears the SDK's token first and gives the new account the
 * next free index. Each file operation needs a connected client; the preferences store and the
 * sign-in dialog are static and shared by every instance.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.i.ConnectionListener;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IItemCollectionPage;
import com.onedrive.sdk.extensions.IItemCollectionRequestBuilder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemReference;
import com.onedrive.sdk.extensions.OneDriveClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * OneDrive through the OneDrive SDK. An account is kept as the refresh token that the SDK's sign-in
 * leaves in its "com.microsoft.live" preferences; connecting puts the account's token back there
 * and signs in again, interactively only when that fails (ActivityAuthCallback).
 */
public class OneDriveProvider extends AbstractSearcher {
    /**
     * Built lazily by getInstance and then shared by every provider instance.
     */
    static OneDriveAccounts accounts;
    /**
     * The sign-in progress dialog, static so dismissLoginDialog can close it from the sign-in
     * callbacks.
     */
    static ProgressDialog loginDialog;
    /**
     * Non-null only after a successful sign-in, and isConnected tests exactly that; the file
     * operations dereference it without checking.
     */
    private IOneDriveClient client;

    /**
     * Uses the application context, so the shared store does not depend on the activity that first
     * asked for it.
     */
    public static OneDriveAccounts getInstance(Context context) {
        if (accounts == null) {
            accounts = new OneDriveAccounts(context.getApplicationContext());
        }
        return accounts;
    }

    /** The SDK's configuration: the app's client id and the scopes it asks for. */
    public static IClientConfig getScopes() {
        return DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator() {
            @Override
            public String getClientId() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }

            @Override
            public String[] getScopes() {
                // The first scope asks for read and write access to the drive; the second asks for
                // the offline access that yields a refresh token.
                return new String[]{"onedrive.readwrite", "wl.offline_access"};
            }
        });
    }

    /** Closes the dialog shown while an account signs in again. */
    public static void dismissLoginDialog(Activity activity) {
        // The field is cleared even when the activity is finishing, so a later sign-in starts
        // without a stale dialog.
        if (loginDialog != null) {
            if (!activity.isFinishing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
    }

    /**
     * The sign-in is asynchronous; the callback learns the outcome through onResult once the SDK
     * calls back.
     */
    @Override
    public void connect(final Activity activity, android.support.v4.app.Fragment host, final ConnectionCallbacks.Callback callback) {
        callback.onConnectionStarted();
        final OneDriveAccounts store = getInstance(getContext());
        // Copies the slot's stored refresh token into the SDK's preferences, so the sign-in can
        // reuse that account without asking.
        store.restoreToken(getDepth());
        loginDialog = ProgressDialog.show(activity, null, activity.getString(R.string.dialog_msg_connecting,
                activity.getString(LocationType.ONEDRIVE.getTitleResId())), true);
        // Both outcomes close the dialog before reporting, so the activity never keeps it open
        // after the result.
        new OneDriveClient.Builder().fromConfig(getScopes()).loginAndBuildClient(activity, new ActivityAuthCallback(
                new ICallback<IOneDriveClient>() {
                    @Override
                    public void success(IOneDriveClient result) {
                        dismissLoginDialog(activity);
                        client = result;
                        // The sign-in may have renewed the token
                        store.saveToken(getDepth());
                        // Runs asynchronously; the connection is reported before the name is
                        // known.
                        fetchAccountName(store);
                        callback.onResult(true, null);
                    }

                    @Override
                    public void failure(ClientException error) {
                        dismissLoginDialog(activity);
                        // On failure the client keeps its previous value, so isConnected is
                        // unchanged by a failed attempt.
                        callback.onResult(false, null);
                    }
                }, activity));
    }

    private void fetchAccountName(final OneDriveAccounts store) {
        LiveApi.createMeRequest(this.client).buildRequest().fetch(new ICallback<LiveApi.LiveProfile>() {
            @Override
            public void success(LiveApi.LiveProfile profile) {
                store.saveName(getDepth(), profile.displayName);
            }

            @Override
            public void failure(ClientException error) {
                // A failed profile request is only logged, and the slot keeps whatever name it
                // had.
                error.printStackTrace();
            }
        });
    }

    @Override
    public boolean isConnected() {
        return this.client != null;
    }

    @Override
    public void release() {
        this.client = null;
    }

    /**
     * Searches from the item at path; if path is missing, getFile returns an item that does not
     * exist.
     */
    @Override
    void search(String path, String query, boolean showHidden, ItemListListener listener, Cancelable cancelable) {
        searchFolder(getFile(path), query, showHidden, listener, cancelable);
    }

    /** The path as the SDK addresses it below the root: no leading separator. */
    private static String relativePath(String path) {
        // For example "/Docs/a.txt" becomes "Docs/a.txt".
        return PathUtils.stripLeadingSeparator(path);
    }

    /**
     * Synchronous request that throws ClientException when the item is missing or the request
     * fails.
     */
    private Item getItem(String path) {
        // The root is fetched directly, since the separator alone would strip to an empty relative
        // path.
        return PathUtils.separator.equals(path)
                ? this.client.getDrive().getRoot().buildRequest().get()
                : this.client.getDrive().getRoot().getItemWithPath(relativePath(path)).buildRequest().get();
    }

    /**
     * Resolves the id of the folder holding path, e.g. "/Docs/a.txt" gives the id of "/Docs", for
     * requests that take a parent id.
     */
    private String getParentId(String path) throws FileException {
        try {
            return getItem(PathUtils.parentPath(path)).id;
        } catch (ClientException e) {
            throw new FileException(e);
        }
    }

    /**
     * Never throws: any ClientException yields a path-only item in place of the fetched one.
     */
    @Override
    public FileItem getFile(String path) {
        try {
            return new LiveFile(this, getItem(path));
        } catch (ClientException e) {
            // Also the answer for a path that does not exist
            return new LiveFile(this, path);
        }
    }

    @Override
    public List<FileItem> listFiles(FileItem folder) throws FileException {
        // A non-folder fails the assertion and throws an assertion error, not FileException.
        Assert.assertTrue(folder.isDirectory());
        try {
            List<FileItem> list = new ArrayList<>();
            // Children are listed by the folder's item id, so the item must have been fetched from
            // the service.
            IItemCollectionPage page = this.client.getDrive().getItems(folder.getFileId()).getChildren().buildRequest().get();
            // The service returns children in pages; the loop follows getNextPage until it is null
            // and gathers every page into one list.
            while (page != null) {
                for (Item item : page.getCurrentPage()) {
                    list.add(new LiveFile(this, item));
                }
                IItemCollectionRequestBuilder next = page.getNextPage();
                page = next != null ? next.buildRequest().get() : null;
            }
            return list;
        } catch (ClientException e) {
            throw new FileException(e);
        }
    }

    @Override
    public boolean createFile(String path) {
        try {
            // Uploads zero bytes to the path, which leaves an empty file there.
            this.client.getDrive().getRoot().getItemWithPath(relativePath(path)).getContent().buildRequest().put(new byte[0]);
            return true;
        } catch (ClientException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean makeDirectory(String path) {
        try {
            Item folder = new Item();
            folder.name = PathUtils.fileName(path);
            folder.folder = new Folder();
            // Creates the folder as a child of the parent's id; a missing parent fails in
            // getParentId and yields false.
            this.client.getDrive().getItems(getParentId(path)).getChildren().buildRequest().create(folder);
            return true;
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (FileException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * One update request both renames and re-parents the item, so a move and a rename cost the
     * same.
     */
    @Override
    public boolean move(FileItem source, FileItem target, Cancelable cancelable, ProgressListener listener) {
        try {
            long size = source.getSize();
            Item change = new Item();
            change.name = target.getName();
            change.parentReference = new ItemReference();
            // The new parent is resolved from the target path, so the target's folder must already
            // exist.
            change.parentReference.id = getParentId(target.getPath());
            this.client.getDrive().getItems(source.getFileId()).buildRequest().update(change);
            // Progress is reported once, as complete, after the single request succeeds.
            if (listener != null) {
                listener.onProgress(size, size);
            }
            return true;
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (FileException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Downloads through openInputStream and uploads with write, which closes the stream.
     */
    @Override
    public void copy(FileItem source, FileItem target, Cancelable cancelable, ProgressListener listener)
            throws CancelledException, FileException {
        write(target, openInputStream(source), source.getContentType(), source.getSize(), cancelable, listener);
    }

    @Override
    public boolean canRename(FileItem item) {
        return true;
    }

    /**
     * Deletes by item id, so the item must have been fetched from the service.
     */
    @Override
    public boolean delete(FileItem item) {
        try {
            this.client.getDrive().getItems(item.getFileId()).buildRequest().delete();
            return true;
        } catch (ClientException e) {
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
        // Deleting a folder on OneDrive deletes all that it holds
        return delete(item);
    }

    /**
     * The content request returns the stream directly; a failure becomes FileException.
     */
    @Override
    public InputStream openInputStream(FileItem item) throws FileException {
        try {
            return this.client.getDrive().getItems(item.getFileId()).getContent().buildRequest().get();
        } catch (ClientException e) {
            throw new FileException(e);
        }
    }

    /** The SDK uploads a file in one request, so the content is read first. */
    @Override
    public void write(FileItem target, InputStream input, String mimeType, long size, Cancelable cancelable,
                      ProgressListener listener) throws CancelledException, FileException {
        // The whole file is buffered in memory before the single put; the upload cannot start
        // until the copy has ended.
        try {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // This step carries the cancellation and the progress, since the upload itself is one
            // call.
            StreamUtils.copyStreamWithProgress(input, content, size, cancelable, listener);
            this.client.getDrive().getRoot().getItemWithPath(relativePath(target.getPath())).getContent().buildRequest()
                    .put(content.toByteArray());
        } catch (IOException e) {
            throw new FileException(e);
        } catch (ClientException e) {
            throw new FileException(e);
        } finally {
            // The source stream is closed on success, on failure and on cancellation alike.
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One sign-in that adds an account: its result is stored under the request id.
     */
    public static class Session {
        /**
         * The store's context, taken in the constructor.
         */
        final Context context;
        final ConnectionListener callback;
        final OneDriveAccounts store;
        /**
         * The slot the new account will fill, fixed when the sign-in starts.
         */
        private final int requestId;

        Session(OneDriveAccounts store, ConnectionListener callback, int requestId) {
            this.context = store.context;
            this.store = store;
            this.callback = callback;
            this.requestId = requestId;
        }

        public int getRequestId() {
            return this.requestId;
        }

        /**
         * Writes the token and name into the given slot and raises the count when needed.
         */
        public void store(int index, String refreshToken, String name) {
            this.store.saveAccount(index, refreshToken, name);
        }
    }

    /**
     * The accounts, in the "OneDrivePrefs" preferences: "count" and, for each index i,
     * "refresh_token_i" and "name_i" (empty until the account's name is known). Removed indexes
     * stay empty.
     */
    public static class OneDriveAccounts {
        /**
         * Expected to be the application context, as getInstance passes it.
         */
        Context context;

        public OneDriveAccounts(Context context) {
            this.context = context;
        }

        private SharedPreferences getPreferences() {
            return this.context.getSharedPreferences("OneDrivePrefs", Context.MODE_PRIVATE);
        }

        /** Where the SDK's sign-in keeps the token of the account last signed in. */
        private SharedPreferences getLivePreferences() {
            return this.context.getSharedPreferences("com.microsoft.live", Context.MODE_PRIVATE);
        }

        /**
         * The name is null for a removed slot, and the bookmark is built with it regardless.
         */
        public BookmarkItem getConnection(int index) {
            // Reads the slot's display name, falling back to null when no name is stored.
            String name = getPreferences().getString("name_" + index, null);
            return new BookmarkItem(LocationType.ONEDRIVE, index,
                    this.context.getString(LocationType.ONEDRIVE.getTitleResId()), name);
        }

        public List<BookmarkItem> listConnections() {
            List<BookmarkItem> list = new ArrayList<>();
            // count is one past the highest slot ever used; it never shrinks, so slot numbers stay
            // stable after a removal.
            int count = getPreferences().getInt("count", 0);
            for (int index = 0; index < count; index++) {
                // A removed slot has no name key and is skipped, so indexes in the result can have
                // gaps.
                if (getPreferences().contains("name_" + index)) {
                    list.add(getConnection(index));
                }
            }
            return list;
        }

        /**
         * Removes both keys but leaves count, so the slot stays empty and is not reused by login.
         */
        public void removeConnection(int index) {
            getPreferences().edit().remove("refresh_token_" + index).remove("name_" + index).commit();
        }

        /**
         * For example, with count 2 saving slot 2 sets count to 3, while saving slot 0 leaves
         * count at 2.
         */
        void saveAccount(int index, String refreshToken, String name) {
            int count = getPreferences().getInt("count", 0);
            SharedPreferences.Editor edit = getPreferences().edit().putString("refresh_token_" + index, refreshToken)
                    .putString("name_" + index, name);
            if (index >= count) {
                edit.putInt("count", index + 1);
            }
            edit.commit();
        }

        void saveName(int index, String name) {
            getPreferences().edit().putString("name_" + index, name).commit();
        }

        void restoreToken(int index) {
            // When the slot has no token, null is written, which on Android removes the SDK's key;
            // the sign-in then finds no token.
            getLivePreferences().edit().putString("refresh_token", getPreferences().getString("refresh_token_" + index, null)).commit();
        }

        void saveToken(int index) {
            String refreshToken = getLivePreferences().getString("refresh_token", null);
            // Copies only when the SDK holds a token, so a missing one never overwrites the stored
            // value.
            if (refreshToken != null) {
                getPreferences().edit().putString("refresh_token_" + index, refreshToken).commit();
            }
        }

        /**
         * Signs a new account in; the listener hears its index, or of the failure. The token of the
         * account signed in before is dropped first, so that the sign-in asks for the new one.
         */
        public void login(Activity activity, ConnectionListener callback) {
            // Clearing first keeps the SDK from silently signing in again as the account used
            // last.
            getLivePreferences().edit().remove("refresh_token").commit();
            // The next slot is the current count, so the new account goes after every slot ever
            // used.
            Session session = new Session(this, callback, getPreferences().getInt("count", 0));
            new OneDriveClient.Builder().fromConfig(getScopes()).loginAndBuildClient(activity, new OneDriveTokenCallback(session));
        }
    }
}
