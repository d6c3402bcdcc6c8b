/*
 * When the search item is clicked while the pager shows page 0, switches to page 1. Returning
 * false leaves the normal handling of the click in place.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.MenuItem;

class SearchMenuItemClickListener
    implements android.view.MenuItem.OnMenuItemClickListener
{

    SearchMenuItemClickListener(AppTabsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if(fragment.pager.getCurrentItem() == 0)
            fragment.pager.setCurrentItem(1);
        return false;
    }

    final AppTabsFragment fragment;
}
