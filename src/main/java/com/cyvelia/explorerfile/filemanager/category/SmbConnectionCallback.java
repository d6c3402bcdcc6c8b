/*
 * Relays an SMB logon task's progress to a ConnectionListener. On success it saves the connection
 * details in the store and reports the slot used; on failure it reports the host and username with
 * a zero value.
 */
package com.cyvelia.explorerfile.filemanager.category;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.i.ConnectionListener;

class SmbConnectionCallback implements ConnectionCallbacks.Callback {
    final SmbFileSystem.SmbConnectionStore store;
    final ConnectionListener listener;
    final String domain;
    final String host;
    final String username;
    final String password;
    final String name;

    SmbConnectionCallback(SmbFileSystem.SmbConnectionStore store, ConnectionListener listener, String domain, String host, String username, String password, String name) {
        this.store = store;
        this.listener = listener;
        this.domain = domain;
        this.host = host;
        this.username = username;
        this.password = password;
        this.name = name;
    }

    @Override
    public void onConnectionStarted() {
        this.listener.onConnecting(LocationType.SMB);
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            // The saved count is the next unused slot: with slots 0 and 1 saved it is 2, the
            // connection goes to slot 2, and saveConnection raises the count to 3.
            int count = this.store.getCount();
            this.store.saveConnection(count, this.domain, this.host, this.username, this.password, this.name);
            this.listener.onConnected(LocationType.SMB, count);
            return;
        }
        this.listener.onConnectionFailed(LocationType.SMB, host, 0, username);
    }
}
