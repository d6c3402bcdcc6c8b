/*
 * Maps a button press in the conflict dialog to a numeric result and hands it, with the owner's
 * apply-to-all flag, to the owner's callback before dismissing.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;

class ConflictClickListener implements DialogInterface.OnClickListener {
	final FileConflictDialog owner;

	ConflictClickListener(FileConflictDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Negative is skip, neutral is rename, positive is overwrite
		int result = 1;
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			result = 2;
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			result = 3;
			break;
		case DialogInterface.BUTTON_POSITIVE:
			result = 4;
			break;
		default:
			break;
		}
		owner.listener.onConflictResolved(result, owner.applyToAllChecked);
		owner.dismiss();
	}
}
