/*
 * The root title is the account's display name. When initBookmarkState() runs before an activity
 * exists, the pendingTitle flag defers the activity title update to onAttach(). onResult() ends a
 * connection attempt: success loads the list, while failure shows connection_failed with the
 * location type and closes the fragment, and both outcomes send a cloud analytics event. Compress
 * and extract are removed from the single-file menu.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.app.Activity;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.OneDriveProvider;

/**
 * OneDrive file list. The account is looked up in OneDriveProvider by getLocationKey().
 */
public class OneDriveFragment extends AbstractFileListFragment {

    /**
     * Set when the title update could not reach an activity; cleared once onAttach() applies it.
     */
    boolean pendingTitle = false;

    public void initBookmarkState() {
        // The path bar title does not depend on the activity, so it is set at once.
        pathBar.setRootTitle(getRootTitle());
        if (getActivity() != null)
            ((MainActivity)getActivity()).updateLocationTitle(getLocationType(), getLocationKey());
        else
            pendingTitle = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pendingTitle) {
            pendingTitle = false;
            ((MainActivity)activity).updateLocationTitle(getLocationType(), getLocationKey());
        }
    }

    @Override
    public LocationType getLocationType() {
        return LocationType.ONEDRIVE;
    }

    @Override
    protected String getRootTitle() {
        return OneDriveProvider.getInstance(getAppContext()).getConnection(getLocationKey()).getDisplayName();
    }

    @Override
    protected void showSingleFileMenu(FileItem fileItem) {
        super.showSingleFileMenu(fileItem);
        // Removed from the menu the base class has just built, so these actions are never offered
        // on OneDrive files.
        getMoreMenu().getMenu().removeItem(R.id.menu_compress);
        getMoreMenu().getMenu().removeItem(R.id.menu_extract);
    }

    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onResult(boolean result, Object data) {
        // A result arriving after detach is dropped, with no toast and no analytics event.
        if (isAdded()) {
            // Defaults to failure and changes only on success.
            String changeResult = "failure";
            if (result) {
                loadFileList();
                changeResult = "success";
            } else {
                Toast.makeText(getActivity(), getString(R.string.connection_failed, LocationType.ONEDRIVE),
                        Toast.LENGTH_LONG).show();
                closeWithReason("on_connect_result");
            }
            AnalyticsTracker.getInstance().event("network", "cloud")
                    .withParam("loc", getLocationType().getName())
                    .withParam("result", changeResult).send();
        }
    }
}
