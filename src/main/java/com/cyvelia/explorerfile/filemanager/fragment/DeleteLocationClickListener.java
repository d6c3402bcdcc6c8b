/*
 * Handles the bottom-menu delete button: it logs an analytics event and hands the checked
 * bookmarks to deleteBookmarks, which opens RemoteDeleteDialog, then ends the action mode.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;

class DeleteLocationClickListener implements View.OnClickListener {
    final RemoteBookmarkFragment fragment;

    DeleteLocationClickListener(RemoteBookmarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker
                .getInstance()
                .event("menu_bottom", "delete_location")
                .withParam("loc", fragment.getLocationType().getName())
                .send();
        // The checked rows are read before the mode is finished, because ending a modal action
        // mode clears the list's checks.
        fragment.deleteBookmarks(fragment.getCheckedBookmarks());
        if (fragment.actionMode != null) {
            fragment.actionMode.finish();
        }
    }
}
