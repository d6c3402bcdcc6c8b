/*
 * Answers the delete dialog's confirmation: only a silent confirmation starts the delete
 * operation, and it is run through the activity as non-silent.
 */
package com.cyvelia.explorerfile.filemanager.viewer;

import com.cyvelia.explorerfile.filemanager.task.DeleteLauncher;

class ConfirmCallback implements com.cyvelia.explorerfile.filemanager.dialog.DeleteProgressDialog.ConfirmCallback {
	final ImageViewerActivity activity;

	ConfirmCallback(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirmed(boolean silent) {
		if (silent) {
			activity.runCommand(DeleteLauncher.getInstance(), false);
		}
	}

}
