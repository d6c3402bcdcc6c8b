/*
 * Click handler for the paste bar's cancel button; passing true marks the cancel as done by the
 * user.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;

class CancelPasteClickListener implements View.OnClickListener {
	final BasePasteFragment fragment;

	CancelPasteClickListener(BasePasteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.cancelPaste(true);
	}
}
