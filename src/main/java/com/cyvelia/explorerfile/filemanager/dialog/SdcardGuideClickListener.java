/*
 * Runs the positive-button action of the SD-card guide by calling openDocumentTree on the fragment
 * set as the guide's target.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;

import com.cyvelia.explorerfile.filemanager.fragment.AbstractFileListFragment;

import junit.framework.Assert;

class SdcardGuideClickListener implements DialogInterface.OnClickListener {
	
	final SdcardGuideDialog owner;

	/**
	 * Keeps the dialog so that the target fragment is looked up at click time.
	 */
	SdcardGuideClickListener(SdcardGuideDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// getTargetFragment() must return an AbstractFileListFragment; otherwise the assertion fails before the
		// cast.
		Assert.assertTrue(owner.getTargetFragment() instanceof AbstractFileListFragment);
		((AbstractFileListFragment)owner.getTargetFragment()).openDocumentTree();
	}
}
