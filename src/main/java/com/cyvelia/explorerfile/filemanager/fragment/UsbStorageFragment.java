/*
 * Lists files on a USB storage location and closes itself when that storage goes away. A
 * UsbStateReceiver is registered on the host activity in onAttach and removed in onDetach to watch
 * status broadcasts. onResult loads the list on success, or shows a failure message and closes on
 * failure. The single-file menu hides bookmark, compress and extract for this location.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.FileItem;

public class UsbStorageFragment extends AbstractFileListFragment
{

    public UsbStorageFragment()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        usbReceiver = new UsbStateReceiver(this);
        // Registered at attach, unregistered in onDetach(); listens for the
        // "LOCAL_STORAGE_STATUS_CHANGED" action.
        getActivity().registerReceiver(usbReceiver, new IntentFilter("LOCAL_STORAGE_STATUS_CHANGED"));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
    }

    @Override
    public void onResume()
    {
        // Invalidated before super.onResume(), not after.
        animatePasteButtons().invalidate();
        super.onResume();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // The null check and reset make a second onDetach() call harmless.
        if (usbReceiver != null)
        {
            getActivity().unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
        // Any open selection ends on detach, after the receiver has been removed.
        finishActionMode();
    }

    @Override
    protected String getRootTitle()
    {
        // The title is the location type's title string rather than a path.
        return getString(getLocationType().getTitleResId());
    }

    @Override
    public LocationType getLocationType()
    {
        return LocationType.USBSTORAGE;
    }

    @Override
    protected void showSingleFileMenu(FileItem file)
    {
        super.showSingleFileMenu(file);
        // Each id must exist in the menu inflated by super, or findItem returns null and
        // setVisible throws NullPointerException.
        getMoreMenu().getMenu().findItem(R.id.menu_bookmark).setVisible(false);
        getMoreMenu().getMenu().findItem(R.id.menu_compress).setVisible(false);
        getMoreMenu().getMenu().findItem(R.id.menu_extract).setVisible(false);
    }

    @Override
    public void onResult(boolean success, Object data)
    {
        if (success)
        {
            loadFileList();
        } else
        {
            // The failure message names the location's title, and the fragment is then closed with
            // reason on_connect_result.
            Toast.makeText(getActivity(), getString(R.string.connection_failed, getString(getLocationType().getTitleResId())), Toast.LENGTH_LONG).show();
            closeWithReason("on_connect_result");
        }
    }

    @Override
    public void onConnectionStarted()
    {
    }

    /**
     * Non-null only between onAttach and onDetach.
     */
    BroadcastReceiver usbReceiver;
}
