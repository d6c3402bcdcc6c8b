package com.cyvelia.explorerfile.filemanager.fragment;

import android.os.Bundle;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.SftpFileSystem;
import com.cyvelia.explorerfile.filemanager.j.NetworkMonitor;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

/**
 * Lists files of one SFTP bookmark, listening to NetworkMonitor from onCreate(Bundle) until onDetach().
 */
public class SftpFragment extends AbstractFileListFragment
{

    public SftpFragment()
    {
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Must stay paired with removeListener in onDetach(), or the monitor keeps calling a finished
        // fragment.
        NetworkMonitor.getInstance().addListener(this);
    }

    @Override
    public LocationType getLocationType()
    {
        return LocationType.SFTP;
    }

    @Override
    protected String getRootTitle()
    {
        // getLocationKey() serves as the key for finding this bookmark.
        BookmarkItem connection = SftpFileSystem.getSettings(getAppContext()).getConnection(getLocationKey());
        return connection.getDisplayName();
    }

    @Override
    protected void showSingleFileMenu(FileItem file)
    {
        super.showSingleFileMenu(file);
        // Compress and extract are removed for remote files; other single-file items stay.
        getMoreMenu().getMenu().removeItem(R.id.menu_compress);
        getMoreMenu().getMenu().removeItem(R.id.menu_extract);
    }

    @Override
    public void onResult(boolean success, Object data)
    {
        // Ends what onConnectionStarted began, on success and failure alike.
        animatePasteButtons().end();
        // Cleared before the isAdded() check, so it also runs once the fragment is gone.
        NetworkMonitor.getInstance().removePendingPath(getPath());
        // Toast, loading, closing and analytics run only while isAdded() is true.
        if (isAdded())
        {
            BookmarkItem connection = SftpFileSystem.getSettings(getAppContext()).getConnection(getLocationKey());
            String result;
            if (success)
            {
                result = "success";
                loadFileList();
            } else
            {
                result = "failure";
                // Names the bookmark host.
                Toast.makeText(getActivity(), getString(R.string.connection_failed, connection.getDisplayName()), Toast.LENGTH_LONG).show();
                // A failed connection closes the fragment.
                closeWithReason("on_connect_result");
            }
            // Exactly one event per result, tagged "success" or "failure".
            AnalyticsTracker.getInstance().event("network", "remote").withParam("loc", getLocationType().getName()).withParam("result", result).send();
        }
    }

    @Override
    public void onConnectionStarted()
    {
        animatePasteButtons().begin();
    }

    @Override
    public void onPathUsed()
    {
        super.onPathUsed();
        // The source is invalidated before refreshOnResume() runs.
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
