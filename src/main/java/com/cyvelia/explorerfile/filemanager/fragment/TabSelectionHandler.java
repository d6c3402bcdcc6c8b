package com.cyvelia.explorerfile.filemanager.fragment;

import android.support.design.widget.TabLayout;

import com.cyvelia.explorerfile.filemanager.widget.AppPagerAdapter;

/**
 * Acts on the selected tab's tag; tags other than the three apps tags are ignored.
 */
class TabSelectionHandler implements TabLayout.OnTabSelectedListener {
    final AppTabsFragment fragment;

    TabSelectionHandler(AppTabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The TabLayout inside the pager rebuilds its tabs without tags: the key comes from the pager.
        tab.setTag(((AppPagerAdapter) fragment.pager.getAdapter()).getKey(tab.getPosition()));
        switch ((String) tab.getTag()) {
            case "APPS_ALL":
            case "APPS_DOWNLOADED":
                fragment.pager.setCurrentItem(tab.getPosition(), true);
                fragment.finishActionMode();
                fragment.collapseSearch();
                fragment.setBottomMenuVisible(false);
                // loadedFlags is keyed by tab tag, and its value sets the refresh indicator for
                // that tab.
                fragment.postBottomMenuUpdate(fragment.loadedFlags.get(tab.getTag()));
                break;
            case "APPS_BACKED_UP":
                // The backed-up tab starts a BackedUpAppsTask before switching page and skips the
                // refresh-indicator update.
                fragment.setAppLoaded("APPS_BACKED_UP", true);
                fragment.new BackedUpAppsTask(fragment).execute();
                fragment.pager.setCurrentItem(tab.getPosition(), true);
                fragment.finishActionMode();
                fragment.collapseSearch();
                fragment.setBottomMenuVisible(false);
                break;
        }
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
