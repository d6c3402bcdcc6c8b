/*
 * Resumes an ExtractTask paused on a conflicting entry once the user has chosen. It stores the
 * choice and the apply-to-all flag on the task. It then cancels the task, skips the entry (or
 * every remaining one), or runs the entry again with the chosen action.
 */
package com.cyvelia.explorerfile.filemanager.task;

import com.cyvelia.explorerfile.filemanager.dialog.FileConflictDialog;

import java.util.zip.ZipEntry;

class ExtractDialogListener implements FileConflictDialog.ConflictCallback {
	final ExtractTask task;
	final ZipEntry entry;

	ExtractDialogListener(ExtractTask extractTask, ZipEntry zipEntry) {
		this.task = extractTask;
		this.entry = zipEntry;
	}

	@Override
	public void onConflictResolved(int action, boolean applyToAll) {
		this.task.applyToAll = applyToAll;
		// errorCode is reused by startEntry as the conflict action for every later entry while
		// applyToAll stays set.
		this.task.errorCode = action;

		try {
			switch (action) {
			case 1:
				this.task.cancel();
				break;

			case 2:
				// The +1 counts the entry shown in the dialog, which processNext has already
				// polled off the queue: 3 still queued gives 4 skipped.
				if (applyToAll) {
					// skip everything if apply to all
					this.task.getProgress().addResult(
							ExtractProgress.ExtractResult.SKIPPED,
							this.task.pendingEntries.size() + 1);
					this.task.finish();

				} else {
					this.task.getProgress().addResult(
							ExtractProgress.ExtractResult.SKIPPED, 1);
					this.task.processNext();
				}
				break;

			case 3:
			case 4:
				// Runs the same entry again. ExtractEntryTask treats 3 as writing under a copy
				// name and 4 as deleting the existing file first.
				this.task.extractTask = this.task.new ExtractEntryTask(this.entry,
						action);
				this.task.extractTask.executeParallel();
				break;

			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
