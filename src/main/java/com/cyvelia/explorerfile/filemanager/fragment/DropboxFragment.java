/*
 * Adapts the shared file-list fragment to Dropbox locations. It reports the DROPBOX location type
 * and removes compress and extract from the single-file menu. It titles the root with the
 * account's display name and finishes a pending login on each resume. Connection results arrive
 * through onResult, which loads the list on success or shows a toast and navigates away on
 * failure, then logs the outcome in both cases.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.DropboxFileSystem;
import com.cyvelia.explorerfile.filemanager.category.FileItem;

public class DropboxFragment extends AbstractFileListFragment {
    @Override
    public LocationType getLocationType() {
        return LocationType.DROPBOX;
    }


    @Override
    protected void showSingleFileMenu(FileItem item) {
        super.showSingleFileMenu(item);
        // compressing and extracting are not offered for Dropbox entries
        getMoreMenu().getMenu().removeItem(R.id.menu_compress);
        getMoreMenu().getMenu().removeItem(R.id.menu_extract);
    }


    @Override
    protected String getRootTitle() {
        // The account is looked up by this fragment's location key, so the root title follows the
        // Dropbox account the fragment was opened for.
        return DropboxFileSystem.getInstance(getAppContext()).getAccount(this.getLocationKey()).getDisplayName();
    }


    /**
     * Overridden with an empty body, so nothing happens here when a connection starts.
     */
    @Override
    public void onConnectionStarted() {
    }


    @Override
    public void onResume() {
        // super.onResume runs first; the file system is then reached through
        // animatePasteButtons().getFileSystem() and cast to DropboxFileSystem so its login can be
        // finished.
        super.onResume();
        ((DropboxFileSystem) animatePasteButtons().getFileSystem()).finishLogin();
    }


    @Override
    public void onResult(boolean ok, Object user) {
        // A result is dropped once the fragment is detached, since getString and getActivity need
        // an attached fragment.
        if (isAdded()) {
            String result;

            if (ok) {
                result = "success";
                loadFileList();
            }
            else {
                result = "failure";
                Toast.makeText(getActivity(), getString(R.string.connection_failed, LocationType.DROPBOX), Toast.LENGTH_LONG).show();
                navigateTo("on_connect_result");
            }

            // Both branches log one analytics event, tagged with the location name and "success"
            // or "failure".
            AnalyticsTracker.getInstance().event("network", "cloud").withParam("loc", getLocationType().getName()).withParam("result", result).send();
        }
    }
}
