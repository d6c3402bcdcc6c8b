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

/**
 * USB storage list that closes itself when UsbStateReceiver sees the device become not available.
 */
public class UsbStorageFragment extends AbstractFileListFragment
{

    public UsbStorageFragment()
    {
    }

    @Override
    public void a(Activity activity)
    {
        super.a(activity);
        usbReceiver = new UsbStateReceiver(this);
        // Registered at attach, unregistered in e(); listens for the
        // "LOCAL_STORAGE_STATUS_CHANGED" action.
        n().registerReceiver(usbReceiver, new IntentFilter("LOCAL_STORAGE_STATUS_CHANGED"));
    }

    @Override
    public void a(View view, Bundle bundle)
    {
        super.a(view, bundle);
    }

    @Override
    public void y()
    {
        // Invalidated before super.y(), not after.
        animatePasteButtons().invalidate();
        super.y();
    }

    @Override
    public void e()
    {
        super.e();
        // The null check and reset make a second e() call harmless.
        if (usbReceiver != null)
        {
            n().unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
        // Any open selection ends with the fragment.
        finishActionMode();
    }

    @Override
    protected String getDisplayTitle()
    {
        // Title comes from the location type, not from a bookmark.
        return c(getLocationType().getTitleResId());
    }

    @Override
    public LocationType getLocationType()
    {
        return LocationType.USBSTORAGE;
    }

    @Override
    protected void showSingleFileMenu(FileItem fileitem)
    {
        super.showSingleFileMenu(fileitem);
        // Items are hidden, not removed, so they stay in the menu.
        getMoreMenu().a().findItem(R.id.menu_bookmark).setVisible(false);
        getMoreMenu().a().findItem(R.id.menu_compress).setVisible(false);
        getMoreMenu().a().findItem(R.id.menu_extract).setVisible(false);
    }

    @Override
    public void onConnectionResult(boolean flag, Object obj)
    {
        if (flag)
        {
            loadFiles();
        } else
        {
            // The message names the location title, since USB has no host.
            Toast.makeText(n(), a(R.string.connection_failed, new Object[] {
                c(getLocationType().getTitleResId())
            }), Toast.LENGTH_LONG).show();
            // A failed connection closes the fragment.
            closeWithReason("on_connect_result");
        }
    }

    @Override
    public void onConnectionStarted()
    {
    }

    BroadcastReceiver usbReceiver;
}
