package com.cyvelia.explorerfile.filemanager.fragment;

import android.os.Bundle;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.SmbFileSystem;
import com.cyvelia.explorerfile.filemanager.j.NetworkMonitor;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

/**
 * Lists files of one SMB bookmark, listening to NetworkMonitor from onCreate(Bundle) until onDetach().
 */
public class SmbFragment extends AbstractFileListFragment
{
    public SmbFragment()
    {
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Must stay paired with removeListener in onDetach().
        NetworkMonitor.getInstance().addListener(this);
    }

    @Override
    public LocationType getLocationType()
    {
        return LocationType.SMB;
    }

    @Override
    protected String getRootTitle()
    {
        // getLocationKey() is the bookmark key here as well.
        BookmarkItem connection = SmbFileSystem.getInstance(getAppContext()).getConnection(getLocationKey());
        return connection.getDisplayName();
    }

    @Override
    protected void showSingleFileMenu(FileItem file)
    {
        super.showSingleFileMenu(file);
        getMoreMenu().getMenu().removeItem(R.id.menu_compress);
        getMoreMenu().getMenu().removeItem(R.id.menu_extract);
    }

    @Override
    public void onResult(boolean success, Object data)
    {
        // Cleared before the isAdded() check, so it runs even once the fragment is gone.
        NetworkMonitor.getInstance().removePendingPath(getPath());
        if (isAdded())
        {
            BookmarkItem connection = SmbFileSystem.getInstance(getAppContext()).getConnection(getLocationKey());
            String result;
            if (success)
            {
                result = "success";
                loadFileList();
            } else
            {
                result = "failure";
                // The message names the SMB host.
                Toast.makeText(getActivity(), getString(R.string.connection_failed, connection.getDisplayName()), Toast.LENGTH_LONG).show();
                // A failed connection closes the fragment.
                closeWithReason("on_connect_result");
            }
            // One event per result, "success" or "failure".
            AnalyticsTracker.getInstance().event("network", "remote").withParam("loc", getLocationType().getName()).withParam("result", result).send();
        }
    }

    /**
     * Nothing is begun here, so onResult ends nothing.
     */
    @Override
    public void onConnectionStarted()
    {
    }

    @Override
    public void onPathUsed()
    {
        super.onPathUsed();
        // Invalidate comes after super.onPathUsed() and before the refresh.
        animatePasteButtons().invalidate();
        refreshOnResume();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        NetworkMonitor.getInstance().removeListener(this);
    }
}
