package com.cyvelia.explorerfile.filemanager.dialog;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.DeleteScanTask;
import com.cyvelia.explorerfile.filemanager.category.FileUtils;

/**
 * Shows a folder's running file count and total size in the properties size line.
 */
class DeleteCountListener implements DeleteScanTask.DeleteProgressListener {
	final FilePropertiesDialog owner;

	DeleteCountListener(FilePropertiesDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onScanProgress(int i, int j, long l) {
	}

	@Override
	public void onScanUpdate(int i, int j, long l) {
		// The update is dropped unless c() and m() are non-null and r() holds.
		if (owner.c() == null || owner.m() == null || !owner.r()) {
			return;
		} else {
			String fileCountString = owner.a(R.string.delete_file_count,
					i, j);
			String dirSizeString = FileUtils.formatFileSize(l);
			// Replaces the size line: the formatted size first, then the count text on a second
			// line.
			owner.sizeView.setText(dirSizeString + "\n" + fileCountString);
			return;
		}
	}
}
