/*
 * Click handler for the paste bar's paste button; it only forwards to doPaste.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;

class PasteClickListener implements View.OnClickListener {
	final BasePasteFragment fragment;

	PasteClickListener(BasePasteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.doPaste();
	}
}
