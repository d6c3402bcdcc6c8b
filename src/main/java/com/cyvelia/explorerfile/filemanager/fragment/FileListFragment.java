/*
 * Shows a grid of location tiles taken from a LocationRegistry and fills in each tile's item count
 * and size text. loadLocations starts one StorageInfoLoader per enabled registry entry, using the
 * entry's index as the loader id, and starts at most one FileListLoader. onLoadFinished writes
 * each loader's results back into the registry and redraws the DesktopAdapter. Progress stays
 * visible until loaderCount drops to zero, as long as no FileListLoader was started in that round.
 * Storage permission results, storage status broadcasts and swipe refreshes all lead back to
 * loadLocations, and a full main storage or SD card raises an indefinite warning snackbar.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.FileManagerApp;
import com.cyvelia.explorerfile.filemanager.LocationSettings;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.StorageAnalyzer;
import com.cyvelia.explorerfile.filemanager.StorageUtils;
import com.cyvelia.explorerfile.filemanager.UsbStorageManager;
import com.cyvelia.explorerfile.filemanager.apps.ApkIconReader;
import com.cyvelia.explorerfile.filemanager.async.PermissionUtils;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.CategoryFileItem;
import com.cyvelia.explorerfile.filemanager.category.FileInfo;
import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileListLoader;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.exception.AccessDeniedException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.i.PathChangeListener;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;
import com.cyvelia.explorerfile.filemanager.storage2.FileListCache;
import com.cyvelia.explorerfile.filemanager.storage2.LocalStorageManager;
import com.cyvelia.explorerfile.filemanager.storage2.LocationRegistry;
import com.cyvelia.explorerfile.filemanager.widget.DesktopAdapter;
import com.cyvelia.explorerfile.filemanager.widget.RefreshProgressBar;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileListFragment extends BasePasteFragment
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        LoaderManager.LoaderCallbacks<Void>, PathChangeListener {
    LocationRegistry locations;
    DesktopAdapter adapter;
    private GridView gridView;
    SwipeRefreshLayout swipeRefresh;
    RefreshProgressBar progressBar;
    /**
     * Set once the main storage warning has been shown, and cleared only by refresh(). While it is
     * set, the SD card warning is suppressed, so the SD card warning cannot follow the main
     * storage warning in the same round.
     */
    private boolean storageFullShown;
    private FileListLoader loader;
    private Snackbar storageFullSnackbar;
    private Snackbar permissionSnackbar;
    /**
     * Counts StorageInfoLoaders started in the current loadLocations round. It goes up in
     * onCreateLoader and down in onLoadFinished, and the progress bar hides when it reaches zero
     * or below.
     */
    int loaderCount;
    /**
     * Post-incremented for each storage permission analytics event, so the first event reports
     * count 0.
     */
    private int storageRequestCount;
    /**
     * True only when the current loadLocations call started a new FileListLoader. While it is
     * true, finishing the storage loaders does not hide the progress bar.
     */
    boolean loading;
    /**
     * Kept so that onDetach can unregister the receiver that the most recent requestUsbPermission
     * call registered.
     */
    BroadcastReceiver usbPermissionReceiver;
    /**
     * The host activity, cast in onAttach. ItemClickListener calls it to open a tile's bookmark.
     */
    OnLocationSelectedListener listener;
    private BroadcastReceiver storageReceiver;

    public interface OnLocationSelectedListener {
        /**
         * ItemClickListener always passes back as false.
         */
        void onLocationSelected(Bookmark bookmark, boolean back);
    }

    /**
     * Registers a UsbPermissionReceiver for the action string and then asks UsbManager for
     * permission with a broadcast PendingIntent that carries the same action. The system's answer
     * therefore reaches that receiver, together with the bookmark that should be opened.
     */
    void requestUsbPermission(UsbDevice usbDevice, Bookmark bookmark) {
        usbPermissionReceiver = new UsbPermissionReceiver(this, bookmark);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.example.USB_PERMISSION");
        getActivity().registerReceiver(usbPermissionReceiver, filter);
        UsbManager usbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        Intent intent = new Intent("com.android.example.USB_PERMISSION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
        usbManager.requestPermission(usbDevice, pendingIntent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnLocationSelectedListener; otherwise this cast throws
        // ClassCastException while the fragment is being attached.
        this.listener = ((OnLocationSelectedListener) activity);
        // From attach until onDetach, every LOCAL_STORAGE_STATUS_CHANGED broadcast makes
        // StorageStatusReceiver reapply the grid setup and run refresh().
        this.storageReceiver = new StorageStatusReceiver(this);
        getActivity().registerReceiver(this.storageReceiver, new IntentFilter("LOCAL_STORAGE_STATUS_CHANGED"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_grid, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The registry must exist before the adapter and before onActivityCreated calls
        // loadLocations, because both read it.
        this.locations = new LocationRegistry(getActivity());
        this.progressBar = ((RefreshProgressBar) view.findViewById(R.id.progressbar));
        this.swipeRefresh = ((SwipeRefreshLayout) view.findViewById(R.id.gridview_swipe_refresh_layout));
        this.gridView = ((GridView) view.findViewById(R.id.grid));
        this.adapter = new DesktopAdapter(getActivity(), this.locations);
        // This must run after the adapter is created, because configureGrid calls adapter.setMode.
        configureGrid();
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(new ItemClickListener(this));
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshListener(this));
        setHasOptionsMenu(true);
        ((FileManagerApp) getActivity().getApplication()).addListener(this);
        LocalStorageManager.getInstance().refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading is not held back until permission is granted. The request result arrives later
        // in onRequestPermissionsResult under code 11.
        checkStoragePermission();
        loadLocations(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_desktop, menu);
    }

    /**
     * The column width and adapter mode set here are the same on every call. It runs again from
     * onResume() and on storage status broadcasts.
     */
    final void configureGrid() {
        AppPreferences.getNavigationType();
        this.gridView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.large_icon_grid_column_width));
        this.adapter.setMode(2);
    }

    void setProgressVisible(boolean visible) {
        // Both changes are posted to the views' message queues, so this can be called from any
        // callback and the changes take effect on the UI thread after the current work finishes.
        this.progressBar.post(new ProgressVisibilityRunnable(this, visible));
        // The spinner is stopped only when progress is being hidden and a swipe refresh is
        // showing; showing progress leaves the spinner alone.
        if ((!visible) && (this.swipeRefresh.isRefreshing())) {
            this.swipeRefresh.post(new StopRefreshRunnable(this));
        }
    }

    private void checkStoragePermission() {
        if (!PermissionUtils.hasStoragePermissions(getActivity())) {
            PermissionUtils.requestStoragePermissions(this, 11);
        }
    }

    private void showPermissionSnackbar(boolean permanentlyDenied) {
        // The snackbar is kept in a field so that onHiddenChanged can dismiss it. The flag passed
        // on tells the action listener whether the user blocked further permission prompts.
        this.permissionSnackbar = PermissionUtils.makeSettingsSnackbar(getActivity().findViewById(android.R.id.content), R.string.request_storage_permissions, new ActionClickListener(this, permanentlyDenied));
    }

    /**
     * When the main storage root path is empty this does nothing. When the root is readable and
     * writable it reloads the tiles; otherwise the process is restarted.
     */
    private void ensureStorageAccessible() {
        String rootPath = LocationType.MAINSTORAGE.getRootPath();
        if (!TextUtils.isEmpty(rootPath)) {
            File rootDir = new File(rootPath);
            if ((rootDir.canRead()) && (rootDir.canWrite())) {
                loadLocations(true);
                return;
            }
            // Schedule a relaunch of the activity in one second, then exit the process
            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, getActivity().getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000L, pendingIntent);
            System.exit(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String result;
        // The stored result codes are 1 for granted, 2 for denied while a rationale can still be
        // shown, and 3 for blocked. result stays null only when the blocked state was already
        // stored, so a repeated block sends no analytics event but still shows the snackbar.
        switch (requestCode) {
            case 11:
                result = null;
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    AppPreferences.setStoragePermissionResult(getContext(), 1);
                    result = "granted";
                    ensureStorageAccessible();
                } else if (PermissionUtils.shouldShowStorageRationale(this)) {
                    AppPreferences.setStoragePermissionResult(getContext(), 2);
                    result = "denied";
                    showPermissionSnackbar(false);
                } else {
                    if (AppPreferences.getStoragePermissionResult(getContext()) != 3) {
                        AppPreferences.setStoragePermissionResult(getContext(), 3);
                        result = "blocked";
                    }
                    showPermissionSnackbar(true);
                }
                if (result != null) {
                    AnalyticsTracker.getInstance().event("permission", "storage_permission").withParam("result", result).withLongParam("count", this.storageRequestCount++).send();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 33 does not return the permission result itself, so the permission state is
        // checked again here directly.
        if (requestCode == 33) {
            String result;
            if (PermissionUtils.hasStoragePermissions(this.getActivity())) {
                this.ensureStorageAccessible();
                result = "details_granted";
            } else {
                this.showPermissionSnackbar(true);
                result = "details_denied";
            }
            AnalyticsTracker.getInstance().event("permission", "storage_permission_app_details").withParam("result", result).send();
        }
    }

    public void refresh() {
        // Clearing the flag lets the full-storage warning appear again after the reload.
        this.storageFullShown = false;
        this.locations.populate();
        this.adapter.notifyDataSetChanged();
        List<LocationType> mediaTypes = LocationType.getMediaTypes();
        // Drops the cached root list of every media type and of new files under key 0, so the next
        // loaders cannot reuse lists from before the refresh.
        for (LocationType mediaType : mediaTypes) {
            FileListCache.getInstance().invalidateKey(mediaType, 0, mediaType.getRootPath());
        }
        FileListCache.getInstance().invalidateKey(LocationType.NEW_FILES, 0, LocationType.NEW_FILES.getRootPath());
        loadLocations(true);
    }

    /**
     * Returns without starting anything while isAdded() is false.
     */
    private void loadLocations(boolean showProgress) {
        if (!isAdded()) {
            return;
        }
        // Both flags are reset before any loader starts, so counts left over from an earlier round
        // cannot delay hiding the progress bar.
        this.loaderCount = 0;
        this.loading = false;
        setProgressVisible(showProgress);
        // The loader id is the registry index that onCreateLoader maps back with locationAt.
        // Disabled entries start no loader, so they never change loaderCount.
        for (int i = 0; i < this.locations.size(); i++) {
            Loader existing = getLoaderManager().getLoader(i);
            if (this.locations.isEnabled(i)) {
                if (existing == null) {
                    getLoaderManager().initLoader(i, null, this);
                } else {
                    // Restarting discards the old loader's pending result and builds a new one
                    // through onCreateLoader, so loaderCount goes up once for each enabled entry.
                    getLoaderManager().restartLoader(i, null, this);
                }
            }
        }
        // A FileListLoader that is still running is left alone, so overlapping calls never run two
        // at once.
        if ((this.loader == null) || (this.loader.getStatus() == PriorityAsyncTask.Status.FINISHED)) {
            this.loading = true;
            this.loader = FileListLoader.load(getActivity(), new FolderSizeListener(this));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again it re-checks storage and reloads without the progress
        // bar.
        if (!hidden) {
            LocalStorageManager.getInstance().refresh();
            loadLocations(false);
            checkStoragePermission();
            return;
        }
        // When hidden, both snackbars are dismissed and their fields cleared, so no warning stays
        // above another screen.
        if (this.storageFullSnackbar != null) {
            this.storageFullSnackbar.dismiss();
            this.storageFullSnackbar = null;
        }
        if (this.permissionSnackbar != null) {
            this.permissionSnackbar.dismiss();
            this.permissionSnackbar = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.storageReceiver != null) {
            getActivity().unregisterReceiver(this.storageReceiver);
        }
        if (this.usbPermissionReceiver != null) {
            getContext().unregisterReceiver(this.usbPermissionReceiver);
            this.usbPermissionReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        configureGrid();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pairs with the addListener call in onViewCreated(View, Bundle).
     */
    @Override
    public void onDestroy() {
        ((FileManagerApp) getActivity().getApplication()).removeListener(this);
        super.onDestroy();
    }

    /**
     * From here to openLocationSettings the PathChangeListener-style hooks are fixed. This screen
     * has no current path and no action mode, and it reports itself as HOME with key 0.
     */
    @Override
    public void onPathSelected(String path) {
    }

    @Override
    public String getCurrentPath() {
        return null;
    }

    @Override
    public boolean isActionModeActive() {
        return false;
    }

    @Override
    public LocationType getLocationType() {
        return LocationType.HOME;
    }

    @Override
    public int getLocationKey() {
        return 0;
    }

    @Override
    public void finishActionMode() {
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public void openLocationSettings() {
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        // Called for both initLoader and restartLoader, so this counter follows the number of
        // loaders started in the round.
        this.loaderCount += 1;
        return new StorageInfoLoader(getActivity(), this.locations, this.locations.locationAt(id));
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        // Progress hides only after every started loader has delivered and no FileListLoader was
        // started in this round. For example, with 3 enabled tiles, the count goes 3, 2, 1, 0 and
        // only the third delivery hides it.
        this.loaderCount -= 1;
        if ((this.loaderCount <= 0) && (!this.loading)) {
            setProgressVisible(false);
        }
        StorageInfoLoader storageInfoLoader = (StorageInfoLoader) loader;
        this.locations.updateEntry(storageInfoLoader.getLocation(), storageInfoLoader.getCount(), storageInfoLoader.getSizeText(), storageInfoLoader.getShortSizeText());
        this.adapter.notifyDataSetChanged();
        // Finishing the app tile also starts a parallel icon load, but only when ApkIconReader
        // reports that it needs a refresh.
        if ((storageInfoLoader.getLocation() == LocationType.APP) && (ApkIconReader.getInstance(getActivity()).needsRefresh())) {
            new ApkIconReader.LoadTask(getActivity()).executeParallel();
        }
        // Only main storage and SD card can raise the full-storage warning, and only while isAdded() is
        // true and isHidden() is false.
        if (((storageInfoLoader.getLocation() == LocationType.MAINSTORAGE) || (storageInfoLoader.getLocation() == LocationType.SDCARD)) && (storageInfoLoader.isOverThreshold()) && (isAdded()) && (!isHidden())) {
            showStorageFullSnackbar(storageInfoLoader.getLocation());
        }
    }

    private void showStorageFullSnackbar(LocationType locationType) {
        // The SD card warning is skipped after the main storage warning in the same round. The
        // main storage warning itself is not limited by the flag.
        if ((locationType == LocationType.SDCARD) && (this.storageFullShown)) {
            return;
        }
        if (locationType == LocationType.MAINSTORAGE) {
            this.storageFullShown = true;
        }
        String title = getString(locationType.getTitleResId());
        // LENGTH_INDEFINITE keeps the warning on screen until its action is used or
        // onHiddenChanged dismisses it.
        this.storageFullSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.storage_is_full, title), Snackbar.LENGTH_INDEFINITE);
        this.storageFullSnackbar.setActionTextColor(Color.RED);
        // The action passes the full location to LocationClickListener.
        this.storageFullSnackbar.setAction(getString(R.string.analyze), new LocationClickListener(this, locationType));
        this.storageFullSnackbar.show();
    }

    @Override
    public void onPathChanged(String path) {
        // Only the app count is updated here; the size texts are passed as null. Nothing happens
        // when getActivity() is null.
        if (getActivity() != null) {
            boolean bool = LocationSettings.isShowHidden(getActivity(), LocationType.APP, 0, false);
            // Uses the app tile's show-hidden setting at key 0, the same setting that
            // loadStorageInfo reads.
            this.locations.updateEntry(LocationType.APP, ApkIconReader.getInstance(getActivity()).getCount(bool), null, null);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isPasteAllowed() {
        return false;
    }

    @Override
    public void pasteFiles() {
    }

    /**
     * Computes the count and size texts for one location on a background thread. loadStorageInfo
     * stores them in fields, and onLoadFinished reads those fields through the getters after
     * delivery.
     */
    public static class StorageInfoLoader extends AsyncTaskLoader {
        private LocationRegistry registry;
        private LocationType location;
        private String sizeText;
        private String shortSizeText;
        private int count;
        private boolean overThreshold;

        @Override
        public Object loadInBackground() {
            return loadStorageInfo();
        }

        public StorageInfoLoader(Context context, LocationRegistry registry, LocationType location) {
            super(context);
            this.registry = registry;
            this.location = location;
        }

        public int getCount() {
            return this.count;
        }

        public String getSizeText() {
            return this.sizeText;
        }

        public String getShortSizeText() {
            return this.shortSizeText;
        }

        public LocationType getLocation() {
            return this.location;
        }

        public boolean isOverThreshold() {
            return this.overThreshold;
        }

        @Override
        protected void onStartLoading() {
            // Every start forces a fresh load, so a restarted or re-shown loader never keeps a
            // result from an earlier run.
            forceLoad();
        }

        public Void loadStorageInfo() {
            // With no context, the fields keep whatever they held before this run.
            if (getContext() == null) {
                return null;
            }
            // count and both texts are cleared at the start of each run, so a location that fits
            // no branch ends up with count 0 and null texts.
            this.count = 0;
            this.sizeText = null;
            this.shortSizeText = null;
            boolean showHidden = LocationSettings.isShowHidden(getContext(), LocationType.APP, 0, false);
            Context appContext = getContext().getApplicationContext();
            // Without a bookmark, only a log message is written and the tile keeps zero and null
            // values.
            Bookmark bk = this.registry.getBookmark(this.location);
            if (bk == null) {
                AnalyticsTracker.getInstance().logMessage("DESKFRAG LOAD : BOOKMARK NULL");
                return null;
            }
            String path = bk.getPath();
            long size = 0L;
            long availableSize;
            FileSource fileSource = null;
            // Storage types are checked before media types. A media type that is not a storage
            // type falls into an empty branch, so it gets no count and no texts.
            if (LocationType.isStorage(this.location)) {
                if ((this.location == LocationType.MAINSTORAGE) && (!StorageUtils.isExternalMounted())) {
                    String notAvailable = getContext().getString(R.string.storage_not_available);
                    this.sizeText = notAvailable;
                    this.shortSizeText = notAvailable;
                } else if ((this.location == LocationType.SDCARD) && (!LocalStorageManager.getInstance().isSecondaryAvailable())) {
                    String notAvailable = getContext().getString(R.string.storage_not_available);
                    this.sizeText = notAvailable;
                    this.shortSizeText = notAvailable;
                } else if ((this.location == LocationType.USBMOUNT) && (!LocalStorageManager.getInstance().isUsbMountAvailable())) {
                    // An unavailable USB mount gets empty texts instead of the not-available
                    // message.
                    this.shortSizeText = "";
                    this.sizeText = "";
                } else if ((this.location == LocationType.MAINSTORAGE) || (this.location == LocationType.SDCARD) || (this.location == LocationType.USBMOUNT)) {
                    // An SD card or USB mount with an empty bookmark path takes the type's root
                    // path, and the bookmark is updated so later reads see that path.
                    if ((TextUtils.isEmpty(path)) && ((this.location == LocationType.SDCARD) || (this.location == LocationType.USBMOUNT)) && (!TextUtils.isEmpty(this.location.getRootPath()))) {
                        bk.setPath(this.location.getRootPath());
                        path = this.location.getRootPath();
                    }
                    long totalSpace;
                    long usableSpace;
                    if (!TextUtils.isEmpty(path)) {
                        File storageDir = new File(path);
                        totalSpace = storageDir.getTotalSpace();
                        usableSpace = storageDir.getUsableSpace();
                    } else {
                        AnalyticsTracker.getInstance().logMessage("DF:" + this.location.getName() + " " + this.location.getRootPath() + " (" + StorageUtils.getStorageType() + ")");
                        totalSpace = 0L;
                        usableSpace = 0L;
                    }
                    // When totalSpace is 0, no texts are set. For example, total 64 GB and usable
                    // 16 GB give used 48 GB and the text "48 GB / 64 GB".
                    long usedSpace = totalSpace - usableSpace;
                    if (totalSpace != 0L) {
                        this.sizeText = String.format("%s / %s", Formatter.formatFileSize(appContext, usedSpace), Formatter.formatFileSize(appContext, totalSpace));
                        this.shortSizeText = String.format("%s / %s", Formatter.formatShortFileSize(appContext, usedSpace), Formatter.formatShortFileSize(appContext, totalSpace));
                    }
                    // In the example above the usage is 75 percent. With total 0 the division
                    // gives NaN, and NaN > threshold is false, so an empty reading never sets the
                    // flag.
                    if (((this.location == LocationType.MAINSTORAGE) || (this.location == LocationType.SDCARD)) && ((float) usedSpace / (float) totalSpace * 100.0F > StorageAnalyzer.getInstance().getThresholdPercent())) {
                        this.overThreshold = true;
                    }
                } else {
                    // Other storage types go on to the file-source listing below, which uses the
                    // bookmark path.
                    fileSource = FileInfoLoaderFactory.create(this.location, 0);
                    fileSource.open();
                }
            } else if (LocationType.isMedia(this.location)) {
            } else if (this.location == LocationType.APP) {
                // Count and size both follow the app tile's show-hidden setting.
                this.count = ApkIconReader.getInstance(appContext).getCount(showHidden);
                availableSize = ApkIconReader.getInstance(appContext).getSize(showHidden);
                this.sizeText = Formatter.formatFileSize(appContext, availableSize);
                this.shortSizeText = Formatter.formatShortFileSize(appContext, availableSize);
            } else if (this.location == LocationType.CLOUD) {
                // Cloud and remote tiles get only a bookmark count; their texts stay null.
                this.count = CloudListFragment.loadAllBookmarks(appContext).size();
            } else if (this.location == LocationType.REMOTE) {
                this.count = RemoteBookmarkFragment.getAllBookmarks(appContext).size();
            } else if (this.location == LocationType.NEW_FILES) {
                fileSource = FileInfoLoaderFactory.create(this.location, 0);
                fileSource.open();
            } else if (this.location == LocationType.USBSTORAGE) {
                this.count = 0;
                // Here size holds the free space and availableSize holds the total. For example,
                // total 16 GB and free 4 GB give "12 GB / 16 GB". A free-space reading of 0 leaves
                // the texts null.
                size = UsbStorageManager.getInstance().getFreeSpace();
                availableSize = UsbStorageManager.getInstance().getTotalSpace();
                // Texts are set only when the free-space reading is non-zero; they show used / total.
                if (size != 0L) {
                    this.sizeText = String.format("%s / %s", Formatter.formatFileSize(appContext, availableSize - size), Formatter.formatFileSize(appContext, availableSize));
                    this.shortSizeText = String.format("%s / %s", Formatter.formatShortFileSize(appContext, availableSize - size), Formatter.formatShortFileSize(appContext, availableSize));
                }
            }
            // A source opened without a path to read is closed at once.
            if ((fileSource != null) && (path == null)) {
                fileSource.close();
            }
            // The finally block below closes the source on every early return inside the try as
            // well.
            if ((fileSource != null) && (path != null)) {
                try {
                    FileItem folder = fileSource.getFile(path);
                    if (!folder.exists()) {
                        return null;
                    }
                    if (!folder.canRead()) {
                        AnalyticsTracker.getInstance().logException(new AccessDeniedException(), this.location.getName());
                        return null;
                    }
                    File file;
                    FilenameFilter filter;
                    // A cached child list is preferred. On a cache miss only non-media locations
                    // list the folder through the file source, while a media location returns with
                    // count 0 and null texts.
                    List<FileItem> children = FileListCache.getInstance().getList(folder);
                    try {
                        if (children == null) {
                            if (LocationType.isMedia(this.location)) {
                                return null;
                            }
                            children = fileSource.listFiles(folder);
                        }
                        // For category folders, the folder's MIME filter limits which entries are
                        // counted and summed at every level.
                        if ((folder instanceof CategoryFileItem)) {
                            filter = ((CategoryFileItem) folder).resolveMimeType();
                        } else {
                            filter = null;
                        }
                        if (children != null) {
                            // The loop runs over a copy, so changes to the cached list during the
                            // walk do not affect it. Every child must be a FileInfo, or the cast
                            // throws.
                            for (FileItem entry : new ArrayList<>(children)) {
                                file = ((FileInfo) entry).getFile();
                                if (file.exists()) {
                                    this.count += countFiles(file, filter);
                                    size += sizeOf(file, filter);
                                }
                            }
                        }
                        // The texts are set even when the total is 0. A FileException before this
                        // line leaves them null.
                        this.sizeText = Formatter.formatFileSize(appContext, size);
                        this.shortSizeText = Formatter.formatShortFileSize(appContext, size);
                    } catch (FileException e) {
                        e.printStackTrace();
                    }
                } finally {
                    fileSource.close();
                }
            }
            return null;
        }

        /**
         * For a plain file this returns 1, without applying the filter or the dot rule. For a
         * folder it walks the tree iteratively with a stack and counts only non-directory entries
         * whose names do not start with a dot. For example, a folder holding a.txt, .hidden and
         * sub/b.txt gives 2. Entries whose listFiles returns null are skipped.
         */
        private int countFiles(File file, FilenameFilter filter) {
            if (!file.isDirectory()) {
                return 1;
            }
            int i = 0;
            Stack<File> stack = new Stack<>();
            stack.push(file);
            while (stack.size() > 0) {
                file = stack.pop();
                File[] children = file.listFiles(filter);
                if (children != null) {
                    for (File child : children) {
                        if (!child.getName().startsWith(".")) {
                            if (child.isDirectory()) {
                                stack.push(child);
                            } else {
                                i++;
                            }
                        }
                    }
                }
            }
            return i;
        }

        /**
         * Follows the same walk as countFiles, including the filter and the dot rule, and sums
         * file lengths in bytes. A plain file returns its own length.
         */
        private long sizeOf(File file, FilenameFilter filter) {
            if (!file.isDirectory()) {
                return file.length();
            }
            long l = 0L;
            Stack<File> stack = new Stack<>();
            stack.push(file);
            while (stack.size() > 0) {
                file = stack.pop();
                File[] children = file.listFiles(filter);
                if (children != null) {
                    for (File child : children) {
                        if (!child.getName().startsWith(".")) {
                            if (child.isDirectory()) {
                                stack.push(child);
                            } else {
                                l += child.length();
                            }
                        }
                    }
                }
            }
            return l;
        }
    }
}
