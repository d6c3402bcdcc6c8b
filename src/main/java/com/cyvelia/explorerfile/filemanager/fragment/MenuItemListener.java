/*
 * Handles picks from the More popup menu. It dismisses the fragment's moreMenuPopup first, then
 * routes the item id to handleBottomMenuAction and returns its result.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.MenuItem;

class MenuItemListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener {
    final AbstractFileListFragment browser;

    MenuItemListener(AbstractFileListFragment browser) {
        super();
        this.browser = browser;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        this.browser.moreMenuPopup.dismiss();
        return this.browser.handleBottomMenuAction(item.getItemId());
    }
}
