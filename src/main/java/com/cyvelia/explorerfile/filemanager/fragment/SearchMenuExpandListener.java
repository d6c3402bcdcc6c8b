/*
 * Responds to the search action view of AppTabsFragment opening and closing. Expanding logs an
 * event and focuses the search field; collapsing clears the field's text and focus.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;

class SearchMenuExpandListener
    implements MenuItemCompat.OnActionExpandListener
{

    SearchMenuExpandListener(AppTabsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item)
    {
        AnalyticsTracker.getInstance().event("menu_actionbar", "search").withParam("loc", fragment.getLocationType().getName()).send();
        fragment.searchEdit.requestFocus();
        // Returning true lets the item expand; returning false would keep it collapsed.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item)
    {
        fragment.searchEdit.clearComposingText();
        fragment.searchEdit.setText("");
        fragment.searchEdit.clearFocus();
        // Returning true lets the item collapse.
        return true;
    }

    final AppTabsFragment fragment;
}
