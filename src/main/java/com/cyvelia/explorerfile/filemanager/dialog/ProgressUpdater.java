/*
 * Runnable posted to the UI thread by FileProgressDialog.updateProgress that writes an
 * ExtractProgress's values into the owner's views. The text in each path row depends on the
 * owner's operation mode.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.task.ExtractProgress;

class ProgressUpdater implements Runnable {
	final FileProgressDialog owner;
	final ExtractProgress progress;

	ProgressUpdater(FileProgressDialog owner, ExtractProgress progress) {
		this.owner = owner;
		this.progress = progress;
	}

	@Override
	public void run() {
		// The whole refresh is skipped when owner.isAdded() is false.
		if (owner.isAdded()) {
			owner.sizeText.setText(progress.getSizeText());
			owner.percentText.setText(progress.getProgressPercent());
			owner.countText.setText(owner.getString(R.string.progress_count, progress.getCountText()));
			owner.totalProgress.setProgress(progress.getProgressValue());
			// Modes 0 and 1 show the archive path and current file, and mode 2 shows the target
			// path and current file. Mode 3 shows only the current file in the target row, mode 7
			// shows the file being deleted and mode 4 shows the download target in the source row.
			// Other modes leave the rows unchanged.
			switch (owner.operationType) {
			case 0:
			case 1:
				owner.fromText.setText(owner.getString(R.string.from, progress.getArchivePath()));
				owner.toText.setText(owner.getString(R.string.to, progress.getCurrentFileName()));
				break;
			case 2:
				owner.fromText.setText(owner.getString(R.string.from, progress.getTargetPath()));
				owner.toText.setText(owner.getString(R.string.to, progress.getCurrentFileName()));
				break;
			case 3:
				owner.toText.setText(owner.getString(R.string.now_extracting, progress.getCurrentFileName()));
				break;
			case 7:
				owner.fromText.setText(owner.getString(R.string.dialog_msg_deleting, progress.getCurrentFileName()));
				break;
			case 4:
				owner.fromText.setText(owner.getString(R.string.dialog_msg_downloading, progress.getTargetPath()));
			default:
				break;
			}
		}
	}
}
