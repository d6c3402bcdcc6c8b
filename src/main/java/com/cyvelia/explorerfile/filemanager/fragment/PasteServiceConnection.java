/*
 * One-shot binding that hands a prepared operation to CommandService. When the binder arrives, it
 * unwraps the service, runs the task with the manual flag, and then unbinds at once. Because
 * startOperation started the service before binding, the service keeps running after this unbind.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvelia.explorerfile.filemanager.service.CommandService;
import com.cyvelia.explorerfile.filemanager.task.BaseOperation;

class PasteServiceConnection implements ServiceConnection {

	private final BaseOperation task;
	private final boolean manual;
	private final BasePasteFragment outerFragment;
	private final Activity activity;

	PasteServiceConnection(BasePasteFragment outerFragment, BaseOperation task,
			boolean manual, Activity activity) {
		this.outerFragment = outerFragment;
		this.task = task;
		this.manual = manual;
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		CommandService svc = ((CommandService.CommandBinder) service).getService();
		// outerFragment.getActivity() is read when the service connects, not the activity captured when the
		// paste started.
		svc.execute(outerFragment.getActivity(), task, manual);
		// Unbinding goes through the same activity that called bindService, which ends this
		// connection's binding.
		activity.unbindService(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}
}
