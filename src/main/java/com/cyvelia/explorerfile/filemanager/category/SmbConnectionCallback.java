package com.cyvelia.explorerfile.filemanager.category;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.i.FileEventListener;

class SmbConnectionCallback implements ConnectionCallbacks.Callback {
    final SmbFileSystem.SmbConnectionStore store;
    final FileEventListener listener;
    final String name;
    final String domain;
    final String host;
    final String username;
    final String password;

    SmbConnectionCallback(SmbFileSystem.SmbConnectionStore smbConnectionStore2, FileEventListener smbFileBrowser, String str, String str2, String str3, String str4, String str5) {
        this.store = smbConnectionStore2;
        this.listener = smbFileBrowser;
        this.name = str;
        this.domain = str2;
        this.host = str3;
        this.username = str4;
        this.password = str5;
    }

    @Override
    public void onConnectionStarted() {
        this.listener.onFileSelected(LocationType.SMB);
    }

    @Override
    public void onResult(boolean success, Object obj) {
        if (success) {
            int count = this.store.getCount();
            this.store.saveConnection(count, this.name, this.domain, this.host, this.username, this.password);
            this.listener.onFileSelectedAt(LocationType.SMB, count);
            return;
        }
        this.listener.onFileOperation(LocationType.SMB, domain, 0, host);
    }
}
