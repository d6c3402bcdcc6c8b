/*
 * Connects the path bar to the fragment. Both callbacks first end any active multi-select mode. A
 * plain path then goes to onPathSelected, while home navigates in place or opens a tab, depending
 * on the navigation preference.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import com.cyvelia.explorerfile.filemanager.activity.BaseActivity;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;
import com.cyvelia.explorerfile.filemanager.widget.PathBar;

class PathBarListener implements PathBar.PathListener  {
    final AbstractFileListFragment browser;

    PathBarListener(AbstractFileListFragment browser ) {
        super();
        this.browser = browser;
    }

    @Override
    public void navigateTo(String path)  {
        // A selection belongs to the folder being left, so the action mode is finished before the
        // path changes.
        if( this.browser.isActionModeActive() ) {
            this.browser.finishActionMode();
        }

        this.browser.onPathSelected(path);
    }


    @Override
    public void navigateHome(String path)  {
        // Same guard as in navigateTo, applied before the home request is handled.
        if( this.browser.isActionModeActive() ) {
            this.browser.finishActionMode();
        }

        // With navigation type 5 the home request opens in a tab; any other type goes through the
        // browser's navigateTo.
        if( AppPreferences.getNavigationType() == 5 ) {
            ((BaseActivity) this.browser.getActivity()).openPathInTab(path);
        }
        else {
            this.browser.navigateTo(path);
        }
    }
}
