package com.cyvelia.explorerfile.filemanager.i;

import com.cyvelia.explorerfile.filemanager.LocationType;

/**
 * Progress of connecting to, or logging in at, a location type. On success, index is where the
 * new connection or account was saved; on failure, host, port and user say what was tried.
 */
public interface ConnectionListener {
    public void onConnecting(LocationType location);

    public void onConnected(LocationType location, int index);

    public void onConnectionFailed(LocationType location, String host, int port, String user);
}
