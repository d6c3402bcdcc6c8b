/*
 * Binds the file progress screen to the command service. Once connected, it stores the service on
 * the activity and registers the activity as a listener. It then builds a list adapter over the
 * service's operations and attaches it to the progress list. Disconnecting clears only the service
 * reference.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvelia.explorerfile.filemanager.service.CommandService;
import com.cyvelia.explorerfile.filemanager.widget.ProgressListAdapter;

class CommandServiceConnection implements ServiceConnection {
    final FileProgressActivity progressActivity;

    CommandServiceConnection(FileProgressActivity progressActivity) {
        this.progressActivity = progressActivity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        CommandService.CommandBinder binder = (CommandService.CommandBinder) service;
        progressActivity.commandService = binder.getService();

        progressActivity.commandService.addListener(progressActivity);
        progressActivity.adapter = new ProgressListAdapter(progressActivity, progressActivity.commandService.getOperations(), progressActivity);

        progressActivity.progressList.setAdapter(progressActivity.adapter);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The adapter and the listener registration are left as they were; only the service field
        // is cleared.
        progressActivity.commandService = null;
    }
}
