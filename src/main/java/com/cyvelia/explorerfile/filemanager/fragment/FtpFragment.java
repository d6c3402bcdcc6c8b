/*
 * Shows the file list of an FTP connection and reacts to connection events from NetworkMonitor.
 * onConnectionStarted() starts the paste-button animation, and onResult() ends it and clears the
 * pending path. onResult() then reloads the list, or shows an error toast and closes the fragment,
 * and reports the outcome to analytics. The root title and the error message both take the
 * connection's display name from FtpProvider.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.os.Bundle;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FtpProvider;
import com.cyvelia.explorerfile.filemanager.j.NetworkMonitor;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

/**
 * File list for one FTP server, which FtpProvider finds by getLocationKey(). It listens to
 * NetworkMonitor from onCreate() until onDetach().
 */
public class FtpFragment extends AbstractFileListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDetach(). Keep the two calls paired so the monitor never holds
        // a torn-down fragment.
        NetworkMonitor.getInstance().addListener(this);
    }

    @Override
    public LocationType getLocationType() {
        return LocationType.FTP;
    }

    @Override
    protected String getRootTitle() {
        return FtpProvider.getInstance(getAppContext()).getConnection(getLocationKey()).getDisplayName();
    }

    @Override
    protected void showSingleFileMenu(FileItem fileItem) {
        super.showSingleFileMenu(fileItem);
        // Compress and extract are removed from the menu the base class has just built, so neither
        // action is offered on this location.
        getMoreMenu().getMenu().removeItem(R.id.menu_compress);
        getMoreMenu().getMenu().removeItem(R.id.menu_extract);
    }

    @Override
    public void onResult(boolean result, Object data) {
        // The animation is ended and the pending path cleared before the isAdded() check, so both
        // happen even when the fragment is no longer attached.
        animatePasteButtons().end();
        NetworkMonitor.getInstance().removePendingPath(getPath());
        // Everything below needs the activity and its resources, which a detached fragment no
        // longer has, so a late result is dropped with no toast and no analytics event.
        if (isAdded()) {
            BookmarkItem server = FtpProvider.getInstance(getAppContext()).getConnection(getLocationKey());
            // Starts as failure and changes only on success, so the event always carries one of
            // the two values.
            String changeResult = "failure";
            if (result) {
                loadFileList();
                changeResult = "success";
            } else {
                Toast.makeText(getActivity(), getString(R.string.connection_failed, server.getDisplayName()),
                        Toast.LENGTH_LONG).show();
                closeWithReason("on_connect_result");
            }
            AnalyticsTracker.getInstance().event("network", "remote")
                    .withParam("loc", getLocationType().getName())
                    .withParam("result", changeResult).send();
        }
    }

    @Override
    public void onConnectionStarted() {
        animatePasteButtons().begin();
    }

    @Override
    public void onPathUsed() {
        super.onPathUsed();
        // After the base handling, the animation state is invalidated and the list is refreshed as
        // it would be on resume.
        animatePasteButtons().invalidate();
        refreshOnResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        NetworkMonitor.getInstance().removeListener(this);
    }
}
