/*
 * Receives folder-scan progress for the properties dialog and writes the running size and counts
 * into its size view. The finish callback does nothing, so the last progress update stays shown.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.DeleteScanTask;
import com.cyvelia.explorerfile.filemanager.category.FileUtils;

class DeleteCountListener implements DeleteScanTask.DeleteProgressListener {
	final FilePropertiesDialog owner;

	DeleteCountListener(FilePropertiesDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onScanFinished(int folderCount, int fileCount, long totalSize) {
	}

	@Override
	public void onScanProgress(int fileCount, int folderCount, long totalSize) {
		// The update is dropped unless getDialog() and getContext() are non-null and isAdded() holds.
		if (owner.getDialog() == null || owner.getContext() == null || !owner.isAdded()) {
			return;
		} else {
			String fileCountString = owner.getString(R.string.delete_file_count,
					fileCount, folderCount);
			String dirSizeString = FileUtils.formatFileSize(totalSize);
			// The size comes first and the delete_file_count text follows on a second line.
			owner.sizeView.setText(dirSizeString + "\n" + fileCountString);
			return;
		}
	}
}
