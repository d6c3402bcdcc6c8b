/*
 * Negative-button handler for the progress dialog that calls cancel() on the owner's current
 * operation when pressed.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final FileProgressDialog owner;

	CancelClickListener(FileProgressDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.operation.cancel();
	}
}
