/*
 * Shows one storage location's directory as a list or grid and drives navigation, selection and
 * file operations on it. On attach it creates a FileSource for the location and takes one retain
 * on it. The path, directory and detail tasks acquire that source before running and release it
 * when they finish or are cancelled, and onDetach releases the fragment's own retain. Navigation
 * goes through onPathSelected, openItem, openDirectory or navigateToPath into loadPathWithFlag,
 * which picks the view mode and starts a DirectoryLoadTask; its result fills the current adapter
 * and may start a ThumbnailLoadTask. Checked items in action mode go to handleSelectionAction,
 * which prepares shared operation singletons and shows dialogs, and subclasses supply the location
 * type and root title.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.FileManagerApp;
import com.cyvelia.explorerfile.filemanager.LocationSettings;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.StorageAnalyzer;
import com.cyvelia.explorerfile.filemanager.StorageUtils;
import com.cyvelia.explorerfile.filemanager.activity.BaseActivity;
import com.cyvelia.explorerfile.filemanager.activity.LocationSettingsActivity;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.activity.PlaybackHostActivity;
import com.cyvelia.explorerfile.filemanager.activity.SearchActivity;
import com.cyvelia.explorerfile.filemanager.async.DensityUtils;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.bookmark.BookmarkDao;
import com.cyvelia.explorerfile.filemanager.bookmark.HistoryManager;
import com.cyvelia.explorerfile.filemanager.category.CategoryFileItem;
import com.cyvelia.explorerfile.filemanager.category.ConnectionCallbacks;
import com.cyvelia.explorerfile.filemanager.category.DriveFile;
import com.cyvelia.explorerfile.filemanager.category.FileCategory;
import com.cyvelia.explorerfile.filemanager.category.FileInfo;
import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileIntents;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSorter;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.category.FileTypeRegistry;
import com.cyvelia.explorerfile.filemanager.category.FileUtils;
import com.cyvelia.explorerfile.filemanager.category.MediaStoreFileSystem;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.dialog.ChoosePathDialog;
import com.cyvelia.explorerfile.filemanager.dialog.CompressFileDialog;
import com.cyvelia.explorerfile.filemanager.dialog.DeleteProgressDialog;
import com.cyvelia.explorerfile.filemanager.dialog.ExtractDialog;
import com.cyvelia.explorerfile.filemanager.dialog.FilePropertiesDialog;
import com.cyvelia.explorerfile.filemanager.dialog.NewFileNameDialogFragment;
import com.cyvelia.explorerfile.filemanager.dialog.OpenAsDialog;
import com.cyvelia.explorerfile.filemanager.dialog.RenameFileDialog;
import com.cyvelia.explorerfile.filemanager.dialog.SdcardGuideDialog;
import com.cyvelia.explorerfile.filemanager.m.ThumbnailManager;
import com.cyvelia.explorerfile.filemanager.exception.AccessDeniedException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.i.PathSource;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;
import com.cyvelia.explorerfile.filemanager.preferences.InternalViewerPreferences;
import com.cyvelia.explorerfile.filemanager.storage.DocumentsHelper;
import com.cyvelia.explorerfile.filemanager.storage2.FileListCache;
import com.cyvelia.explorerfile.filemanager.task.ClipboardManager;
import com.cyvelia.explorerfile.filemanager.task.CreateLauncher;
import com.cyvelia.explorerfile.filemanager.task.CreateTaskFactory;
import com.cyvelia.explorerfile.filemanager.task.ExtractManager;
import com.cyvelia.explorerfile.filemanager.task.DeleteLauncher;
import com.cyvelia.explorerfile.filemanager.task.OperationLauncher;
import com.cyvelia.explorerfile.filemanager.task.PasteStarter;
import com.cyvelia.explorerfile.filemanager.task.DownloadLauncher;
import com.cyvelia.explorerfile.filemanager.task.UploadManager;
import com.cyvelia.explorerfile.filemanager.texteditor.TextEditorActivity;
import com.cyvelia.explorerfile.filemanager.viewer.ImageViewerActivity;
import com.cyvelia.explorerfile.filemanager.viewer.ViewerStateHolder;
import com.cyvelia.explorerfile.filemanager.widget.FileListAdapter;
import com.cyvelia.explorerfile.filemanager.widget.PathBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFileListFragment extends BasePasteFragment implements AdapterView.OnItemClickListener, ConnectionCallbacks.Callback, PathSource {
    /**
     * Fragment tags passed to showDialogFragment, one per dialog kind.
     */
    private static final String CREATE_NEW_FILE_DIALOG = "createFileName";
    private static final String COMPRESS_FILE_DIALOG = "compressFileName";
    private static final String EXTRACT_DIALOG = "extract";
    private static final String SELECT_DIRECTORY_DIALOG = "directory";
    private static final String FILE_PROPERTIES_DIALOG = "properties";
    private static final String SELECT_FILE_TYPE_DIALOG = "dialog";
    private static final String RENAME_FILE_DIALOG = "rename";
    private static final String DELETE_FILE_DIALOG = "delete";
    private static final String SD_CARD_GUIDE_DIALOG = "guide_document_tree";
    private static final String URI_PATH = "path";
    /**
     * Request codes shared by startActivityForResult and setTargetFragment. onActivityResult
     * reloads on RESULT_OK for 1001, checks for edits after 1002, refreshes sort state after 1003
     * and takes the picked tree after 1004.
     */
    private static final int REQUEST_LOAD_ADAPTER_NORMAL = 1001;
    private static final int REQUEST_OPEN_FILE = 1002;
    private static final int REQUEST_OPEN_FOLDER_SORT = 1003;
    private static final int REQUEST_OPEN_DOCUMENT_TREE = 1004;

    /**
     * Implemented by the host activity: onAttach casts the activity to this type, so a host
     * without it fails there with a ClassCastException. addToHistory is true for directory moves
     * and false when a file is opened.
     */
    public interface NavigationListener {
        void onNavigate(LocationType location, int locationKey, String path, boolean addToHistory);
    }

    /**
     * The share and open actions passed to launchWithItems implement this, and it goes to
     * OperationResultHandler together with the DownloadLauncher operation.
     */
    public interface ExtractCallback {
        void onReady();
    }

    private Context appContext;

    /**
     * Path of the directory shown, set to the location root by initBookmarkState if still null.
     * currentPathLoaded turns false whenever the path changes and true in every
     * DirectoryLoadTask.onPostExecute, even when the listing failed.
     */
    String currentPath;
    private String searchQuery = "";
    private boolean currentPathLoaded;
    /**
     * When false, openItem skips adding opened items to the recent history; set by subclasses
     * through setAddToHistory.
     */
    private boolean addToHistory = true;
    private int viewMode;
    /**
     * When true, navigateUp jumps straight to "/" instead of the parent path.
     */
    private boolean twoDepth;
    private HistoryManager bookmarkManager;
    /**
     * A path requested by onPathSelected while the fragment was not added; loadFileList consumes
     * it once through startPathTask and clears the flag.
     */
    private String pendingPath;
    private boolean pendingPathFlag = false;
    private FileSource fileOperator;
    private ThumbnailManager operatorCache;
    private NavigationListener navigationListener;
    private FileItem extractSource;
    FileListAdapter listAdapter;
    FileListAdapter gridAdapter;
    FileListAdapter currentAdapter;
    private FileListAdapter mixedAdapter;
    private FileListAdapter thumbnailAdapter;
    protected PathBar pathBar;
    private boolean showAnalysis = false;
    private FileItem selectedFile;
    private View moreAnchor;
    EditText searchEditText;
    MenuItem searchMenuItem;
    /**
     * -1 means not read yet; getLocationKey fills it from the fragment arguments on first use.
     */
    private int locationKey = -1;
    private View.OnClickListener bottomMenuClickListener;
    LinearLayout bottomMenuLayout;
    private TextView mainMessage;
    private TextView subMessage;
    private View messageView;
    /**
     * The file waiting for a choice in the open-as dialog; openWithCategory reads it back.
     */
    private FileItem dialogFile;
    /**
     * Last file opened through openFileItem; the REQUEST_OPEN_FILE result uses it to detect edits.
     */
    private FileItem clickedFile;
    private DirectoryLoadTask directoryLoadTask;
    private ThumbnailLoadTask thumbnailLoadTask;
    private PathLoadTask pathLoadTask;
    /**
     * Local file timestamp recorded by openFileWith just before opening, so checkModifiedFile only
     * uploads changes made after that moment.
     */
    private long lastModifiedTime;
    /**
     * Sort type string last read by createLocationInfo; onActivityResult compares it with the
     * stored sort type to notice a change made in location settings.
     */
    private String locationTitle;
    BroadcastReceiver archiveUpdateReceiver = new MediaReceiver(this);
    ActionMode actionMode;
    SwipeRefreshLayout listSwipeRefresh;
    SwipeRefreshLayout gridSwipeRefresh;
    SwipeRefreshLayout currentSwipeRefresh;
    ListView listView;
    private GridView gridView;
    AbsListView currentAbsListView;
    LinearLayout bottomCopyButton;
    LinearLayout bottomCutButton;
    LinearLayout bottomRenameButton;
    LinearLayout bottomDeleteButton;
    LinearLayout bottomMoreButton;
    PopupMenu moreMenuPopup;
    /**
     * Cleared after the first retain-count report in animatePasteButtons, so each fragment
     * instance reports at most once.
     */
    private boolean operatorRetainWarned = true;


    /**
     * Both parts are filled lazily and only if missing, so a path restored or selected earlier is
     * kept and not reset to the root.
     */
    private void initBookmarkState() {
        if (bookmarkManager == null) {
            bookmarkManager = createBookmarkManager();
        }
        if (currentPath == null) {
            currentPath = getLocationType().getRootPath();
            currentPathLoaded = false;
        }
    }

    /**
     * Runs before onViewCreated, so the source, thumbnail manager and history exist before any
     * adapter or task is built.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Application context is used for resources that follow the application lifecycle.
        appContext = activity.getApplicationContext();

        showAnalysis = getArguments().getBoolean("show_analysis", false);
        if(showAnalysis) {
            // Analysis mode forces view type 0 and sort "SizeDown" for this location and key
            // before any view mode or sort order is computed.
            LocationSettings.setViewType(getContext(), getLocationType(), getLocationKey(), showAnalysis, 0);
            LocationSettings.setSortType(getContext(), getLocationType(), getLocationKey(), showAnalysis, "SizeDown");
        }
        if (fileOperator != null) {
            AnalyticsTracker.getInstance().logMessage("ATTACHED AGAIN");
        }
        // Every attach creates a new source and takes one retain on it. The matching release
        // happens in onDetach().
        fileOperator = FileInfoLoaderFactory.create(getLocationType(), getLocationKey());
        fileOperator.acquire();

        initBookmarkState();

        if (operatorCache == null) {
            // Created only once, with the first source, and reused across later attaches; all four
            // adapters share it.
            operatorCache = new ThumbnailManager(appContext, animatePasteButtons());
        }

        if (navigationListener == null) {
            // Kept from the first attach and not replaced on later ones.
            navigationListener = (NavigationListener) activity;
        }


        IntentFilter filter = new IntentFilter("com.cyvelia.explorerfile.filemanager.ARCHIVE_UPDATED");
        filter.addDataScheme("file");
        // The filter carries the "file" data scheme, so only broadcasts whose data is a file: URI
        // are received. onDetach() unregisters the receiver.
        activity.registerReceiver(archiveUpdateReceiver, new IntentFilter(filter));
    }

    /**
     * Column counts depend on orientation only in view mode 12, so a rotation recomputes them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridColumns();
    }

    /**
     * Inflated without a parent; the fragment framework attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_list, null);
        return rootView;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.listview_swipe_refresh_layout);
        gridSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.gridview_swipe_refresh_layout);
        listView = (ListView) view.findViewById(R.id.list);
        gridView = (GridView) view.findViewById(R.id.grid);
        messageView = view.findViewById(R.id.message);
        mainMessage = (TextView) view.findViewById(R.id.main_message);
        subMessage = (TextView) view.findViewById(R.id.sub_message);
        moreAnchor = view.findViewById(R.id.more_anchor);
        bottomMenuLayout = (LinearLayout) view.findViewById(R.id.bottom_menu_layout);


        pathBar = (PathBar) view.findViewById(R.id.pathbar);
        pathBar.setLocation(getLocationType());
        pathBar.setRootTitle(getRootTitle());
        pathBar.setPathBarListener(new PathBarListener(this));
        bottomMenuClickListener = new BottomButtonClickListener(this);
        bottomCopyButton = (LinearLayout) view.findViewById(R.id.bottom_menu_copy);
        bottomCutButton = (LinearLayout) view.findViewById(R.id.bottom_menu_cut);
        bottomRenameButton = (LinearLayout) view.findViewById(R.id.bottom_menu_rename);
        bottomDeleteButton = (LinearLayout) view.findViewById(R.id.bottom_menu_delete);
        bottomMoreButton = (LinearLayout) view.findViewById(R.id.bottom_menu_more);
        bottomCopyButton.setOnClickListener(bottomMenuClickListener);
        bottomCutButton.setOnClickListener(bottomMenuClickListener);
        bottomRenameButton.setOnClickListener(bottomMenuClickListener);
        bottomDeleteButton.setOnClickListener(bottomMenuClickListener);
        bottomMoreButton.setOnClickListener(bottomMenuClickListener);

        // One callback serves both the list and the grid, so action mode behaves the same
        // whichever view is current.
        MultiChoiceModeCallback multiChoiceModeCallback = new MultiChoiceModeCallback(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(multiChoiceModeCallback);
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(multiChoiceModeCallback);

        List<FileItem> files = new ArrayList<>();

        ScrollRefreshListener listListener = new ScrollRefreshListener(this);
        listView.setOnScrollListener(listListener);
        ScrollRefreshListenerB gridListener = new ScrollRefreshListenerB(this);
        gridView.setOnScrollListener(gridListener);

        // Adapters are created only when null, so they survive view recreation and keep their
        // contents. The type codes are 0 for the list, 10 for the thumbnail list, 2 for the grid
        // and 12 for the mixed grid; only the list adapter gets an item-check listener, and only
        // under the default navigation type.
        if (listAdapter == null) {
            if (AppPreferences.isDefaultNavigationType()) {
                listAdapter = new FileListAdapter(getActivity(), files, animatePasteButtons(), operatorCache, 0, new ItemCheckListener(this));
            } else {
                listAdapter = new FileListAdapter(getActivity(), files, animatePasteButtons(), operatorCache, 0, null);
            }
        }
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        if (thumbnailAdapter == null) {
            thumbnailAdapter = new FileListAdapter(getActivity(), files, animatePasteButtons(), operatorCache, 10, null);
        }

        if (gridAdapter == null) {
            gridAdapter = new FileListAdapter(getActivity(), files, animatePasteButtons(), operatorCache, 2, null);
        }
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);

        if (mixedAdapter == null) {
            mixedAdapter = new FileListAdapter(getActivity(), files, animatePasteButtons(), operatorCache, 12, null);
        }

        listSwipeRefresh.setOnRefreshListener(new SwipeRefreshListener(this));
        gridSwipeRefresh.setOnRefreshListener(new SwipeRefreshListenerB(this));
        // Must run after all four adapters exist, since switchViewMode may assign any of them as
        // the current adapter.
        switchViewMode(computeViewMode());
        updateGridColumns();
        setHasOptionsMenu(true);

        // Restore the path when being re-created.
        if (savedInstanceState != null) {
            // The path is restored with currentPathLoaded false, so the next loadFileList loads it
            // from the top with loadPath(0, 0) instead of reusing the old list.
            currentPath = savedInstanceState.getString(URI_PATH);
            currentPathLoaded = false;
        }

        initMoreMenu();
    }

    /**
     * Needs a BaseActivity host with a support action bar; the popup takes the bar's themed
     * context and is anchored to moreAnchor.
     */
    public void initMoreMenu() {
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        moreMenuPopup = new PopupMenu(actionBar.getThemedContext(), moreAnchor);
        moreMenuPopup.setOnMenuItemClickListener(new MenuItemListener(this));
    }

    public PopupMenu getMoreMenu() {
        return moreMenuPopup;
    }

    /**
     * Runs in reverse of onAttach: it clears history, cancels tasks so none outlive the fragment,
     * drops the fragment's retain, ends any analysis and unregisters the receiver registered on
     * attach.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        bookmarkManager.clear();

        cancelTasks();

        if (fileOperator != null) {
            int retainCount = fileOperator.getRetainCount();
            FileManagerApp.logDebug(getLocationType().getName() + " retain count : " + retainCount);
            fileOperator.release();
        }
        if (showAnalysis) {
            StorageAnalyzer.getInstance().finishAnalysis(getLocationType());
        }
        getActivity().unregisterReceiver(archiveUpdateReceiver);
    }

    /**
     * The framework passes true here when the fragment becomes hidden, so refreshOnResume runs
     * when it is shown again.
     */
    @Override
    public void onHiddenChanged(boolean isVisible) {
        super.onHiddenChanged(isVisible);
        if (!isVisible) {
            refreshOnResume();
        }
    }

    /**
     * If the source is already connected the list is loaded now; otherwise refreshOnResume starts
     * the connection.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isLoading()) {
            loadFileList();
        } else {
            refreshOnResume();
        }
    }

    /**
     * Returns the application context to use.
     */
    Context getAppContext() {
        return appContext;
    }

    /**
     * Changes the view layout of the object list according to the window configuration.
     */
    private void updateGridColumns() {
        int viewMode = computeViewMode();
        if (viewMode == 12) {
            int orientation = getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    gridView.setNumColumns(5);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    gridView.setNumColumns(3);
                    break;
            }
        } else if (viewMode == 2) {
            gridView.setNumColumns(GridView.AUTO_FIT);
        }
    }

    /**
     * Drops the cached children of the shown directory first, so the reload lists it again instead
     * of serving the stale cache.
     */
    public void refreshFileList() {
        if (selectedFile != null) {
            FileListCache.getInstance().invalidateChildren(selectedFile);
        }
        reloadList(true);
    }

    /**
     * Only stored; openDocumentTree includes it in a log message.
     */
    public void setSearchQuery(String query) {
        searchQuery = query;
    }

    /**
     * Loads the list after attaching the backend.
     */
    void loadFileList() {
        // Priority order: a pending path from before attaching wins, then an already loaded path
        // is refreshed in place, otherwise the current path loads from the top. The paste menu is
        // updated in every case.
        if (pendingPathFlag) {
            startPathTask(pendingPath);
            pendingPathFlag = false;
        } else if (currentPathLoaded) {
            // If previously loaded, show it right away.
            reloadCurrent();
        } else {
            loadPath(0, 0);
        }
        updatePasteMenu();
    }

    /**
     * Any running lookup is cancelled first, so only the latest requested path is opened.
     */
    private void startPathTask(String path) {
        if (pathLoadTask != null && !pathLoadTask.isCancelled()) {
            pathLoadTask.cancel();
        }

        pathLoadTask = new PathLoadTask();
        pathLoadTask.execute(path);
    }

    /**
     * Resolves a path string to a FileItem off the UI thread and then opens it as if it were
     * clicked.
     */
    private class PathLoadTask extends PriorityAsyncTask<String, Void, FileItem> {
        FileSource fileSource = animatePasteButtons();

        public PathLoadTask() {
            super(Priority.HIGHER);
        }

        /**
         * Runs on a worker thread; the lookup may block on the backend.
         */
        @Override
        protected FileItem doInBackground(String... params) {
            String path = params[0];
            return fileSource.getFile(path);
        }

        @Override
        protected void onPreExecute() {
            fileSource.acquire();
        }

        /**
         * The acquire from onPreExecute is released before anything else, including on the
         * not-found branch. A missing or null result falls back to reloading the current directory
         * and clearing its list.
         */
        @Override
        protected void onPostExecute(FileItem result) {
            fileSource.release();
            if (result == null || !result.exists()) {
                showLoading(false);
                Toast.makeText(getAppContext(), R.string.requested_file_not_found, Toast.LENGTH_LONG).show();

                // Reset to default
                reloadList(true);
            } else {
                openItem(result);
            }
        }

        /**
         * Balances the acquire from onPreExecute when the task is cancelled, since onPostExecute
         * then does not run.
         */
        @Override
        protected void onCancelled() {
            animatePasteButtons().release();
        }
    }

    /**
     * Only the path is saved; onViewCreated restores it and marks it as not loaded.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(URI_PATH, currentPath);
    }

    /**
     * Cancels any directory tasks and the path task.
     */
    private void cancelTasks() {
        cancelDirectoryTasks();
        if (pathLoadTask != null) {
            pathLoadTask.cancel();
        }
    }

    /**
     * Cancels active directory tasks (not including the pathLoadTask).
     */
    private void cancelDirectoryTasks() {
        if (directoryLoadTask != null) {
            directoryLoadTask.cancel();
        }
        if (thumbnailLoadTask != null) {
            thumbnailLoadTask.cancel();
        }
    }

    //검색 실행
    void startSearch(String query) {
        // Null or empty queries are ignored. The search runs in SearchActivity, rooted at the
        // current path of this location and key.
        if (query == null || query.isEmpty())
            return;
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra("query", query);
        intent.putExtra("ROOT", getCurrentPath());
        intent.putExtra("LOCATION", getLocationType());
        intent.putExtra("LOCATION_KEY", getLocationKey());
        getActivity().startActivity(intent);
    }

    /**
     * The search action is wired each time the menu is created, because the menu and its action
     * view are rebuilt.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list, menu);
        initSearchMenu(menu);
    }

    /**
     * Does nothing when the inflated menu has no search item, leaving searchEditText null;
     * handleBackPress checks for that.
     */
    public void initSearchMenu(Menu menu) {
        //서치 액션 메뉴 초기화
        searchMenuItem = menu.findItem(R.id.menu_search);
        if (searchMenuItem != null) {
            searchEditText = (EditText) MenuItemCompat.getActionView(searchMenuItem).findViewById(R.id.edit);
            searchEditText.setOnFocusChangeListener(new SearchFocusListener(this));
            searchEditText.setFocusable(true);
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new SearchMenuListener(this));
            searchEditText.setOnEditorActionListener(new SearchEditorListener(this));
        }
    }

    /**
     * New file and new folder stay disabled until a directory has been resolved into selectedFile.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (selectedFile == null) {
            MenuItem newFileMenu = menu.findItem(R.id.menu_new);
            if (newFileMenu != null) {
                newFileMenu.setEnabled(false);
            }
        }
    }

    /**
     * For virtual files that need document access, only the guide is shown and the break skips the
     * default handling, so false is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_new_folder:
            case R.id.menu_new_file:
                if (selectedFile != null && FileUtils.isVirtualFile(selectedFile)
                        && MediaStoreFileSystem.requiresDocumentAccess(getAppContext())) {
                    showDocumentTreeGuide();
                    break;
                }
                createNewItem(id == R.id.menu_new_file);
                // Falls through to the default handling.
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * The item is opened first; for directories, analytics then records their depth, and at depth
     * 0 also the folder's name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem file = (FileItem) currentAdapter.getItem(position);
        openItem(file);

        if (file.isDirectory()) {
            int depth = FileUtils.getPathDepth(file);
            AnalyticsTracker.getInstance().event("navigation", "list_item_click")
                    .withParam("loc", getLocationType().getName()).withLongParam("level", depth).send();

            if (depth == 0) {
                String info = PathUtils.fileName(file.getPath());
                AnalyticsTracker.getInstance().event("navigation", "first_level_dir")
                        .withParam("loc", getLocationType().getName()).withParam("info", info).send();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result reloads the list.
        if (requestCode == REQUEST_LOAD_ADAPTER_NORMAL) {
            if (resultCode == Activity.RESULT_OK)
                reloadCurrent();
        } else if (requestCode == REQUEST_OPEN_FILE) {
            // Only when a file was opened from this fragment: non-MediaStore sources check whether
            // the local copy changed and upload it, while MediaStore sources just reload the list.
            if (clickedFile != null) {
                if (!(animatePasteButtons().getFileSystem() instanceof MediaStoreFileSystem)) {
                    checkModifiedFile();
                } else {
                    reloadCurrent();
                }
            }
        } else if (requestCode == REQUEST_OPEN_FOLDER_SORT) {
            // Runs only for media locations whose saved sort type now differs from the one used
            // for the last listing.
            if (LocationType.isMediaKind(getLocationType()) && !LocationSettings.getSortType(getAppContext(),
                    getLocationType(), getLocationKey(), showAnalysis).equals(locationTitle)) {
                String dirKey = getLocationType().getDirKey();
                operatorCache.removeCached(dirKey);

                // At the root, each visible row's key is cleared, so a later ThumbnailLoadTask
                // progress update, which needs a matching key, will not bind to those rows.
                if (selectedFile != null && PathUtils.isRootItem(selectedFile)) {
                    for (int i = 0; i < currentAbsListView.getChildCount(); i++) {
                        FileListAdapter.ViewHolder viewHolder = (FileListAdapter.ViewHolder) currentAbsListView.getChildAt(i).getTag();
                        viewHolder.clearKey();
                    }
                }
            }
        } else if (requestCode == REQUEST_OPEN_DOCUMENT_TREE) {
            // Accepted only if the picked tree is the secondary root. The permission is persisted
            // before the URI is saved.
            if (data != null && MediaStoreFileSystem.isSecondaryRoot(getAppContext(), data.getData())) {
                DocumentsHelper.persistUriPermission(getAppContext(), data);
                checkStatistics();
                MediaStoreFileSystem.saveSecondaryRootUri(getAppContext(), data.getData());
                AnalyticsTracker.getInstance().event("sdcard", "tree_result").withParam("result", "success").send();
            } else {
                // A rejected or cancelled pick is logged with the returned URI when there is one,
                // and the guide is shown again so the user can retry.
                String status;
                if (data == null || data.getData() == null) {
                    status = "failure";
                } else {
                    status = AnalyticsTracker.join("failure", data.getData().toString());
                }
                AnalyticsTracker.getInstance().event("sdcard", "tree_result").withParam("result", status).send();
                showDocumentTreeGuide();
            }
        }
    }

    @Override
    public String getCurrentPath() {
        return currentPath;
    }

    protected FileItem getSelectedFile() {
        return selectedFile;
    }

    /**
     * Handles the back press.
     *
     * @return true if action was taken; otherwise, false to continue processing.
     */
    @Override
    public boolean handleBackPress() {
        boolean result = true;
        // Check if the back can be handled locally, before finishing.
        if (isActionModeActive()) {
            finishActionMode();
        } else if (searchEditText != null && searchEditText.isShown()) {
            searchMenuItem.collapseActionView();
        } else {
            // Go back in history.
            result = goBackInHistory();
        }
        return result;
    }

    /**
     * At the location root or with no path, rootAction goes to navigateTo rather than going up.
     */
    public void navigateUp(String rootAction) {
        // At the top level, hand the action over instead of going up.
        if (currentPath == null || PathUtils.isRootOf(getLocationType(), currentPath)) {
            navigateTo(rootAction);
        } else {
            onPathSelected(twoDepth ? "/" : PathUtils.parentPath(currentPath));
            AnalyticsTracker.getInstance().event("navigation", "toolbar_up")
                    .withParam("loc", getLocationType().getName()).send();
        }
    }

    /**
     * Go back in history if possible.
     *
     * @return {@code true} if the history is gone back; otherwise, {@code false}.
     */
    private boolean goBackInHistory() {
        HistoryManager.HistoryEntry item = bookmarkManager.pop();
        boolean handled;
        if (item != null) {
            AnalyticsTracker.getInstance().event("navigation", "history_back")
                    .withParam("loc", getLocationType().getName()).send();
            navigateToPath(item.getFile().getPath(), item.getScrollPosition(), item.getScrollOffset());
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * History is shared per location type and key through HistoryManager.getInstance, not per
     * fragment instance.
     */
    public HistoryManager createBookmarkManager() {
        return HistoryManager.getInstance(getLocationType(), getLocationKey());
    }


    /**
     * Returns the source created in onAttach. A retain count of zero or less is reported once,
     * with a stack trace, but the same source is still returned.
     */
    public FileSource animatePasteButtons() {
        int retainCount = fileOperator.getRetainCount();
        if (retainCount <= 0 && operatorRetainWarned) {
            operatorRetainWarned = false;
            AnalyticsTracker.getInstance().logMessage("FGFO:" + isDetached() + ":" + isAdded() + ":"
                    + AnalyticsTracker.getCallerName() + ":" + getLocationType().getName() + ":" + fileOperator.getDebugInfo());
            FileManagerApp.logError("Invalid operator retain count: " + retainCount + " location:" + getLocationType().getName());
            FileManagerApp.logError("------stack trace------");
            new RuntimeException().printStackTrace();
            FileManagerApp.logError("-----------------------");
        }

        return fileOperator;
    }

    /**
     * Read lazily because the arguments may be used before the field is set; Bundle.getInt gives 0
     * when the key is absent, and that 0 is then cached.
     */
    @Override
    public int getLocationKey() {
        if (locationKey < 0) {
            locationKey = getArguments().getInt("location_key");
        }
        return locationKey;
    }

    /**
     * Started for a result so that onActivityResult can refresh cached sort state when the user
     * returns.
     */
    @Override
    public void openLocationSettings() {
        Intent settingIntent = new Intent(getActivity(), LocationSettingsActivity.class);
        settingIntent.putExtra("location", getLocationType());
        settingIntent.putExtra("locationKey", getLocationKey());
        settingIntent.putExtra("show_analysis", showAnalysis);
        startActivityForResult(settingIntent, REQUEST_OPEN_FOLDER_SORT);
    }

    /**
     * The popup menu is rebuilt from scratch for each selection. Extract is shown only for zip
     * files and share only for non-directories.
     */
    protected void showSingleFileMenu(FileItem fileItem) {
        if (fileItem != null) {
            getMoreMenu().getMenu().clear();
            getMoreMenu().inflate(R.menu.more_single);

            if (FileTypeRegistry.isZip(fileItem)) {
                getMoreMenu().getMenu().findItem(R.id.menu_extract).setVisible(true);
            }
            getMoreMenu().getMenu().findItem(R.id.menu_share).setVisible(!fileItem.isDirectory());
            setMenuEnabled(bottomMenuLayout, R.id.bottom_menu_rename, true);
        }
    }

    /**
     * Rename is disabled for multiple items. Share is removed when any item is a directory, and
     * compress is removed outside storage locations.
     */
    protected void showFileMenu(List<FileItem> files) {
        getMoreMenu().getMenu().clear();
        getMoreMenu().inflate(R.menu.more_multi);
        setMenuEnabled(bottomMenuLayout, R.id.bottom_menu_rename, false);
        if (FileUtils.containsDirectory(files)) {
            getMoreMenu().getMenu().removeItem(R.id.menu_share);
        }

        if (!LocationType.isStorage(getLocationType())) {
            getMoreMenu().getMenu().removeItem(R.id.menu_compress);
        }
    }

    /**
     * Only logs; it records the two callers when an action runs after the instance state was
     * saved.
     */
    private void checkStatistics() {
        if (isInstanceStateSaved()) {
            AnalyticsTracker.getInstance().logMessage("STATCHK:" + AnalyticsTracker.getCallerInfo(1) + ":" + AnalyticsTracker.getCallerInfo(2));
        }
    }

    /**
     * The sparse array may hold positions mapped to false after an item is unchecked, so only true
     * entries are kept; for example {3: true, 5: false} yields only the item at position 3.
     */
    final List<FileItem> getCheckedFiles() {
        List<FileItem> fileItemList = new ArrayList<FileItem>();
        SparseBooleanArray checkedItems = currentAbsListView.getCheckedItemPositions();
        for (int i = 0; i < checkedItems.size(); ++i) {
            if (checkedItems.valueAt(i)) {
                fileItemList.add(currentAdapter.getItem(checkedItems.keyAt(i)));
            }
        }

        return fileItemList;
    }


    /**
     * Outside action mode a visible bottom bar is hidden and the call reports false. With an empty
     * selection, an error toast shows and action mode ends.
     */
    protected boolean handleBottomMenuAction(int id) {
        boolean handled = false;
        if (!isActionModeActive()) {
            if (bottomMenuLayout.getVisibility() == View.VISIBLE) {
                AnalyticsTracker.getInstance().logMessage("HCM: NOTRECHABLE");
                hideActionBarState();
            }
        } else {
            checkStatistics();
            List<FileItem> files = getCheckedFiles();
            if (files.isEmpty()) {
                AnalyticsTracker.getInstance().logMessage("NOSEL:" + (actionMode == null) + ":"
                        + (getActivity() == null) + ":" + AnalyticsTracker.getCallerName());
                Toast.makeText(getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                finishActionMode();
                handled = true;
            } else {
                handled = handleSelectionAction(id, files);
            }
        }

        return handled;
    }

    /**
     * The first switch blocks cut, rename and delete when any selected item is virtual and
     * document access is still needed; copy and the others are not blocked.
     */
    protected boolean handleSelectionAction(int id, List<FileItem> files) {
        boolean handled = false;
        // Files that need document tree access cannot be moved, renamed or deleted without it.
        boolean warnDocuments = false;
        for (FileItem file : files) {
            if (FileUtils.isVirtualFile(file)
                    && MediaStoreFileSystem.requiresDocumentAccess(getAppContext())) {
                warnDocuments = true;
                break;
            }
        }

        // The cases with no break fall out of the switch with handled still false, so the action
        // proceeds below.
        switch (id) {
            case R.id.bottom_menu_cut:
            case R.id.bottom_menu_rename:
            case R.id.bottom_menu_delete:
                if (warnDocuments) {
                    showDocumentTreeGuide();
                    handled = true;
                    break;
                }
        }

        if (!handled) {
            switch (id) {
                case R.id.cancel:
                    finishActionMode();
                    handled = true;
                    break;
                case R.id.bottom_menu_copy:
                    placeOnClipboard(files, false);
                    finishActionMode();
                    handled = true;
                    break;
                case R.id.bottom_menu_cut:
                    placeOnClipboard(files, true);
                    finishActionMode();
                    handled = true;
                    break;
                case R.id.bottom_menu_rename:
                    renameFiles(files);
                    finishActionMode();
                    handled = true;
                    break;
                case R.id.bottom_menu_delete:
                    deleteFiles(files);
                    finishActionMode();
                    handled = true;
                    break;
                case R.id.bottom_menu_more:
                    try {
                        getMoreMenu().show();
                    } catch (WindowManager.BadTokenException e) {
                        AnalyticsTracker.getInstance().logMessage("BADTOKEN : " + isInstanceStateSaved());
                    }
                    handled = true;
                    break;
                // With every item already checked this works as deselect and ends action mode;
                // otherwise each adapter position is checked, and action mode stays open.
                case R.id.menu_select_all:
                    if (files.size() == currentAdapter.getCount()) {
                        AnalyticsTracker.getInstance().event("menu_actionbar", "deselect")
                                .withParam("loc", getLocationType().getName()).send();
                        finishActionMode();
                        handled = true;
                    } else {
                        AnalyticsTracker.getInstance().event("menu_actionbar", "select_all")
                                .withParam("loc", getLocationType().getName()).send();
                        for (int i = 0; i < currentAdapter.getCount(); ++i) {
                            currentAbsListView.setItemChecked(i, true);
                        }
                        handled = true;
                    }
                    break;

                case R.id.menu_properties:
                    showProperties(files);
                    finishActionMode();
                    handled = true;
                    break;
                case R.id.menu_extract:
                    extractFiles(files);
                    finishActionMode();
                    handled = true;
                    break;
                case R.id.menu_compress:
                    compressFiles(files);
                    finishActionMode();
                    handled = true;
                    break;
                case R.id.menu_bookmark:
                    addBookmarks(files);
                    finishActionMode();
                    handled = true;
                    break;
                case R.id.menu_share:
                    isShareable(files);
                    finishActionMode();
                    handled = true;
                    break;
                case R.id.menu_ringtone:
                    setAsRingtone(files);
                    finishActionMode();
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    /**
     * The create operation is prepared on the shared CreateTaskFactory with the current path and a
     * refresh callback before the name dialog opens.
     */
    private void createNewItem(boolean isFile) {
        boolean isDir = !isFile;
        String folderOrFile = isFile ? "new_file" : "new_folder";
        AnalyticsTracker.getInstance().event("menu_actionbar", folderOrFile)
                .withParam("loc", getLocationType().getName()).send();

        CreateTaskFactory.getInstance().start(animatePasteButtons(), currentPath, isDir, new RefreshOnFinishA(this));

        NewFileNameDialogFragment dialog = new NewFileNameDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("isDirectory", isDir);
        dialog.setArguments(args);
        dialog.setListener(new PathAddListener(this));

        showDialogFragment(dialog, CREATE_NEW_FILE_DIALOG, true);
    }

    /**
     * The list must hold at least one item: a single item goes to shareSingleFile, more go to
     * shareFiles.
     */
    private void isShareable(List<FileItem> files) {
        String messsage = AnalyticsTracker.SelectionDescriber.describeSelection(files);
        AnalyticsTracker.getInstance().event("menu_bottom", "share")
                .withParam("loc", getLocationType().getName()).withParam("type", messsage).send();
        if (files.size() > 1) {
            shareFiles(files);
        } else {
            shareSingleFile(files.get(0));
        }
    }

    /**
     * Only the first selected archive is used. It is kept in extractSource so
     * onExtractModeSelected, called back by the dialog, knows what to extract.
     */
    private void extractFiles(List<FileItem> files) {
        AnalyticsTracker.getInstance().event("menu_bottom", "extract")
                .withParam("loc", getLocationType().getName()).send();
        ExtractDialog dialog = new ExtractDialog();

        Bundle args = new Bundle();
        extractSource = files.get(0);
        args.putString("filePath", files.get(0).getPath());

        dialog.setArguments(args);
        dialog.setTargetFragment(this, 0);

        showDialogFragment(dialog, EXTRACT_DIALOG, true);
    }

    /**
     * extractSource is cleared before use, so a second callback for the same dialog only logs.
     * HERE extracts into the archive's parent; CHOOSE opens a directory picker.
     */
    public void onExtractModeSelected(ExtractDialog.ExtractMode extractMode) {
        if (extractSource == null) {
            AnalyticsTracker.getInstance().logMessage("EXTRACTTO!!!:NULL");
        } else {
            FileItem fileItem = extractSource;
            extractSource = null;
            String destinationPath = fileItem.getPath();
            switch (extractMode) {
                case HERE:
                    launchCreate(fileItem.getPath(), fileItem.getParentPath(), animatePasteButtons(), null);
                    break;
                // The target is the archive path passed through PathUtils.stripExtension. An
                // existing target is reused; otherwise createFolder must succeed or a toast
                // reports the failure and nothing is extracted.
                case AUTO:
                    destinationPath = PathUtils.stripExtension(destinationPath);
                    if (fileOperator.getFile(destinationPath).exists()) {
                        launchCreate(fileItem.getPath(), destinationPath, animatePasteButtons(), null);
                    } else {
                        if (fileOperator.createFolder(destinationPath,
                                false)) {
                            launchCreate(fileItem.getPath(), destinationPath, animatePasteButtons(), null);
                        } else {
                            Toast.makeText(getAppContext(),
                                    R.string.dialog_msg_create_folder_failure,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case CHOOSE:
                    showDirectoryPicker(fileItem.getPath(), null);
                    break;
            }
        }
    }

    private void setAsRingtone(List<FileItem> files) {
        FileItem file = files.get(0);
    }

    private void shareFiles(List<FileItem> files) {
        // Virtual items are sent directly. Otherwise the items are handed to DownloadLauncher, and
        // the ShareSelectionAction sends them afterwards.
        if (FileUtils.allAreVirtual(files)) {
            FileIntents.sendFiles(getActivity(), files);
        } else {
            launchWithItems(files, new ShareSelectionAction(this, files));
        }
    }

    private void shareSingleFile(FileItem file) {
        if (file != null) {
            // A FileInfo is sent directly; other items go through DownloadLauncher first.
            if (file instanceof FileInfo) {
                FileIntents.share(getActivity(), file);
            } else {
                List<FileItem> files = new ArrayList<>();
                files.add(file);
                launchWithItems(files, new ShareSingleAction(this, file));
            }
        }
    }

    /**
     * Shows a directory picker, navigating to the specified path.
     */
    protected void showDirectoryPicker(String path, List<String> excluded) {
        // The start path and excluded list go to ListLoadedCallback rather than the dialog's
        // arguments.
        ChoosePathDialog dialog = new ChoosePathDialog();
        dialog.setListener(new ListLoadedCallback(this, path, excluded));
        showDialogFragment(dialog, SELECT_DIRECTORY_DIALOG, true);
    }

    /**
     * On the SD card without document access only the guide is shown. Otherwise PasteStarter is
     * set up with the selection before the dialog that asks for the archive name opens.
     */
    private void compressFiles(List<FileItem> files) {
        if (getLocationType() == LocationType.SDCARD && MediaStoreFileSystem.requiresDocumentAccess(getActivity())) {
            showDocumentTreeGuide();
        } else {
            String messsage = AnalyticsTracker.SelectionDescriber.describeSelection(files);
            AnalyticsTracker.getInstance().event("menu_bottom", "compress")
                    .withParam("loc", getLocationType().getName()).withParam("type", messsage).send();
            PasteStarter.getInstance().start(animatePasteButtons(), files, new RefreshOnFinishB(this));
            CompressFileDialog dialog = new CompressFileDialog();
            dialog.setListener(new LocalPathAddListener(this));
            showDialogFragment(dialog, COMPRESS_FILE_DIALOG, true);
        }
    }

    /**
     * Only the first selected item is bookmarked. The toast shows only when BookmarkDao reports
     * that it added the bookmark.
     */
    private void addBookmarks(List<FileItem> fileItem) {
        String messsage = AnalyticsTracker.SelectionDescriber.describeSelection(fileItem);
        AnalyticsTracker.getInstance().event("menu_bottom", "bookmark")
                .withParam("loc", getLocationType().getName()).withParam("type", messsage).send();
        FileItem temp = (FileItem) fileItem.get(0);

        Bookmark bookmark = Bookmark.create(temp.getName(),
                getLocationType(), getLocationKey(), temp.getPath(), temp.getFileId(), temp.isDirectory());
        if (BookmarkDao.addBookmark(getActivity(), bookmark, false)) {
            Toast.makeText(getActivity(), R.string.dialog_msg_add_bookmark_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A clipboard that is already ready is reset first, so a new copy or cut replaces the previous
     * one. The options menu and paste menu are then refreshed so paste becomes available.
     */
    private void placeOnClipboard(List<FileItem> fileItem, boolean move) {
        String messsage = AnalyticsTracker.SelectionDescriber.describeSelection(fileItem);
        if (ClipboardManager.getInstance().isReady()) {
            ClipboardManager.getInstance().reset();
        }
        AnalyticsTracker.getInstance().event("menu_bottom", move ? "cut" : "copy")
                .withParam("loc", getLocationType().getName()).withParam("type", messsage).send();
        ClipboardManager.getInstance().setup(animatePasteButtons(), fileItem, move);
        getActivity().supportInvalidateOptionsMenu();
        updatePasteMenu();
    }

    /**
     * Only the first item's path is passed. The dialog targets this fragment with
     * REQUEST_LOAD_ADAPTER_NORMAL, so a RESULT_OK from it reloads the list.
     */
    private void showProperties(List<FileItem> fileItem) {
        String messsage = AnalyticsTracker.SelectionDescriber.describeSelection(fileItem);
        AnalyticsTracker.getInstance().event("menu_bottom", "properties")
                .withParam("loc", getLocationType().getName()).withParam("type", messsage).send();

        FilePropertiesDialog dialog = new FilePropertiesDialog();
        Bundle args = new Bundle();
        args.putString("file", fileItem.get(0).getPath());
        args.putSerializable("location", getLocationType());
        args.putInt("key", getLocationKey());
        dialog.setArguments(args);
        dialog.setTargetFragment(this, REQUEST_LOAD_ADAPTER_NORMAL);
        showDialogFragment(dialog, FILE_PROPERTIES_DIALOG, false);
    }

    /**
     * Only the first item is renamed. ExtractManager is initialised with the target and a refresh
     * callback before the rename dialog opens.
     */
    private void renameFiles(List<FileItem> fileItem) {
        String messsage = AnalyticsTracker.SelectionDescriber.describeSelection(fileItem);
        AnalyticsTracker.getInstance().event("menu_bottom", "rename")
                .withParam("loc", getLocationType().getName()).withParam("type", messsage).send();
        FileItem target = fileItem.get(0);
        ExtractManager.getInstance().init(animatePasteButtons(), target, new RefreshOnFinishC(AbstractFileListFragment.this));

        RenameFileDialog renameDialog = new RenameFileDialog();
        renameDialog.setCallback(new RemotePathAddListener(this));
        showDialogFragment(renameDialog, RENAME_FILE_DIALOG, true);
    }

    /**
     * DeleteLauncher is started with the whole selection before the progress dialog opens; the
     * dialog gets the location and key through its arguments.
     */
    private void deleteFiles(List<FileItem> files) {
        String messsage = AnalyticsTracker.SelectionDescriber.describeSelection(files);
        AnalyticsTracker.getInstance().event("menu_bottom", "delete")
                .withParam("loc", getLocationType().getName()).withParam("type", messsage).send();

        DeleteLauncher.getInstance().start(animatePasteButtons(), files, new RefreshOnFinishD(this));

        DeleteProgressDialog dialog = new DeleteProgressDialog();
        Bundle args = new Bundle();
        args.putSerializable("location", getLocationType());
        args.putInt("location_key", getLocationKey());
        dialog.setArguments(args);
        ToggleListener toggleListener = new ToggleListener(AbstractFileListFragment.this);
        dialog.setCallback(toggleListener);
        showDialogFragment(dialog, DELETE_FILE_DIALOG, true);
    }

    void onPasteFinished(OperationLauncher.Result result, String message, String messageReport) {
        // Success and cancellation show a toast. A failure shows a dialog with the report
        // appended, unless there is no activity or it is finishing, in which case it falls back to
        // a toast.
        switch (result) {
            case SUCCESS:
            case CANCELLED:
                Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
                break;
            case FAILURE:
                // If the activity is not accessible, show a toast. Otherwise, show a dialog.
                if (getActivity() == null) {
                    Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
                } else if (getActivity().isFinishing()) {
                    Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
                } else {
                    String msg = !TextUtils.isEmpty(messageReport) ? message + messageReport : message;
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_title_failure)
                            .setMessage(msg)
                            .setPositiveButton(android.R.string.ok, null)
                            .create()
                            .show();
                }
        }
    }


    /**
     * Launches an operation to extract an archive into the target path.
     */
    protected void launchCreate(String sourceFile, String targetPath, FileSource sourceFs, List<String> excluded) {
        if (sourceFs.getLocationType() == LocationType.SDCARD && MediaStoreFileSystem.requiresDocumentAccess(getActivity())) {
            showDocumentTreeGuide();
        } else {
            CreateLauncher.getInstance().launch(
                    sourceFile, sourceFs, targetPath, excluded, new RefreshOnFinishE(this));
            startOperation(CreateLauncher.getInstance(), true);
        }
    }

    /**
     * At the location root the stored type is mapped: 0 or 1 become the thumbnail list 10,
     * anything else the mixed grid 12; for example a stored 2 at the root gives 12. Elsewhere the
     * stored type is returned unchanged.
     */
    private int computeViewMode() {
        int viewMode = LocationSettings.getViewType(getAppContext(), getLocationType(), getLocationKey(), showAnalysis);
        String path = selectedFile == null ? currentPath : selectedFile.getPath();
        // The root path of a location uses its own view modes.
        if (LocationType.matchesRootPath(getLocationType(), path)) {
            if (viewMode == 0 || viewMode == 1) {
                return 10;
            } else {
                return 12;
            }
        }
        return LocationSettings.getViewType(getAppContext(), getLocationType(), getLocationKey(), showAnalysis);
    }

    /**
     * Both refresh containers are hidden first and only the chosen one is shown again. Modes 0 and
     * 1 share the list adapter and differ only by its view type; any unknown mode falls to the
     * mixed grid.
     */
    private void switchViewMode(int view) {
        listSwipeRefresh.setVisibility(View.GONE);
        gridSwipeRefresh.setVisibility(View.GONE);

        if (view == 0) {
            currentAbsListView = listView;
            currentSwipeRefresh = listSwipeRefresh;
            currentAdapter = listAdapter;
            listAdapter.setViewType(0);
        } else if (view == 1) {
            currentAbsListView = listView;
            currentSwipeRefresh = listSwipeRefresh;
            currentAdapter = listAdapter;
            listAdapter.setViewType(1);
        } else if (view == 10) {
            currentAbsListView = listView;
            currentSwipeRefresh = listSwipeRefresh;
            currentAdapter = thumbnailAdapter;
        } else if (view == 2) {
            currentAbsListView = gridView;
            currentSwipeRefresh = gridSwipeRefresh;
            currentAdapter = gridAdapter;
        } else {
            currentAbsListView = gridView;
            currentSwipeRefresh = gridSwipeRefresh;
            currentAdapter = mixedAdapter;
        }

        currentSwipeRefresh.setVisibility(View.VISIBLE);
        currentAbsListView.setAdapter(currentAdapter);
        viewMode = view;
        updateGridColumns();
    }

    /**
     * Stores the path and requests an async reload of the directory,
     * but only after the backend is attached to an activity.
     *
     * @param path the requested directory path.
     */
    @Override
    public void onPathSelected(String path) {
        if (currentPath == null) {
            initBookmarkState();
        }

        if (path != null && currentPath != null) {
            if (currentPath.equals(path)) {
                if (currentPathLoaded) {
                    reloadList(true);
                }

                if (navigationListener != null) {
                    // Update path list.
                    navigationListener.onNavigate(
                            getLocationType(), getLocationKey(), path, true /* history */);
                }
            } else {
                if (isAdded()) {
                    FileItem file = bookmarkManager.findByPath(path);
                    if (file != null) {
                        openItem(file);
                    } else {
                        // The file is not in history, so resolve the path.
                        cancelTasks();
                        startPathTask(path);
                    }
                } else {
                    // Save the path until the fragment is attached.
                    pendingPath = path;
                    pendingPathFlag = true;
                }
            }
        }
    }

    /**
     * Reloads current view (probably from finished task).
     */
    public void reloadCurrent() {
        // Passes false, so the old rows stay visible until the new listing replaces them in
        // onPostExecute.
        reloadList(false);
    }

    /**
     * Reloads the list view, without resetting scroll position
     */
    public void reloadList(boolean isAppend) {
        // A position of -1 keeps the scroll. With isAppend true the adapter is cleared before
        // loading; with false it is swapped only after the load.
        loadPathWithFlag(-1, -1, isAppend);
    }


    /**
     * Loads the current path, moving to the given position afterwards.
     */
    public void loadPath(int position, int offset) {
        // Always clears the adapter first, then scrolls to the given position once loaded.
        loadPathWithFlag(position, offset, true);
    }


    /**
     * Returns quietly when the fragment is not added. Earlier directory and detail tasks are
     * cancelled so their results can't land on the new listing; the path lookup is left alone. The
     * view mode is recomputed because the root path uses different modes.
     */
    public void loadPathWithFlag(int position, int offset, boolean isNormalLoad) {
        //  Checks if the view is valid.
        if (!isAdded() || isDetached()) {
            return;
        }

        // Cancel any previous task used for viewing a directory.
        cancelDirectoryTasks();

        int viewMode = computeViewMode();
        if (viewMode != this.viewMode) {
            switchViewMode(viewMode);
        }

        pathBar.setCurrentPath(getLocationType(), currentPath);

        directoryLoadTask = new DirectoryLoadTask(position, offset, isNormalLoad);
        directoryLoadTask.executeParallel();
    }

    /**
     * Loads details for each directory in a snapshot of the list and redraws only the rows still
     * showing that item.
     */
    private class ThumbnailLoadTask extends PriorityAsyncTask<Void, Integer, Boolean> {
        List<FileItem> items;
        FileSource fileSource;

        public ThumbnailLoadTask(List<FileItem> listFiles) {
            super(Priority.LOW);
            items = new ArrayList<FileItem>(listFiles);
            fileSource = animatePasteButtons();
        }

        /**
         * A denied directory is skipped and the loop goes on; any other FileException stops the
         * task with false, so the adapter is not redrawn at the end.
         */
        @Override
        protected Boolean doInBackground(Void... v) {
            for (int i = 0; i < items.size(); ++i) {
                if (isCancelled()) {
                    return false;
                }
                FileItem file = items.get(i);
                // If access is denied, just do not load the details.
                try {
                    if (file.isDirectory()) {
                        fileSource.loadDetails(file);
                        publishProgress(i);
                    }
                } catch (AccessDeniedException e) {
                    e.printStackTrace();
                } catch (FileException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }

        /**
         * The task's index is an adapter position, and child views are indexed from the first
         * visible row: position 12 with first visible 10 is child 2. The item must still be the
         * same object at that position, and the row's key must match its URI.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            int updatePosition = values[0];
            final FileItem updateFile = items.get(updatePosition);

            // Ensure the file is still in the dataset.
            if ((updatePosition < currentAdapter.getCount())
                    && (currentAdapter.getItem(updatePosition) == updateFile)) {

                View view = currentAbsListView.getChildAt(updatePosition -
                        currentAbsListView.getFirstVisiblePosition());
                if (view != null) {
                    // Only update the view if it is still the same item.
                    FileListAdapter.ViewHolder viewHolder = (FileListAdapter.ViewHolder) view.getTag();
                    if (viewHolder.getKey() != null && viewHolder.getKey().equals(updateFile.getUriString())) {
                        viewHolder.bind(updateFile, updatePosition);
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            fileSource.acquire();
        }

        /**
         * A full redraw runs only after all directories were processed without a hard error.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            fileSource.release();
            if (!isAdded() || isDetached()) {
                return;
            }

            if (result) {
                currentAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
            fileSource.release();
        }
    }

    /**
     * Resolves and lists the current directory off the UI thread, then fills the current adapter
     * and shows the result or an error message.
     */
    class DirectoryLoadTask extends PriorityAsyncTask<Void, Void, List<FileItem>> {
        final AbstractFileListFragment fragment = AbstractFileListFragment.this;
        int position;
        boolean reload;
        FileException lastError = null;
        private int offset;
        private FileSource fileSource;
        private long totalSpace;
        private long totalSize;

        public DirectoryLoadTask(int position, int offset, boolean reload) {
            super(Priority.HIGHER);
            this.reload = reload;
            this.position = position;
            this.offset = offset;
            fileSource = animatePasteButtons();
            totalSize = -1;
            totalSpace = -1;
        }

        /**
         * Any detail task is cancelled here as well. A clearing load empties the adapter and ends
         * action mode, since checked positions would no longer match.
         */
        @Override
        protected void onPreExecute() {
            fileSource.acquire();
            // To ensure thumbnail task does not publish, cancel it here too.
            if (thumbnailLoadTask != null) {
                thumbnailLoadTask.cancel();
            }
            if (reload) {
                currentAdapter.clear();
                if (actionMode != null) {
                    AnalyticsTracker.getInstance().logMessage("AMOP:PRECLEAR");
                    finishActionMode();
                }
            }
        }

        /**
         * selectedFile is resolved from currentPath only when unset. A missing or non-directory
         * result clears it and returns null, which onPostExecute shows as a loading error.
         */
        @Override
        protected List<FileItem> doInBackground(Void... v) {
            if (currentPath == null)
                return null;
            if (selectedFile == null) {
                selectedFile = fileSource.getFile(currentPath);
            }

            if (selectedFile == null) {
                return null;
            } else if (!selectedFile.exists()) {
                selectedFile = null;
                return null;
            } else if (!selectedFile.isDirectory()) {
                AnalyticsTracker.getInstance().logMessage("SCANOTD:" + getLocationType().getName()
                        + ":" + currentPath);
                selectedFile = null;
                return null;
            }

            if (isCancelled()) {
                return null;
            }

            // The spinner is shown only for listings that are slow and not cached. Hidden files
            // are removed unless the location shows them.
            try {
                if (!fileSource.hasCachedList(selectedFile) && fileSource.isSlowToList(selectedFile)) {
                    showLoading(true);
                }

                List<FileItem> files = fileSource.listFiles(selectedFile);
                boolean showHidden = LocationSettings.isShowHidden(getAppContext(), getLocationType(), getLocationKey(), showAnalysis);
                if (!showHidden) {
                    files = fileSource.getFileSystem().withoutHidden(files);
                }

                // Analysis starts once per location and only if it is not already running; totals
                // for the size bars are computed from this listing and the directory.
                if (showAnalysis) {
                    final boolean isAnalyzing = StorageAnalyzer.getInstance().isAnalyzing(getLocationType());
                    if (!isAnalyzing) {
                        showLoading(true);
                        StorageAnalyzer.getInstance().startAnalysis(fileSource);
                    }
                    totalSize = StorageAnalyzer.getInstance().totalSize(files);
                    totalSpace = StorageAnalyzer.getInstance().getTotalSpace(selectedFile);
                }

                long starttime = System.currentTimeMillis();
                // Sort the files by the set preferences.
                files = FileUtils.sortFiles(
                        files, createLocationInfo(getAppContext()));
                FileManagerApp.logDebug("sort files : "+(System.currentTimeMillis()-starttime));
                return files;
            } catch (AccessDeniedException e) {
                e.printStackTrace();
                lastError = e;
            } catch (FileException e) {
                e.printStackTrace();
                lastError = e;
            }
            return null;
        }

        /**
         * The source is released in the finally block, so every path out of this method balances
         * onPreExecute's acquire, including the early return when the fragment is gone.
         */
        @Override
        protected void onPostExecute(List<FileItem> result) {
            try {
                // Set before the detached check, so a failed or abandoned load still counts as
                // loaded for loadFileList.
                currentPathLoaded = true;
                if (isActionModeActive()) {
                    finishActionMode();
                }
                if (!isAdded() || isDetached()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu();
                showLoading(false);
                updatePasteMenu();
                if (result != null) {
                    if (reload) {
                        currentAdapter.addAll(result);
                    } else {
                        currentAdapter.clear();
                        currentAdapter.addAll(result);
                    }
                    if (showAnalysis) {
                        currentAdapter.setSizeStats(totalSpace, totalSize);
                    }
                    currentAdapter.notifyDataSetChanged();

                    // Before API 21 only ListView has setSelectionFromTop, so the grid's scroll is
                    // restored from a posted runnable.
                    if (position != -1) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            if (currentAbsListView instanceof ListView) {
                                ((ListView) currentAbsListView).setSelectionFromTop(position, offset);
                            } else if (currentAbsListView instanceof GridView) {
                                // workaround for older devices
                                currentAbsListView.post(new SelectionRunnable(this));
                            }
                        } else {
                            currentAbsListView.setSelectionFromTop(position, offset);
                        }
                    }

                    // At the root of main storage, an empty list with external storage unmounted
                    // shows a storage-unavailable message instead of empty folder.
                    if (result.size() == 0) {
                        setEmptyMessageVisible(true);
                        // The message at the mount point should be something meaningful.
                        if (getLocationType() == LocationType.MAINSTORAGE
                                && PathUtils.isRootItem(selectedFile)
                                && !StorageUtils.isExternalMounted()) {
                            mainMessage.setText(R.string.storage_not_available);
                            subMessage.setText(StorageUtils.getUnavailableMessage(getAppContext()));
                        } else {
                            mainMessage.setText(R.string.empty_folder);
                            subMessage.setText("");
                        }
                    } else {
                        setEmptyMessageVisible(false);
                        if (canOpenAll(result)) {
                            thumbnailLoadTask = new ThumbnailLoadTask(result);
                            thumbnailLoadTask.executeParallel();
                        }

                        // At the root, each item is a CategoryFileItem whose backing file is
                        // checked; each missing file triggers refreshFileList, which drops the
                        // cache and reloads.
                        if (LocationType.matchesRootPath(getLocationType(), currentPath)) {
                            for (FileItem file : result) {
                                if (!((CategoryFileItem) file).getFile().exists()) {
                                    // The file is gone, trigger reload.
                                    refreshFileList();
                                }
                            }
                        }
                    }
                } else {
                    // Network locations report access denied or a network hint, and an SD card
                    // location with no path reports that no card is present.
                    setEmptyMessageVisible(true);
                    mainMessage.setText(R.string.loading_error);
                    if (LocationType.isNetwork(getLocationType())) {
                        if (lastError instanceof AccessDeniedException) {
                            subMessage.setText(R.string.access_denied);
                        } else {
                            subMessage.setText(R.string.check_network);
                        }
                    } else if (getLocationType() == LocationType.SDCARD && currentPath == null) {
                        subMessage.setText(R.string.no_sdcard);
                    } else if (lastError instanceof AccessDeniedException) {
                        subMessage.setText(R.string.access_denied);
                    } else {
                        subMessage.setText("");
                    }
                }
            } finally {
                fileSource.release();
            }
        }

        @Override
        protected void onCancelled() {
            // Called instead of onPostExecute when the task is cancelled.
            fileSource.release();
        }
    }


    /**
     * Ignored when the fragment has no activity or is not added. The item goes to the recent
     * history unless setAddToHistory turned that off.
     */
    private void openItem(FileItem file) {
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }

        if (addToHistory) {
            bookmarkManager.addHistoryAsync(getActivity(), file);
        }

        if (file.isDirectory()) {
            // Store the current location in history, then open the selected directory.
            int position = currentAbsListView.getFirstVisiblePosition();
            View firstChild = currentAbsListView.getChildAt(0);
            // The offset is the first row's top minus list padding, so setSelectionFromTop
            // restores the same pixel spot: top 40 with padding 8 stores 32.
            int offset = firstChild == null ? 0 : firstChild.getTop() - currentAbsListView.getPaddingTop();

            // The directory being left is pushed with its scroll state so goBackInHistory can
            // return to it.
            bookmarkManager.push(selectedFile, position, offset);
            openDirectory(file, 0, 0);
        } else {
            String parentPath = file.getParentPath();
            // A file from another directory, for example from history, first moves the view to its
            // parent.
            if (!PathUtils.isSamePath(currentPath, parentPath)) {
                navigateToPath(parentPath, 0, 0);
            }
            openFileItem(file);
        }
    }


    private void openDirectory(FileItem file, int position, int offset) {
        // The file is already known, so it is stored directly and DirectoryLoadTask skips looking
        // it up.
        selectedFile = file;

        currentPath = file.getPath();
        currentPathLoaded = false;
        navigationListener.onNavigate(
                getLocationType(), getLocationKey(), currentPath, true /* history */);

        loadPath(position, offset);
        updatePasteMenu();
    }


    /**
     * Navigates to the specified path, loading it at the provided position.
     *
     * @param file     the path to open
     * @param position the position to move to after loading the file
     */
    protected void navigateToPath(String file, int position, int offset) {
        currentPath = file;
        // selectedFile is cleared so DirectoryLoadTask resolves the new path itself.
        selectedFile = null;
        currentPathLoaded = false;
        navigationListener.onNavigate(
                getLocationType(), getLocationKey(), currentPath, true /* history */);

        loadPath(position, offset);
        updatePasteMenu();
    }

    private boolean hasNoViewer(FileItem file) {
        // The value from getSafeName is checked first: empty, or "application/octet-stream", means
        // no viewer. Enabled internal viewers then claim images and videos, audio and plain text.
        String type = file.getSafeName();
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("application/octet-stream")) {
                return true;
            }
        } else {
            return true;
        }
        if (InternalViewerPreferences.isInternalImageViewerEnabled()
                && FileTypeRegistry.isImageOrVideo(file)) {
            return false;
        } else if (InternalViewerPreferences.isInternalMusicPlayerEnabled()
                && FileTypeRegistry.isAudio(file)) {
            return false;
        } else if (InternalViewerPreferences.isInternalTextEditorEnabled()
                && FileTypeRegistry.isPlainTextFile(file)) {
            return false;
        } else if (file.getContentType() != null) {
            // Other types with a content type have a viewer only if some app resolves a VIEW
            // intent for the file URI and that type.
            Uri data = Uri.fromFile(file.getFile());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(data, file.getContentType());
            //if there is a valid application to open document
            return !DensityUtils.isIntentAvailable(getAppContext(), intent);
        }
        return true;
    }

    /**
     * The file is kept in dialogFile because the dialog reports only the chosen category, through
     * openWithCategory.
     */
    private void showOpenAsDialog(FileItem file) {
        dialogFile = file;
        DialogFragment openDialog = new OpenAsDialog();
        openDialog.setTargetFragment(AbstractFileListFragment.this, 0);
        showDialogFragment(openDialog, SELECT_FILE_TYPE_DIALOG, true);
    }


    /**
     * Opens the clicked file with the specified type (audio, etc.).
     *
     * @param type the category to use to open the selected file
     */
    public void openWithCategory(FileCategory type) {
        // Local files open at once with the chosen category; other files are downloaded first and
        // FileActionCallback opens them afterwards.
        if (dialogFile instanceof FileInfo) {
            File file = ((FileInfo) dialogFile).getFile();
            openFileWith(dialogFile, file, type);
        } else {
            List<FileItem> files = new ArrayList<>();
            files.add(dialogFile);
            launchWithItems(files, new FileActionCallback(this, dialogFile, type));
        }
    }

    /**
     * Google Docs on Drive open by URL; files with no viewer show the open-as dialog; local files
     * open directly; other files are downloaded first. The listener is told the file's path with
     * history off.
     */
    private void openFileItem(FileItem file) {
        clickedFile = file;
        if (file instanceof DriveFile && ((DriveFile) file).isGoogleDoc()) {
            openDriveFile(((DriveFile) file));
        } else if (hasNoViewer(file)) {
            showOpenAsDialog(file);
        } else if (file instanceof FileInfo) {
            File localFile = ((FileInfo) file).getFile();
            openFileWith(file, localFile, null);
        } else {
            List<FileItem> files = new ArrayList<>();
            files.add(file);
            launchWithItems(files, new FileActionCallbackB(this, file));
        }
        navigationListener.onNavigate(
                getLocationType(), getLocationKey(), file.getPath(), false /* history */);
    }

    /**
     * startOperation runs the shared DownloadLauncher just set up; the callback runs through
     * OperationResultHandler.
     */
    private void launchWithItems(List<FileItem> files, ExtractCallback callback) {
        DownloadLauncher.getInstance().launch(animatePasteButtons(), files, new OperationResultHandler(this, callback));
        startOperation(DownloadLauncher.getInstance(), true);
    }

    /**
     * Uploads only if the local copy is newer than both the item's time and the moment it was
     * opened: item at 100, opened at 200, saved at 300 triggers an upload; saved at 150 does not.
     */
    private void checkModifiedFile() {
        File file = clickedFile.getFile();
        // Write the file back if it was changed after it was opened.
        if (file.lastModified() > clickedFile.getLastModified() && file.lastModified() > lastModifiedTime) {
            FileSource source = FileInfoLoaderFactory.create(file);
            UploadManager.getInstance().start(source, file, animatePasteButtons(), clickedFile, new OperationResultHandlerB(this));
            startOperation(UploadManager.getInstance(), false);
        }
    }

    /**
     * The download URL is opened in a new task; a null URL or no app to handle it shows a toast.
     */
    private void openDriveFile(DriveFile file) {
        String url = file.getDownloadUrl();
        if (url == null) {
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.no_application, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * True only when the location loads folder info and at least one item is a directory; an empty
     * list gives false.
     */
    boolean canOpenAll(List<FileItem> selectedFiles) {
        if (LocationType.loadsFolderInfo(getLocationType())) {
            for (FileItem file : selectedFiles) {
                if (file.isDirectory()) {
                    return true;
                }
            }
        }

        return false;
    }

    private Intent buildImageViewerIntent(FileItem fileEvent, FileItem fileInfo) {
        List<FileItem> mediaFiles = new ArrayList<FileItem>();
        List<FileItem> itemList = new ArrayList<FileItem>();

        // The media and item lists are handed to the viewer through ViewerStateHolder rather than
        // intent extras. They are filled after being set, so the viewer sees the filled lists.
        ViewerStateHolder.getInstance().setImageFiles(mediaFiles);
        ViewerStateHolder.getInstance().setAllFiles(itemList);

        // For a loaded category, only images and videos are gathered, and position counts only
        // those: for [doc, img1, vid, img2] with img2 clicked, position is 2. If the clicked file
        // is not among them, no position is set in this call.
        if (LocationType.isCategory(getLocationType()) && currentPathLoaded) {
            int position = 0;
            for (int i = 0; i < currentAdapter.getCount(); ++i) {
                FileItem item = currentAdapter.getItem(i);

                if (FileTypeRegistry.isImageOrVideo(item)) {
                    // Scan all items in the adapter, then set it if the selected file matches.
                    if (fileInfo.getPath().equals(item.getPath())) {
                        ViewerStateHolder.getInstance().setPosition(position);
                    }
                    ++position;
                    mediaFiles.add(item);
                    itemList.add(item);
                }
            }
        } else {
            // Elsewhere the viewer gets just the clicked file, at position 0.
            mediaFiles.add(fileInfo);
            itemList.add(fileEvent);
            ViewerStateHolder.getInstance().setPosition(0);
        }

        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
        intent.putExtra("location", getLocationType());
        intent.putExtra("location_key", getLocationKey());

        return intent;
    }

    /**
     * Returns false without a path or adapter. For the AUDIO location every adapter item is passed
     * as the playlist, in list order; the host activity must be a PlaybackHostActivity.
     */
    private boolean openAudioPlayer(FileItem fileInfo) {
        if (currentPath == null || currentAdapter == null)
            return false;

        Bundle bundle = new Bundle();
        if (getLocationType() == LocationType.AUDIO) {
            //play list
            ArrayList<String> audioList = new ArrayList<>();
            for (int i = 0; i < currentAdapter.getCount(); ++i) {
                FileItem info = currentAdapter.getItem(i);
                String infoPath = info.getPath();
                audioList.add(infoPath);
            }
            if (audioList.size() != 0) {
                bundle.putStringArrayList("PLAY_LIST", audioList);
            }
        }
        bundle.putString("PLAY_FOLDER_URI", FileUtils.buildLocationUri(getLocationType(), getLocationKey(), currentPath));

        ((PlaybackHostActivity) getActivity()).openPlayer(Uri.fromFile(fileInfo.getFile()), bundle);
        AnalyticsTracker.getInstance().event("music_player", "open_player")
                .withParam("loc", getLocationType().getName()).withParam("ext", PathUtils.extension(fileInfo.getName())).send();

        return true;
    }

    /**
     * The data is the local file URI with type "text/plain", sent to the app's own editor.
     */
    private Intent buildTextEditorIntent(FileItem fileInfo) {
        Intent intent = new Intent(getActivity(), TextEditorActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(fileInfo.getFile()), "text/plain");

        return intent;
    }


    /**
     * Does nothing when the fragment is not added. An explicit category skips the internal image
     * and audio viewers.
     */
    void openFileWith(FileItem fileItem, File file, FileCategory cat) {
        if (!isAdded() || isDetached()) {
            return;
        }

        Intent intent = null;
        String eventInfo = null;
        lastModifiedTime = file.lastModified();
        FileSource loader = FileInfoLoaderFactory.create(file);

        // The file is looked up through a new local source to decide the viewer. The text editor
        // also takes any file opened with the TEXT category, as long as the internal editor is
        // enabled.
        FileItem info = loader.getFile(file.getAbsolutePath());
        if (InternalViewerPreferences.isInternalImageViewerEnabled()
                && FileTypeRegistry.isImageOrVideo(info)
                && cat == null) {
            eventInfo = null;
            intent = buildImageViewerIntent(fileItem, info);
        } else if (InternalViewerPreferences.isInternalMusicPlayerEnabled()
                && FileTypeRegistry.isAudio(info)
                && cat == null) {
            // The audio player opens here directly, so intent stays null and no activity is
            // started below.
            eventInfo = openAudioPlayer(info) ? "success" : "failure";
        } else if (InternalViewerPreferences.isInternalTextEditorEnabled()
                && (FileTypeRegistry.isPlainTextFile(info) && cat == null
                || cat == FileCategory.TEXT)) {
            eventInfo = null;
            intent = buildTextEditorIntent(info);
        } else {
            // Open the file with an external application.
            intent = new Intent(Intent.ACTION_VIEW);
            // An external app gets the category's MIME type when one was chosen, else the item's
            // own content type.
            String mime = cat != null ? cat.getMimeType() : fileItem.getContentType();
            intent.setDataAndType(Uri.fromFile(file), mime);
        }

        if (intent != null) {
            try {
                // When isVisible() returns false the intent is not started and the result is logged as
                // "others".
                if (isVisible()) {
                    startActivityForResult(intent, REQUEST_OPEN_FILE);
                    eventInfo = "success";
                } else {
                    eventInfo = "others";
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.no_application, Toast.LENGTH_LONG).show();
                eventInfo = "failure";
            } catch (SecurityException e) {
                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                eventInfo = "failure";
            }
        }

        // One open event is logged per call, with success, failure, others or null as the result.
        AnalyticsTracker.getInstance().event("command", "file_open")
                .withParam("loc", getLocationType().getName()).withParam("ext", PathUtils.extension(info.getName())).withParam("result", eventInfo).send();
    }

    void showLoading(boolean loading) {
        if (!isAdded())
            return;

        // Posting onto the refresh view runs the change on the UI thread, which lets
        // DirectoryLoadTask call this from its background work.
        currentSwipeRefresh.post(new RefreshRunnable(this, loading));
    }

    private void setEmptyMessageVisible(boolean show) {
        // The refresh container goes INVISIBLE rather than GONE while the message shows, and back
        // to VISIBLE when it is hidden.
        if (show) {
            currentSwipeRefresh.setVisibility(View.INVISIBLE);
            messageView.setVisibility(View.VISIBLE);
        } else {
            currentSwipeRefresh.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.INVISIBLE);
        }
    }

    /* Refresh the bottom menu status. */
    final void refreshBottomMenu() {
        // The bar is hidden first and shown again only while action mode is active, after the
        // paste menu is updated.
        bottomMenuLayout.setVisibility(View.GONE);
        updatePasteMenu();
        if (isActionModeActive()) {
            bottomMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the picker for secondary storage.
     */
    public void openDocumentTree() {
        // Without an activity only a log line is written. The advanced extra is added to the
        // picker intent; the tree_start event is logged even if no app can handle it.
        if (getActivity() == null) {
            AnalyticsTracker.getInstance().logMessage("GETACTNUL:" + searchQuery);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            try {
                startActivityForResult(intent, REQUEST_OPEN_DOCUMENT_TREE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getAppContext(), R.string.no_application, Toast.LENGTH_LONG).show();
            }
            AnalyticsTracker.getInstance().event("sdcard", "tree_start")
                    .withParam("loc", getLocationType().getName()).send();
        }
    }

    /**
     * Targets this fragment so the guide can call back into it, for example to openDocumentTree.
     */
    protected void showDocumentTreeGuide() {
        SdcardGuideDialog guideDialog = new SdcardGuideDialog();
        guideDialog.setTargetFragment(AbstractFileListFragment.this, 0);
        showDialogFragment(guideDialog, SD_CARD_GUIDE_DIALOG, true);
    }

    @Override
    public boolean isPasteAllowed() {
        // Only allow pasting into a loaded directory.
        return getSelectedFile() != null;
    }

    /**
     * Virtual targets that need document access get the guide. Otherwise the clipboard operation
     * pastes into the shown directory and the menus are refreshed.
     */
    @Override
    public void pasteFiles() {
        if (FileUtils.isVirtualFile(selectedFile)
                && MediaStoreFileSystem.requiresDocumentAccess(getActivity())) {

            showDocumentTreeGuide();
        } else {
            ClipboardManager.getInstance().start(animatePasteButtons(), selectedFile, new RefreshOnFinishF(this));
            startOperation(ClipboardManager.getInstance(), true);
            getActivity().supportInvalidateOptionsMenu();
            updatePasteMenu();
        }
    }

    @Override
    public void onPathUsed() {

    }

    /**
     * Closes this location through MainActivity; the reason says why, e.g. a failed connect.
     */
    protected void closeWithReason(String reason) {
        ((MainActivity) getActivity()).closeFragment(getLocationType(), getLocationKey(), reason);
    }

    /**
     * Changes both navigateUp and the path bar display.
     */
    protected void setTwoDepth(boolean twoDepth) {
        this.twoDepth = twoDepth;
        pathBar.setIsTwoDepth(twoDepth);
    }

    /**
     * Read by openItem for each opened item.
     */
    protected void setAddToHistory(boolean addToHistory) {
        this.addToHistory = addToHistory;
    }

    @Override
    public abstract LocationType getLocationType();

    protected abstract String getRootTitle();

    /**
     * Records the sort type in locationTitle as a side effect, so onActivityResult can later
     * compare it with the stored setting. The sorter is built from getAppContext(), not from the
     * argument.
     */
    protected FileSorter createLocationInfo(Context appContext) {
        locationTitle = LocationSettings.getSortType(getAppContext(), getLocationType(), getLocationKey(), showAnalysis);
        return FileSorter.forSortOrder(locationTitle, showAnalysis);
    }

    /**
     * Only an unconnected source is connected, and the spinner shows while it connects; this
     * fragment is passed twice to connect.
     */
    void refreshOnResume() {
        // Connect the backend if it is not connected yet.
        if (!isLoading()) {
            showLoading(true);
            animatePasteButtons().connect(getActivity(), this, this);
        }
    }

    /**
     * Returns whether the source is connected; onResume and refreshOnResume branch on it.
     */
    boolean isLoading() {
        return animatePasteButtons().isConnected();
    }

    @Override
    public boolean isActionModeActive() {
        return actionMode != null;
    }

    @Override
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Dismisses the more popup, resets the bottom bar and turns pull-to-refresh back on for both
     * views when the fragment is added.
     */
    final void hideActionBarState() {
        getMoreMenu().dismiss();
        refreshBottomMenu();
        if (isAdded()) {
            listSwipeRefresh.setEnabled(true);
            gridSwipeRefresh.setEnabled(true);
        }
    }

    /**
     * Concatenates the location name and key with no separator, so a name N with key 3 gives "N3".
     */
    @Override
    public String getPath() {
        return this.getLocationType().getName() + this.getLocationKey();
    }

    /**
     * Only later reads see this; the view and sort defaults for analysis are applied in onAttach
     * alone.
     */
    public void setShowAnalysis(boolean isTrue) {
        this.showAnalysis = isTrue;
    }

}
