/*
 * Passes FTP server events to the owning FtpServerFragment: start and stop events are moved to the
 * UI thread to refresh its state, and address messages go straight to its listener.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import com.cyvelia.explorerfile.filemanager.service.FtpServerService;

class FtpServerCallback implements FtpServerService.ServerCallback
{
    final FtpServiceConnection connection;

    FtpServerCallback(FtpServiceConnection connection)
    {
        this.connection = connection;
    }

    @Override
    public void onServerStarted()
    {
        // When getActivity() is null the event is dropped, not queued.
        if (connection.owner.getActivity() != null)
            connection.owner.getActivity().runOnUiThread(new ServerStartedRunnable(this));
    }

    @Override
    public void onServerStopped()
    {
        if (connection.owner.getActivity() != null)
            connection.owner.getActivity().runOnUiThread(new ServerStoppedRunnable(this));
    }

    @Override
    public void onMessage(String s)
    {
        // Unlike the start and stop events, this runs on whatever thread the service calls it
        // from.
        if (connection.owner.listener != null)
            connection.owner.listener.onAddressChanged(s);
    }
}
