/*
 * Lets the user pick a writable folder to extract into, starting from a list of storage bookmarks
 * and browsing down through folders. Choosing a bookmark switches pathType and builds a FileSource
 * for it. OpenPathTask then resolves the location's root path to a FileItem and hands it to
 * ListDirectoryTask, which lists, filters and sorts the children into the file list. Both tasks
 * open the shared fileSystem before running and close it when done or cancelled, and starting
 * either cancels a running one of its kind. currentFile holds the folder last listed: the confirm
 * button depends on it, and the up and confirm listeners read it.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.StorageUtils;
import com.cyvelia.explorerfile.filemanager.LocationSettings;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.FileInfo;
import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSorter;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.category.FileUtils;
import com.cyvelia.explorerfile.filemanager.exception.AccessDeniedException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The package-visible fields below are read and written by ExtractConfirmListener and
 * UpClickListener.
 */
public class ChoosePathDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    OnPathChosenListener listener;
    private RelativeLayout currentPathLayout;
    private ListView directoryList;
    private ImageButton upButton;
    private TextView currentPathText;
    private TextView emptyText;
    private ProgressBar loadingBar;

    private BookmarkAdapter bookmarkAdapter;
    private FileAdapter remoteAdapter;
    private List<Bookmark> bookmarks;
    private List<FileItem> remoteItems;
    /**
     * Folder shown in the file list. Each finished listing sets it, a listing that finishes in
     * LOCAL mode resets it to null, and the confirm button passes it to the listener.
     */
    FileItem currentFile;
    /**
     * LOCAL means the bookmark list is shown; any other value means a location is being browsed
     * through fileSystem.
     */
    LocationType pathType;
    /**
     * Key of the chosen bookmark, passed with pathType to the source factory and to the
     * hidden-file setting; 0 in LOCAL mode.
     */
    private int connectionId;
    private OpenPathTask openTask;
    private ListDirectoryTask listTask;
    /**
     * Null in LOCAL mode. Each task opens it in onPreExecute and closes that same source after the
     * result or on cancel.
     */
    private FileSource fileSystem;
    @Override
    public void onFreshCreate() {
        super.onFreshCreate();
    }

    @Override
    public Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with no parent because the AlertDialog supplies the container through setView.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_extract_path, null);
        currentPathLayout = (RelativeLayout) layout.findViewById(R.id.dialog_choose_extract_path_rl_current_path);
        directoryList = (ListView) layout.findViewById(R.id.dialog_choose_extract_path_lv_directory);
        upButton = (ImageButton) layout.findViewById(R.id.dialog_choose_extract_path_ib_up);
        currentPathText = (TextView) layout.findViewById(R.id.dialog_choose_extract_path_tv_current_path);
        emptyText = (TextView) layout.findViewById(R.id.dialog_choose_extract_path_tv_empty);
        loadingBar = (ProgressBar) layout.findViewById(R.id.dialog_choose_extract_path_pb_loading);

        // Starts in LOCAL mode; the list adapter is attached by switchPathType from onStart, not
        // here.
        pathType = LocationType.LOCAL;
        connectionId = 0;

        remoteItems = new ArrayList<FileItem>();
        remoteAdapter = new FileAdapter(getActivity(), remoteItems);

        directoryList.setOnItemClickListener(this);
        currentPathLayout.setVisibility(View.GONE);

        // The bookmark order fixes the positions that onItemClick reads back.
        bookmarks = buildBookmarks();

        bookmarkAdapter = new BookmarkAdapter(getActivity(), bookmarks);

        builder.setPositiveButton(R.string.dialog_button_extract_here, new ExtractConfirmListener(this));
        upButton.setOnClickListener(new UpClickListener(this));
        // A null listener still closes the dialog, as AlertDialog buttons do by default.
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.setView(layout).setTitle(R.string.dialog_title_choose_extract_path).create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A restart keeps the folder listed and its source; only the first start sets up.
        if (getDialog() != null && fileSystem == null) {
            // In LOCAL mode fileSystem is also null, so a restart there just re-applies the
            // bookmark list.
            switchPathType(pathType, connectionId);
            // This runs after super.onStart() has shown the dialog, so the positive button exists;
            // with no folder chosen yet it starts disabled.
            updateConfirmButton(null);
        }
    }

    /**
     * Resolves a path string to a FileItem in the background and then lists it; a null path, such
     * as a missing parent, does nothing.
     */
    void openPath(String path) {
        if (path != null) {
            // Only the latest request should land, so an open that is still running is cancelled
            // first.
            if (openTask != null && !openTask.isCancelled()) {
                openTask.cancel();
            }
            openTask = new OpenPathTask(path);
            openTask.execute();
        }
    }

    /**
     * Anything other than a folder is ignored, so clicking a file leaves the list and loading bar
     * as they are.
     */
    private void listDirectory(FileItem file) {
        if (file.isDirectory()) {
            if (listTask != null && !listTask.isCancelled()) {
                listTask.cancel();
            }
            // The bar stays visible until the listing's onPostExecute hides it.
            showLoading();
            listTask = new ListDirectoryTask(file);
            listTask.execute();
        }
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);

    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    public void setListener(OnPathChosenListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before any task starts, because each task takes fileSystem as it is in its
     * onPreExecute.
     */
    void switchPathType(LocationType type, int connectionId) {
        pathType = type;
        this.connectionId = connectionId;
        if (pathType == LocationType.LOCAL) {
            // Dropping the reference makes a pending OpenPathTask discard its result; a pending
            // listing checks pathType instead.
            fileSystem = null;
            directoryList.setAdapter(bookmarkAdapter);
            showEmptyState(false);
            currentPathLayout.setVisibility(View.GONE);
            currentPathText.setText("");
            // Cleared so that the next location opened does not show this one's files before its
            // own listing arrives.
            remoteItems.clear();
        } else {
            // When reached from onItemClick, connectionId is the bookmark's location key.
            fileSystem = FileInfoLoaderFactory.create(pathType, connectionId);
            directoryList.setAdapter(remoteAdapter);
            currentPathLayout.setVisibility(View.VISIBLE);
        }
    }

    // Extracting is only allowed into a writable folder
    void updateConfirmButton(FileInfo file) {
        // Null means no folder is chosen, as on first start or after the up button returns to the
        // bookmarks.
        if (file == null) {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {

            // If getFile returns null the button stays disabled, as it does for a folder without
            // write permission.
            File f = file.getFile();
            if (f != null && f.canWrite()) {
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            } else {
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }

        }
    }

    private void showEmptyState(boolean visible) {
        if (visible) {
            directoryList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            directoryList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any task still running; each task's onCancelled closes the source it opened.
        if (listTask != null && !listTask.isCancelled()) {
            listTask.cancel();
        }
        if (openTask != null && !openTask.isCancelled()) {
            openTask.cancel();
        }
        super.onDestroy();
    }

    private List<Bookmark> buildBookmarks() {
        List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        // Two or three entries: the SD card is listed only while StorageUtils.isWritable() is
        // true, which moves the download bookmark from position 2 to position 1.
        bookmarks.add(Bookmark.fromType(getActivity(), LocationType.MAINSTORAGE));
        if (StorageUtils.isWritable()) {
            bookmarks.add(Bookmark.fromType(getActivity(), LocationType.SDCARD));
        }
        bookmarks.add(Bookmark.fromType(getActivity(), LocationType.DOWNLOAD));
        return bookmarks;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In LOCAL mode the position indexes the bookmarks; the bookmark's location key becomes
        // connectionId and the root path of its type is opened.
        if (pathType == LocationType.LOCAL) {
            LocationType locationType = bookmarkAdapter.getItem(position).getLocationType();
            switchPathType(locationType, bookmarkAdapter.getItem(position).getLocationKey());
            openPath(locationType.getRootPath());
        } else {
            // Otherwise the position indexes remoteItems, and only folders are opened.
            listDirectory(remoteAdapter.getItem(position));
        }
    }


    public interface OnPathChosenListener {
        void onPathChosen(FileItem file);
    }


    /**
     * First step of opening a location: turns a path into a FileItem, then passes it to
     * listDirectory.
     */
    private class OpenPathTask extends PriorityAsyncTask<Void, Void, FileItem> {

        private String path;
        // The source this task opened; fileSystem may be dropped meanwhile by a switch to LOCAL.
        private FileSource source;

        public OpenPathTask(String path) {
            super(Priority.HIGHER);
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            source = fileSystem;
            source.open();
        }

        @Override
        protected FileItem doInBackground(Void... params) {
            // Runs off the UI thread; a null result means the path did not resolve, and nothing is
            // listed.
            return source.getFile(path);
        }

        @Override
        protected void onPostExecute(FileItem file) {
            source.close();
            // A file of a source dropped meanwhile (a switch to LOCAL) is not listed.
            if (file != null && source == fileSystem) {
                listDirectory(file);
            }
        }

        @Override
        protected void onCancelled(FileItem file) {
            source.close();
        }

    }

    /**
     * Lists a folder's children off the UI thread, then fills the file list, path bar and confirm
     * button.
     */
    private class ListDirectoryTask extends PriorityAsyncTask<Void, Void, List<FileItem>> {

        private FileItem file;
        private FileException error;
        // The source this task opened; fileSystem may be dropped meanwhile by a switch to LOCAL.
        private FileSource source;

        public ListDirectoryTask(FileItem file) {
            super(Priority.HIGHER);
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            source = fileSystem;
            source.open();
        }

        @Override
        protected List<FileItem> doInBackground(Void... params) {
            List<FileItem> files = null;
            try {
                // Yields null without listing if the user went back to the bookmarks or no folder
                // was given.
                if (pathType != LocationType.LOCAL && file != null) {
                    List<FileItem> unsorted = source.listFiles(file);
                    // Hidden entries are dropped unless the setting for this location and
                    // connection turns them on.
                    if (!LocationSettings.isShowHidden(getActivity(), pathType, connectionId, false)) {
                        unsorted = source.getFileSystem().withoutHidden(unsorted);
                    }
                    // Sorted with the "NameUp" order, so the adapter shows the entries as
                    // returned.
                    files = FileUtils.sortFiles(unsorted,
                            FileSorter.forSortOrder("NameUp",
                                    false));
                }
            } catch (AccessDeniedException e) {
                // Either exception leaves files null and keeps the error so that onPostExecute can
                // choose the message.
                e.printStackTrace();
                error = e;
            } catch (FileException e) {
                e.printStackTrace();
                error = e;
            }
            return files;
        }

        @Override
        protected void onPostExecute(List<FileItem> results) {
            source.close();
            // Reached when the user returned to the bookmarks during the listing; the result is
            // discarded and the bookmark list restored.
            if (pathType == LocationType.LOCAL) {
                currentFile = null;
                directoryList.setAdapter(bookmarkAdapter);
            } else {
                // Set even when listing failed, so confirm and the up button act on the folder
                // that was asked for.
                currentFile = file;
                if (results != null) {
                    remoteItems.clear();
                    remoteItems.addAll(results);
                    remoteAdapter.notifyDataSetChanged();
                    // Scrolls back to the top for the new folder.
                    directoryList.setSelectionAfterHeaderView();
                    currentPathText.setText(currentFile.getPath());
                    if (remoteItems.size() > 0) {
                        showEmptyState(false);
                    } else {
                        showEmptyState(true);
                    }
                } else {
                    // A failure shows the empty text; only network locations also get a toast,
                    // which is access-denied or a network check.
                    showEmptyState(true);
                    if (LocationType.isNetwork(pathType)) {
                        if (error instanceof AccessDeniedException) {
                            Toast.makeText(getActivity(), R.string.access_denied, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.check_network, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            // Re-evaluated for the folder just asked for, whether or not its listing succeeded.
            updateConfirmButton((FileInfo) file);
            hideLoading();
        }

        @Override
        protected void onCancelled(List<FileItem> currentFolder) {
            source.close();
        }

    }


    /**
     * Shows the bookmarks with the small icon of each location type and its display name, reusing
     * rows through a view holder kept in the row's tag.
     */
    private class BookmarkAdapter extends ArrayAdapter<Bookmark> {

        private Context context;

        public BookmarkAdapter(Context context, List<Bookmark> objects) {
            super(context, 0, objects);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Bookmark bookmark = getItem(position);
            BookmarkViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.choose_path_item,
                        parent, false);
                holder = new BookmarkViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BookmarkViewHolder) convertView.getTag();
            }
            holder.bind(bookmark);
            return convertView;
        }

        class BookmarkViewHolder {
            private ImageView icon;
            private TextView pathText;

            public BookmarkViewHolder(View view) {
                bindViews(view);
            }

            private void bindViews(View view) {
                icon = (ImageView) view.findViewById(R.id.choose_path_item_iv_icon);
                pathText = (TextView) view.findViewById(R.id.choose_path_item_iv_path);
            }

            void bind(Bookmark bookmark) {
                // A null entry leaves the recycled row as it was.
                if (bookmark == null) {
                    return;
                }
                icon.setImageResource(bookmark.getLocationType().getSmallIconResId());
                pathText.setText(bookmark.getDisplayName());
            }
        }

    }

    /**
     * Shows a folder's children with the same row layout as the bookmarks; hidden entries appear
     * dimmed.
     */
    private class FileAdapter extends ArrayAdapter<FileItem> {
        private Context context;

        public FileAdapter(Context context, List<FileItem> objects) {
            super(context, 0, objects);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileItem item = getItem(position);
            FileViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.choose_path_item,
                        parent, false);
                holder = new FileViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FileViewHolder) convertView.getTag();
            }
            holder.bind(item);
            return convertView;
        }

        class FileViewHolder {
            private ImageView icon;
            private TextView pathText;
            /**
             * Uri string of the item last bound to this row, used to skip rebinding the same item.
             */
            private String currentPath;

            public FileViewHolder(View view) {
                bindViews(view);
            }

            private void bindViews(View view) {
                icon = (ImageView) view.findViewById(R.id.choose_path_item_iv_icon);
                pathText = (TextView) view.findViewById(R.id.choose_path_item_iv_path);
            }

            void bind(FileItem item) {
                // Rebinding is skipped when the recycled row already shows this item's uri, as
                // after notifyDataSetChanged with the same entries.
                if (item != null && (currentPath == null || !currentPath.equals(item.getUriString()))) {
                    currentPath = item.getUriString();
                    icon.setImageDrawable(item.getIcon());
                    pathText.setText(item.getName());
                    setDimmed(icon, item.isHidden());
                }
            }

            private void setDimmed(ImageView imageView, boolean shouldDim) {
                // Both branches set the alpha, so a recycled row does not keep the dim state of a
                // hidden item it showed before.
                imageView.setAlpha(shouldDim ? 0.5f : 1.0f);
            }

        }

    }

}
