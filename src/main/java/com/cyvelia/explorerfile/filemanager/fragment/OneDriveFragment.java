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
 * OneDrive file list. The account is looked up in OneDriveProvider by getMenuResource().
 */
public class OneDriveFragment extends AbstractFileListFragment {

    /**
     * Set when initBookmarkState runs with no activity attached. onAttach applies the title once
     * and clears it.
     */
    boolean pendingTitle = false;

    public void initBookmarkState() {
        pathBar.setRootTitle(getDisplayName());
        if (getActivity() != null)
            ((MainActivity)getActivity()).updateLocationTitle(getLocationType(), getMenuResource());
        else
            pendingTitle = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pendingTitle) {
            pendingTitle = false;
            ((MainActivity)activity).updateLocationTitle(getLocationType(), getMenuResource());
        }
    }

    @Override
    public LocationType getLocationType() {
        return LocationType.ONEDRIVE;
    }

    @Override
    protected String getDisplayName() {
        return OneDriveProvider.getInstance(getAppContext()).getAccount(getMenuResource()).getTitle();
    }

    @Override
    protected void configureMenu(FileItem fileItem) {
        super.configureMenu(fileItem);
        // Removed rather than hidden, so compress and extract never show for OneDrive files.
        getMoreMenu().getMenu().removeItem(R.id.menu_compress);
        getMoreMenu().getMenu().removeItem(R.id.menu_extract);
    }

    @Override
    public void disconnect() {

    }

    @Override
    public void onConnectionResult(boolean result, Object data) {
        if (isAdded()) {
            // This starts as "failure" and only success overwrites it. Each pass through this
            // block sends exactly one analytics event.
            String changeResult = "failure";
            if (result) {
                loadFileList();
                changeResult = "success";
            } else {
                // The message names the location type, not the account. The location is closed
                // after the toast.
                Toast.makeText(getActivity(), getString(R.string.connection_failed, LocationType.ONEDRIVE),
                        Toast.LENGTH_LONG).show();
                closeLocation("on_connect_result");
            }
            AnalyticsTracker.getInstance().event("network", "cloud")
                    .event("loc", getLocationType().getAnalyticsName())
                    .event("result", changeResult).send();
        }
    }
}
