/*
 * Relays the progress of an SFTP connection attempt to a ConnectionListener. When the attempt
 * succeeds, it saves the host, port, credentials and name as a new stored connection;
 * onConnectionStarted comes first, then onResult.
 */
package com.cyvelia.explorerfile.filemanager.category;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.i.ConnectionListener;

class SftpConnectionCallback implements ConnectionCallbacks.Callback {
    final ConnectionListener listener;
    final String host;
    final int port;
    final String username;
    final String password;
    final String name;
    final SftpFileSystem.SftpSettings settings;

    SftpConnectionCallback(SftpFileSystem.SftpSettings settings, ConnectionListener listener, String host, int port, String username, String password, String name) {
        this.settings = settings;
        this.listener = listener;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.name = name;
    }

    @Override
    public void onConnectionStarted() {
        this.listener.onConnecting(LocationType.SFTP);
    }

    @Override
    public void onResult(boolean success, Object result) {
        // The result object is not read. On success with a stored count of 3, the details are
        // saved under index 3, which raises the count to 4, and that same index goes to
        // onConnected.
        if (success) {
            // A working connection is stored under the next free index
            int connectionCount = this.settings.getConnectionCount();
            this.settings.saveConnection(connectionCount, this.host, this.port, this.username, this.password, this.name);
            this.listener.onConnected(LocationType.SFTP, connectionCount);
            return;
        }
        this.listener.onConnectionFailed(LocationType.SFTP, this.host, this.port, this.username);
    }
}
