/*
 * Binds to CommandService just long enough to hand it one operation, which the service then
 * executes for the activity with the given silent flag.
 */
package com.cyvelia.explorerfile.filemanager.viewer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvelia.explorerfile.filemanager.service.CommandService;
import com.cyvelia.explorerfile.filemanager.task.BaseOperation;

class CommandConnection implements ServiceConnection {
	final BaseOperation command;
	final ImageViewerActivity activity;
	final boolean silent;
	CommandConnection(ImageViewerActivity activity, BaseOperation command, boolean silent) {
		this.activity = activity;
		this.command = command;
		this.silent = silent;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		((CommandService.CommandBinder) service).getService().execute(activity, command, silent);
		// Unbinding right after execute makes the binding one-shot; runCommand also started the
		// service, so it keeps running after this unbind.
		activity.unbindService(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

}
