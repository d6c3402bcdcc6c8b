/*
 * Sets the refreshing state of the AppTabsFragment swipe-refresh view. While the view has no
 * window token, the value is stored in the fragment's loaded field instead; once attached,
 * setRefreshing is called only when the state differs.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

class SetRefreshingRunnable
    implements Runnable
{

    SetRefreshingRunnable(AppTabsFragment fragment, boolean refreshing)
    {
        this.fragment = fragment;
        this.refreshing = refreshing;
    }

    @Override
    public void run()
    {
        // Not attached yet: remember the state for later
        if(fragment.swipeRefresh.getWindowToken() == null)
            fragment.loaded = refreshing;
        else
        if(fragment.swipeRefresh.isRefreshing() != refreshing)
            fragment.swipeRefresh.setRefreshing(refreshing);
    }

    final AppTabsFragment fragment;
    final boolean refreshing;
}
