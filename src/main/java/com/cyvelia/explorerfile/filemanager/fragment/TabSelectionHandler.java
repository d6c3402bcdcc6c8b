package com.cyvelia.explorerfile.filemanager.fragment;

import android.support.design.widget.TabLayout;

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
        switch ((String) tab.getTag()) {
            case "APPS_ALL":
            case "APPS_DOWNLOADED":
                fragment.pager.setCurrentItem(tab.getPosition(), true);
                fragment.finishActionMode();
                fragment.collapseSearch();
                fragment.invalidate(false);
                // loadedFlags is keyed by tab tag, and its value picks the empty view for that
                // tab.
                fragment.loadEmptyView(fragment.loadedFlags.get(tab.getTag()));
                break;
            case "APPS_BACKED_UP":
                // The backed-up tab starts a BackupLoadTask before switching page and skips the
                // empty-view update.
                fragment.toggleRestore("APPS_BACKED_UP", true);
                fragment.new BackupLoadTask(fragment).execute(new Void[0]);
                fragment.pager.setCurrentItem(tab.getPosition(), true);
                fragment.finishActionMode();
                fragment.collapseSearch();
                fragment.invalidate(false);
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
