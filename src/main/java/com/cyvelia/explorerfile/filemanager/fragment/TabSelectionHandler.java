package com.cyvelia.explorerfile.filemanager.fragment;

import android.support.design.widget.TabLayout;

/**
 * Acts on the selected tab's tag; tags other than the three apps tags are ignored.
 */
class TabSelectionHandler implements TabLayout.a_2 {
    final AppTabsFragment fragment;

    TabSelectionHandler(AppTabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(TabLayout.d tab) {
        switch ((String) tab.a()) {
            case "APPS_ALL":
            case "APPS_DOWNLOADED":
                fragment.pager.a(tab.d(), true);
                fragment.finishActionMode();
                fragment.collapseSearch();
                fragment.invalidate(false);
                // loadedFlags is keyed by tab tag, and its value picks the empty view for that
                // tab.
                fragment.loadEmptyView(fragment.loadedFlags.get(tab.a()));
                break;
            case "APPS_BACKED_UP":
                // The backed-up tab starts a BackupLoadTask before switching page and skips the
                // empty-view update.
                fragment.toggleRestore("APPS_BACKED_UP", true);
                fragment.new BackupLoadTask(fragment).execute(new Void[0]);
                fragment.pager.a(tab.d(), true);
                fragment.finishActionMode();
                fragment.collapseSearch();
                fragment.invalidate(false);
                break;
        }
    }


    @Override
    public void b(TabLayout.d tab) {

    }

    @Override
    public void c(TabLayout.d tab) {

    }
}
