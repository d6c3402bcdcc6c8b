/*
 * Turns a tap on the open-as list into a category choice and forwards it to openWithCategory on
 * the target fragment.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;

import com.cyvelia.explorerfile.filemanager.category.FileCategory;
import com.cyvelia.explorerfile.filemanager.fragment.AbstractFileListFragment;

class OpenAsClickListener implements DialogInterface.OnClickListener {
	final OpenAsDialog owner;

	OpenAsClickListener(OpenAsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The cast assumes getTargetFragment() is an AbstractFileListFragment.
		AbstractFileListFragment fragment = (AbstractFileListFragment) owner
				.getTargetFragment();
		// Positions 0 to 4 mean text, image, audio, video and other, so they must stay in the
		// order of R.array.openas_menu. Any other position does nothing.
		switch (which) {
		case 0:
			fragment.openWithCategory(FileCategory.TEXT);
			break;

		case 1:
			fragment.openWithCategory(FileCategory.IMAGE);
			break;

		case 2:
			fragment.openWithCategory(FileCategory.AUDIO);
			break;

		case 3:
			fragment.openWithCategory(FileCategory.VIDEO);
			break;

		case 4:
			fragment.openWithCategory(FileCategory.OTHER);
			break;

		default:
			break;
		}
	}
}
