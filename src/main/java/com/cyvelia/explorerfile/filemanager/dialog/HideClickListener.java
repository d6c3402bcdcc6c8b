/*
 * Positive-button handler that asks the current operation's service to hide the progress dialog,
 * passing both the operation and the dialog.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;

class HideClickListener implements DialogInterface.OnClickListener {
	final FileProgressDialog owner;

	HideClickListener(FileProgressDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.operation.getService().hideProgressDialog(owner.operation, owner);
	}
}
