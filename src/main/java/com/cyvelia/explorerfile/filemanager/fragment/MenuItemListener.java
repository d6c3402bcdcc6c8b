package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.MenuItem;

/**
 * Popup menu item clicks go to the same handler as the bottom bar buttons.
 */
class MenuItemListener implements android.support.v7.widget.bu.b_2 {
    final AbstractFileListFragment browser;

    MenuItemListener(AbstractFileListFragment browser) {
        super();
        this.browser = browser;
    }

    @Override
    public boolean a(MenuItem item) {
        this.browser.moreMenuPopup.d();
        return this.browser.handleBottomMenuAction(item.getItemId());
    }
}
