/*
 * Handles the footer "add remote" button: it records an analytics event tagged with the fragment's
 * location type, then asks the host MainActivity to open the add-remote dialog, as the action bar
 * item does.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;

class AddRemoteClickListener implements View.OnClickListener {
    final RemoteBookmarkFragment fragment;

    AddRemoteClickListener(RemoteBookmarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker
                .getInstance()
                .event("menu_etc", "add_remote")
                .withParam("loc", fragment.getLocationType().getName())
                .send();
        ((MainActivity) fragment.getActivity()).showAddRemoteDialog();
    }
}
