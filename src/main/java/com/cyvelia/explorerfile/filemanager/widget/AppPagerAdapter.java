/*
 * Backs a view pager with three fixed app pages: downloaded, all and backed up. Each page is an
 * AppListView created once, up front. Keys, titles and pages live in three parallel lists, so one
 * index selects the same tab in all of them. A TabLayout tab carrying the same key is added in the
 * same order. Pages are looked up by key when new app data arrives.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.apps.AppEntry;
import com.cyvelia.explorerfile.filemanager.i.SelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AppPagerAdapter extends PagerAdapter {
    private final Context context;
    private final TabLayout tabLayout;
    private final SelectionListener listener;

    /**
     * Index i of titleKeys, titles and pages always describes the same tab, because addTab appends
     * to all three together.
     */
    private final ArrayList<String> titleKeys;
    private final ArrayList<String> titles;
    private final ArrayList<AppListView> pages;

    public AppPagerAdapter(Activity context, TabLayout tabLayout, SelectionListener listener) {
        this.context = context;
        this.tabLayout = tabLayout;
        this.listener = listener;

        titleKeys = new ArrayList<>();
        titles = new ArrayList<>();
        pages = new ArrayList<>();

        // The order of these calls sets the tab order and the index each key resolves to.
        addTab("APPS_DOWNLOADED", context.getString(R.string.apps_downloaded));
        addTab("APPS_ALL", context.getString(R.string.apps_all));
        addTab("APPS_BACKED_UP", context.getString(R.string.apps_backed_up));
    }

    public String getKey(int index) {
        return titleKeys.get(index);
    }

    public AppListView getPage(int index) {
        return pages.get(index);
    }

    public int indexOfKey(String key) {
        // Returns -1 for a key that was never added.
        return titleKeys.indexOf(key);
    }

    void addTab(String tabKey, String tabTitle) {
        titleKeys.add(tabKey);
        titles.add(tabTitle);
        // Each page is built once and kept for the adapter's lifetime, so its data and selection
        // survive being scrolled off screen.
        pages.add(new AppListView(context, listener));

        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(tabTitle);
        // The tab's tag holds the key, so a selected tab can be mapped back to its page through
        // indexOfKey.
        tab.setTag(tabKey);
        tabLayout.addTab(tab);

        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return titleKeys.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The stored page itself is added to the container and returned as the item object, rather
        // than a new view.
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The item object is the page view, so identity comparison is enough.
        return view == ((View)o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The view is only detached; it stays in pages and is re-added on the next
        // instantiateItem.
        container.removeView((View)view);
    }

    public void updateAppInfos(String key, List<AppEntry> apps) {
        // The key must be one of the added keys; an unknown key gives -1, and the get call then
        // throws.
        int pageIndex = titleKeys.indexOf(key);
        AppListView page = pages.get(pageIndex);

        page.setAppInfos(apps);
    }
}
