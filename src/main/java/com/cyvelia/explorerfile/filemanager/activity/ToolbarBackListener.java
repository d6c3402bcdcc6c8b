/*
 * Handles clicks on the toolbar's back control. In two activity modes it lets the current file
 * list fragment step up a level. Otherwise, or when the current fragment is not a file list, it
 * hands the click to the activity's own back handling.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.fragment.AbstractFileListFragment;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;

class ToolbarBackListener implements View.OnClickListener {
    final MainActivity activity;

    ToolbarBackListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // In modes 3 and 5 a file list fragment handles the back navigation itself
        if (activity.mode == 3 || activity.mode == 5) {
            BasePasteFragment currentFragment = activity.getCurrentFragment();
            if (currentFragment instanceof AbstractFileListFragment) {
                ((AbstractFileListFragment) currentFragment).navigateUp("toolbar_back");
                // Returning here keeps handleBack from also running for the same click.
                return;
            }
        }
        activity.handleBack("toolbar_back");
    }
}
