/*
 * Forwards a click on any bottom-bar button to the fragment's handleBottomMenuAction, keyed only
 * by the clicked view's id, so one instance can serve several buttons.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;

class BottomButtonClickListener implements View.OnClickListener {

    final AbstractFileListFragment browser;

    BottomButtonClickListener(AbstractFileListFragment browser) {
        super();
        this.browser = browser;
    }

    @Override
    public void onClick(View view) {
        this.browser.handleBottomMenuAction(view.getId());
    }
}
