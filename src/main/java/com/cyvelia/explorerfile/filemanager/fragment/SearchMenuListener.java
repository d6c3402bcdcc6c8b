/*
 * Reacts to the search action view opening and closing. Expanding logs a search analytics event
 * with the location name and focuses the search field. Collapsing discards composing and typed
 * text and drops focus. Both return true so the expand or collapse goes ahead.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;

class SearchMenuListener implements MenuItemCompat.OnActionExpandListener {
    final AbstractFileListFragment browser;

    SearchMenuListener(AbstractFileListFragment browser) {
        super();
        this.browser = browser;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        AnalyticsTracker.getInstance().event("menu_actionbar", "search").withParam("loc", this.browser.getLocationType().getName()).send();
        this.browser.searchEditText.requestFocus();
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        this.browser.searchEditText.clearComposingText();
        this.browser.searchEditText.setText("");
        this.browser.searchEditText.clearFocus();
        return true;
    }
}
