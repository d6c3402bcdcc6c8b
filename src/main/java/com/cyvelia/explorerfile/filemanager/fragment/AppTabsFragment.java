/*
 * Shows installed apps in a tabbed pager with a search field and a bottom menu for backup,
 * uninstall and properties on the selected entries. onResume and path-change notifications call
 * reloadApps, which cancels any running LoadAppsTask and starts a new one. That task reads the
 * "APPS_DOWNLOADED" and "APPS_ALL" lists in the background, sorts them by the saved sort setting
 * and hands them to the pager adapter on the UI thread. loadedFlags tracks per-tab loading, and
 * only the visible tab's changes reach the refresh indicator. Actions start system activities
 * (launch, app details, uninstall) and send analytics events.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.FileManagerApp;
import com.cyvelia.explorerfile.filemanager.LocationSettings;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.LocationSettingsActivity;
import com.cyvelia.explorerfile.filemanager.apps.ApkIconReader;
import com.cyvelia.explorerfile.filemanager.apps.AppEntry;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.i.PathChangeListener;
import com.cyvelia.explorerfile.filemanager.i.SelectionListener;
import com.cyvelia.explorerfile.filemanager.category.FileUtils;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.task.ClipboardManager;
import com.cyvelia.explorerfile.filemanager.widget.AppListView;
import com.cyvelia.explorerfile.filemanager.widget.AppPagerAdapter;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AppTabsFragment extends BasePasteFragment implements
        ViewPager.OnPageChangeListener, SelectionListener,
        PathChangeListener {
    ViewPager pager;
    private AppPagerAdapter pagerAdapter;

    LinearLayout backupButton;
    LinearLayout uninstallButton;
    LinearLayout propertiesButton;

    EditText searchEdit;
    private MenuItem searchItem;
    private TabLayout tabs;
    private LinearLayout bottomMenu;

    SwipeRefreshLayout swipeRefresh;
    private LoadAppsTask loadTask;
    /**
     * Bound to the looper of the thread that constructs the fragment; postBottomMenuUpdate posts
     * through it so calls made from LoadAppsTask's background thread run their UI work there.
     */
    private Handler handler = new Handler();
    private Context appContext;
    boolean loaded = false;
    /**
     * Maps a page key to whether that page is still loading: true is set before a load that has no
     * cache, and false once its list has been read.
     */
    HashMap<String, Boolean> loadedFlags = new HashMap<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so BackupAppsTask can still show its toast after the fragment is detached and
        // getActivity() returns null.
        this.appContext = activity.getApplicationContext();

        loadedFlags.put("APPS_DOWNLOADED", false);
        loadedFlags.put("APPS_ALL", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_tabs, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.app_list_swipe_refresh_layout);
        // Pull-to-refresh is disabled, and an attach-state listener is added only when the layout
        // has no window token yet, that is, when it is not attached to a window.
        swipeRefresh.setEnabled(false);
        if (swipeRefresh.getWindowToken() == null) {
            swipeRefresh.addOnAttachStateChangeListener(new PullRefreshAttachListener(this));
        }

        // 视图页
        pager = (ViewPager) view.findViewById(R.id.app_tabs_vp_pager);
        tabs = (TabLayout) view.findViewById(R.id.tab_layout);
        pager.addOnPageChangeListener(this);

        // Tab clicks go to TabSelectionHandler and pager swipes update the selected tab through
        // TabLayoutOnPageChangeListener, so the tabs and the pager stay in step both ways.
        pagerAdapter = new AppPagerAdapter(getActivity(), tabs, this);
        pager.setAdapter(pagerAdapter);
        tabs.setOnTabSelectedListener(new TabSelectionHandler(this));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        bottomMenu =
                (LinearLayout) view.findViewById(R.id.bottom_menu_apps_layout);

        // These casts throw ClassCastException unless the tabs and bottom menu carry ViewPager.LayoutParams
        // layout params.
        ViewPager.LayoutParams params = (ViewPager.LayoutParams) tabs.getLayoutParams();
        // A decor child is laid out by ViewPager as a fixed view around the pages instead of being
        // treated as a page.
        params.isDecor = true;
        tabs.setLayoutParams(params);
        ViewPager.LayoutParams decorParams = (ViewPager.LayoutParams) bottomMenu.getLayoutParams();
        decorParams.isDecor = true;
        bottomMenu.setLayoutParams(decorParams);

        backupButton = (LinearLayout) view.findViewById(R.id.bottom_menu_backup);
        uninstallButton = (LinearLayout) view.findViewById(R.id.bottom_menu_uninstall);
        propertiesButton = (LinearLayout) view.findViewById(R.id.bottom_menu_properties);

        // One listener serves all three buttons, so it has to tell them apart by the clicked view.
        BottomMenuClickListener bottomMenuClickListener = new BottomMenuClickListener(this);
        backupButton.setOnClickListener(bottomMenuClickListener);
        uninstallButton.setOnClickListener(bottomMenuClickListener);
        propertiesButton.setOnClickListener(bottomMenuClickListener);

        // The options menu is needed for search, and registering with the application delivers
        // onPathChanged; this registration is undone in onDestroyView.
        setHasOptionsMenu(true);
        ((FileManagerApp) getActivity().getApplication()).addListener(this);
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded every time the fragment resumes, so installs and uninstalls made in
        // other screens show up.
        reloadApps();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_app, menu);

        searchItem = menu.findItem(R.id.menu_search);
        searchEdit =
                (EditText) searchItem.getActionView().findViewById(R.id.edit);

        searchEdit.setOnFocusChangeListener(new AppSearchFocusListener(this));
        searchEdit.setFocusable(true);
        searchItem.setOnMenuItemClickListener(new SearchMenuItemClickListener(this));
        android.support.v4.view.MenuItemCompat.setOnActionExpandListener(searchItem, new SearchMenuExpandListener(this));
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        ((FileManagerApp) getActivity().getApplication()).removeListener(this);
        // Unhooked here because the pager belongs to the view that is being destroyed.
        pager.removeOnPageChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    public Context getAppContext() {
        return appContext;
    }

    final AppListView getCurrentPage() {
        return pagerAdapter.getPage(pager.getCurrentItem());
    }

    final void collapseSearch() {
        // Collapsing happens only when the search view is expanded, and the menu item may not
        // exist yet if the options menu has not been created.
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPathChanged(String path) {
        // A package change triggers a full reload.
        reloadApps();
    }

    @Override
    public void onPathSelected(String path) {

    }

    @Override
    public String getCurrentPath() {
        return null;
    }

    @Override
    public boolean handleBackPress() {
        // A back press first ends any selection mode, then closes an open search; true means the
        // press was consumed.
        if (isActionModeActive()) {
            finishActionMode();
            return true;
        } else if (searchEdit != null && searchEdit.isShown()) {
            // Hide the search
            searchItem.collapseActionView();
            return true;
        }
        return false;
    }

    @Override
    public LocationType getLocationType() {
        return LocationType.APP;
    }

    @Override
    public int getLocationKey() {
        // Key 0 is also the key sortApps uses to read the app sort setting.
        return 0;
    }

    @Override
    public void openLocationSettings() {
        final Intent intent =
                new Intent(getActivity(), LocationSettingsActivity.class);
        // The settings screen receives the APP location type and key 0 so it edits this list's
        // settings.
        intent.putExtra("location", getLocationType());
        intent.putExtra(
                "locationKey", getLocationKey());
        startActivityForResult(intent, 1003);
    }

    @Override
    public boolean isPasteAllowed() {
        // App lists take no pasted files, so pasteFiles does nothing.
        return false;
    }

    @Override
    public void pasteFiles() {

    }

    // 重新加载app
    private void reloadApps() {
        // The previous task is cancelled before the flags are reset and a new task starts, so an
        // older load does not keep running beside the new one.
        if (this.loadTask != null) {
            this.loadTask.cancel();
        }

        loadedFlags.put("APPS_DOWNLOADED", false);
        loadedFlags.put("APPS_ALL", false);
        loadTask = new LoadAppsTask(this);
        this.loadTask.executeParallel();
    }

    void setAppLoaded(String action, boolean loaded) {
        // setAppLoaded is called from background threads; the flag is stored for every key, but
        // the UI is only touched when the key matches the visible page. For example, if "APPS_ALL"
        // is showing and "APPS_DOWNLOADED" finishes, only its flag changes.
        String key = this.pagerAdapter.getKey(this.pager.getCurrentItem());
        loadedFlags.put(action, loaded);

        if (key.equals(action)) {
            postBottomMenuUpdate(loaded);
        }
    }

    void postBottomMenuUpdate(boolean showLoading) {
        this.handler.post(new SetRefreshingRunnable(this, showLoading));
    }

    @Override
    public void openApp(AppEntry info) {

        PackageManager packageManager = getActivity().getPackageManager();
        String resultStr;

        try {
            Intent appOpenIntent = packageManager
                    .getLaunchIntentForPackage(info.getPackageName());
            // A package with no launch intent is treated like an unknown package, so both are
            // reported as "failure", while a missing activity is reported as "failure2".
            if (appOpenIntent != null) {
                startActivity(appOpenIntent);
                resultStr = "success";
            } else {
                throw new PackageManager.NameNotFoundException();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            resultStr = "failure";
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            resultStr = "failure2";
        }

        AnalyticsTracker.getInstance().event("app", "app_open").withParam("result", resultStr).send();
    }

    void showAppInfo(AppEntry info) {
        final Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The details screen expects a package: URI that names the app.
        intent.setData(Uri.fromParts("package", info.getPackageName(), null));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A toast is shown when no activity handles the details action; the analytics event is
            // sent either way.
            Toast.makeText(getActivity(), R.string.no_application, Toast.LENGTH_LONG).show();
        }

        AnalyticsTracker.getInstance().event("app", "app_info").send();
    }

    @Override
    public void showAppProperties(AppEntry info) {
        showAppInfo(info);
    }

    private void setPropertiesEnabled(boolean enabled) {
        if (enabled) {
            setMenuEnabled(bottomMenu, R.id.bottom_menu_properties, true);
        } else {
            setMenuEnabled(bottomMenu, R.id.bottom_menu_properties, false);
        }
    }

    void setBottomMenuVisible(boolean visible) {
        if (visible) {
            bottomMenu.setVisibility(View.VISIBLE);
        } else {
            bottomMenu.setVisibility(View.GONE);
        }
    }

    private boolean containsSystemApp(List<AppEntry> appInfos) {
        // A null or empty list has no system apps; otherwise the first entry that was not
        // installed by the user returns true.
        if(appInfos == null || appInfos.isEmpty()) {
            return false;
        }

        for (AppEntry appInfo : appInfos) {
            if (!appInfo.isUserInstalled()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void prepareMenu(Menu menu) {
        // A pending paste in the clipboard is cancelled before the selection menu is shown, so the
        // two modes do not overlap.
        if (ClipboardManager.getInstance().isReady()) {
            cancelPaste(false);
        }

        inflateActionMenu(menu);
        // One animation instance is shared by all three buttons, so they scale up together.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
        backupButton.setAnimation(animation);
        uninstallButton.setAnimation(animation);
        propertiesButton.setAnimation(animation);
    }

    @Override
    public void animatePasteButtons() {
        // Paste is not offered here, so this only hides the bottom menu.
        setBottomMenuVisible(false);
    }

    @Override
    public void onItemsSelected(List<AppEntry> items) {
        if (items != null) {
            // Properties are enabled only for a single selection; a null list leaves the menu
            // untouched.
            setPropertiesEnabled(items.size() == 1);
            setBottomMenuVisible(true);
        }
    }

    void uninstallApps(List<AppEntry> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        // The whole request is refused with a toast if any selected app is a system app; otherwise
        // each app gets its own DELETE intent and its own system confirmation.
        if (containsSystemApp(items)) {
            Toast.makeText(getActivity(), R.string.include_system_apps, Toast.LENGTH_LONG).show();
        } else {
            AnalyticsTracker.getInstance().event("app", "uninstall").withLongParam("size", items.size()).send();

            for (final AppEntry entry : items) {
                if (entry.isUserInstalled()) {
                    final Intent intent = new Intent("android.intent.action.DELETE", Uri.fromParts("package", entry.getPackageName(), null));
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public boolean isActionModeActive() {
        boolean ret = false;
        // Returns true as soon as any created page is in selection mode; pages that are not yet
        // created (null) are skipped.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            AppListView page = pagerAdapter.getPage(i);
            if (page != null && page.isActionModeActive()) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public void finishActionMode() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            AppListView page = pagerAdapter.getPage(i);
            if (page != null && page.isActionModeActive()) {
                page.finishActionMode();
            }
        }
    }

    /**
     * Filter the applications
     */
    void filterApps(String text) {
        // Only the "APPS_ALL" page is filtered, whichever tab is showing.
        int position = pagerAdapter.indexOfKey("APPS_ALL");

        AppListView page = pagerAdapter.getPage(position);

        if (page != null) {
            page.filter(text.toString());
        }
    }

    private List<AppEntry> sortApps(Context context, List<AppEntry> apps) {
        // The comparator comes from the saved APP sort type; when none is returned, the list keeps
        // the loader's order. Sorting is done in place and the same list is returned.
        Comparator<AppEntry> comparator = AppEntry.comparatorFor(LocationSettings.getSortType(context, LocationType.APP, 0, false));

        if(comparator != null) {
            Collections.sort(apps, comparator);
        }
        return apps;
    }

    /**
     * Runs both list loads off the UI thread and sends each result back through publishProgress,
     * so each tab fills in as soon as its own list is ready.
     */
    private class LoadAppsTask extends PriorityAsyncTask<Void, Object, Void> {
        Context context;
        AppTabsFragment fragment;

        public LoadAppsTask(AppTabsFragment fragment) {
            super(PriorityAsyncTask.Priority.HIGHER);
            this.fragment = fragment;
            this.context = fragment.getActivity();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both tabs are marked as loading before either list is read, so the indicator shows
            // for whichever tab is visible.
            ensureLoaded("APPS_DOWNLOADED");
            ensureLoaded("APPS_ALL");
            loadApps("APPS_DOWNLOADED");
            loadApps("APPS_ALL");
            return null;
        }

        private void ensureLoaded(String pageTag) {
            // Only a tag with no cached data is marked as loading; cached lists load without the
            // indicator.
            boolean refresh = ApkIconReader.getInstance(context).hasCache(pageTag);
            if (!refresh) {
                fragment.setAppLoaded(pageTag, true);
            }

        }

        private List<AppEntry> loadApps(String pageTag) {
            List<AppEntry> apps = ApkIconReader.getInstance(context).loadApps(pageTag);

            if(apps != null && !apps.isEmpty()) {
                sortApps(context, apps);
            }
            // Loading is marked finished even when the list comes back null or empty.
            fragment.setAppLoaded(pageTag, false);

            // The tag goes first and the list second; onProgressUpdate casts the values in that
            // order.
            publishProgress(pageTag, apps);
            return apps;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            String pageTag = (String) values[0];
            List<AppEntry> result = (List<AppEntry>) values[1];

            // An empty or null result does not replace the adapter's current list for that tab.
            if (result != null && !result.isEmpty()) {
                fragment.pagerAdapter.updateAppInfos(pageTag, result);
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Void result) {
            // After a reload, any search text still in the field is applied again, so the filtered
            // view survives the refresh.
            if (searchEdit != null) {
                String queryString = searchEdit.getText().toString().trim();

                if (!TextUtils.isEmpty(queryString)) {
                    filterApps(queryString);
                }
            }
        }
    }

    /**
     * Loads the backed-up apps; the "APPS_BACKED_UP" loading flag is cleared from the background
     * thread and the list is applied on the UI thread only when it is non-empty.
     */
    class BackedUpAppsTask extends PriorityAsyncTask<Void, Object, List<AppEntry>> {

        Context context;
        AppTabsFragment fragment;

        BackedUpAppsTask(AppTabsFragment fragment) {
            super(PriorityAsyncTask.Priority.HIGHER);
            this.fragment = fragment;
            this.context = fragment.getActivity();
        }

        @Override
        protected List<AppEntry> doInBackground(Void... params) {
            List<AppEntry> apps =
                    ApkIconReader.getInstance(context).loadBackedUpApps();

            if(apps != null && !apps.isEmpty()) {
                sortApps(context, apps);
            }
            fragment.setAppLoaded("APPS_BACKED_UP", false);
            return apps;
        }

        @Override
        protected void onPostExecute(List<AppEntry> result) {
            if (result != null && !result.isEmpty()) {
                fragment.pagerAdapter.updateAppInfos("APPS_BACKED_UP", result);
            }
        }

    }

    class BackupAppsTask extends PriorityAsyncTask<Void, Void, Boolean> {
        private List<AppEntry> apps;
        private int backedUpCount;

        public BackupAppsTask(List<AppEntry> apps) {
            super(PriorityAsyncTask.Priority.NORMAL);
            this.apps = apps;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A null or empty selection returns FALSE without creating the backup directory.
            if(apps != null && !apps.isEmpty()) {
                File backupDir = new File(ApkIconReader.BACKUP_DIR);
                if (!backupDir.exists()) {
                    backupDir.mkdirs();
                }

                for (AppEntry app : apps) {
                    String filename = app.getFile().getName();
                    String extension = PathUtils.extension(filename);
                    String backupName = app.getPackageName() + "_" + app.getVersionName();
                    // Slashes are replaced so that a version name cannot add directory levels; for
                    // example, package p, version 1.0/beta and file base.apk give p_1.0_beta.apk.
                    backupName = backupName.replace("/", "_");
                    File backupFile = new File(backupDir.getAbsolutePath(),
                            backupName + "." + extension);
                    // Only successful copies are counted; a failed copy does not stop the
                    // remaining apps.
                    if (FileUtils.copyFile(app.getFile(), backupFile)) {
                        backedUpCount++;
                    }
                }

                // Success means at least one app was copied, so a partial backup still reports
                // TRUE.
                return backedUpCount > 0 ? Boolean.TRUE : Boolean.FALSE;
            } else {
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                AnalyticsTracker.getInstance().event("app", "backup").withLongParam("size", backedUpCount).send();

                // Falls back to the application context when the fragment has been detached.
                Context context = getActivity() != null ? getActivity() : getAppContext();

                // The plural message is used when more than one app was copied, otherwise the
                // single-app message; both name the backup directory.
                Toast.makeText(context,
                        context.getString(
                                backedUpCount > 1 ? R.string.backed_up
                                        : R.string.backed_up_one,
                                ApkIconReader.BACKUP_DIR),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
