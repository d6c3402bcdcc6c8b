package com.cyvelia.explorerfile.filemanager.fragment;

import com.cyvelia.explorerfile.filemanager.activity.BaseActivity;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;
import com.cyvelia.explorerfile.filemanager.widget.PathBar;

/**
 * Forwards path bar taps to the browser, always ending any action mode first so a selection does
 * not outlive the navigation.
 */
class PathBarListener implements PathBar.PathListener  {
    final AbstractFileListFragment browser;

    PathBarListener(AbstractFileListFragment browser ) {
        super();
        this.browser = browser;
    }

    @Override
    public void onPathClicked(String path)  {
        if( this.browser.isActionModeActive() ) {
            this.browser.finishActionMode();
        }

        this.browser.onPathSelected(path);
    }


    @Override
    public void onPathLongClicked(String path)  {
        if( this.browser.isActionModeActive() ) {
            this.browser.finishActionMode();
        }

        // With navigation type 5 a long-clicked path opens in a tab; any other type navigates in
        // place.
        if( AppPreferences.getNavigationType() == 5 ) {
            ((BaseActivity) this.browser.getHostActivity()).openPathInTab(path);
        }
        else {
            this.browser.navigateTo(path);
        }
    }
}
