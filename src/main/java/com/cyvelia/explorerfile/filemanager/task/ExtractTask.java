/*
 * Extracts a zip archive, or only its named entries, into a target folder one entry at a time,
 * pausing for a user choice on conflicts. The constructor opens the file source and the archive.
 * start runs OpenArchiveTask, which fills pendingEntries and the progress totals in the
 * background. processNext then polls an entry, and startEntry resolves its destination into
 * currentFile and runs an ExtractEntryTask. That task's onPostExecute records the result and calls
 * processNext again, or shows FileConflictDialog, whose ExtractDialogListener resumes the chain
 * through applyToAll, errorCode and extractTask.
 */
package com.cyvelia.explorerfile.filemanager.task;

import android.content.res.Resources;
import android.os.Bundle;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.category.FileUtils;
import com.cyvelia.explorerfile.filemanager.category.MediaStoreFileSystem;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.category.StreamUtils;
import com.cyvelia.explorerfile.filemanager.dialog.FileConflictDialog;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ExtractTask extends BaseOperation {
	private FileSource fileOperator;
	private List<String> selectedNames;
	private String targetPath;
	private String archivePath;

	/**
	 * Stays null if the archive could not be opened; OpenArchiveTask then returns false without
	 * collecting entries.
	 */
	private ZipFile zipFile;
	/**
	 * Filled by collectEntries and drained one entry per processNext call. It is package-visible
	 * so the dialog listener can count what remains. It is null before collection and after
	 * closeFileSystems, and processNext treats both states as finished.
	 */
	Queue<ZipEntry> pendingEntries;

	/**
	 * Destination of the entry in progress. ExtractEntryTask reads its parent folder and may
	 * replace it with a copy name.
	 */
	private FileItem currentFile;

	/**
	 * While set, startEntry passes errorCode as the conflict action for every later entry instead
	 * of 0, which would ask again.
	 */
	boolean applyToAll;
	private OpenArchiveTask openTask;
	ExtractEntryTask extractTask;
	int errorCode;
	/**
	 * Limits the analytics message to the first FileException of the run.
	 */
	private boolean errorReported = false;

	public ExtractTask(OperationLauncher.OnFinishedListener onFinishedListener, String archivePath, FileSource fileSource, String targetPath, List<String> selectedNames) {
		super(onFinishedListener);
		this.fileOperator = fileSource;
		this.selectedNames = selectedNames;
		this.targetPath = targetPath;
		this.archivePath = archivePath;

		this.fileOperator.open();

		try {
			// An unreadable or invalid archive is only printed, which leaves zipFile null.
			this.zipFile = new ZipFile(new File(archivePath));
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get source path (archive file path)
	 */
	@Override
	public String getSourcePath() {
		return this.archivePath == null ? "" : this.archivePath;
	}

	/**
	 * Get current extracting file path
	 */
	@Override
	public String getTargetPath() {
		return this.currentFile == null ? "" : this.currentFile.getPath();
	}

	@Override
	public String getTargetName() {
		return getTargetDisplayName();
	}

	/**
	 * Start extract task
	 */
	@Override
	public void start() {
		attachToService();
		// Cleared so each run asks on its first conflict.
		this.applyToAll = false;

		// collect entries in background
		this.openTask = new OpenArchiveTask();
		this.openTask.executeParallel();
	}

	private void collectEntries(Cancelable task) throws CancelledException {
		// create list of entries
		this.pendingEntries = new LinkedList<ZipEntry>();

		ZipEntry zipEntry;

		// partial extract
		if (this.selectedNames != null) {
			for (String name : this.selectedNames) {
				if (task.isCancelled())
					throw new CancelledException();

				// Entries are looked up after stripLeadingSeparator. Names with no matching entry
				// and directory entries are dropped without being counted.
				ZipEntry entry = this.zipFile.getEntry(PathUtils.stripLeadingSeparator(name));

				// only plain file entries are queued
				if (entry != null && !entry.isDirectory()) {
					if (!isWithinTarget(entry)) {
						this.rejectEntry(entry);
						continue;
					}
					this.pendingEntries.add(entry);
					this.getProgress().addTotalBytes(entry.getSize());
					this.getProgress().addTotalCount(1);
				}
			}

			// extract everything
		} else {
			// A full extract queues directory entries too, and ExtractEntryTask creates them as
			// folders.
			Enumeration<? extends ZipEntry> entries = this.zipFile.entries();

			while (entries.hasMoreElements()) {
				if (task.isCancelled())
					throw new CancelledException();

				zipEntry = entries.nextElement();
				// An entry that would escape the target is never queued; rejectEntry counts it as
				// a failure, so onComplete reports FAILURE.
				if (!isWithinTarget(zipEntry)) {
					this.rejectEntry(zipEntry);
					continue;
				}
				this.pendingEntries.add(zipEntry);
				this.getProgress().addTotalBytes(zipEntry.getSize());
				this.getProgress().addTotalCount(1);
			}
		}
	}

	/**
	 * Check that the entry name does not lead above the extraction folder
	 */
	private static boolean isWithinTarget(ZipEntry entry) {
		// Walks the name's parts, split on both separators, tracking depth below the target. Empty
		// and "." parts are ignored, so a leading separator counts as nothing. "a/../../x" goes 1,
		// 0, -1 and is rejected, while "a/./b/../c" ends at depth 2 and passes.
		int depth = 0;

		for (String part : entry.getName().split("[/\\\\]")) {
			if (part.length() == 0 || part.equals(".")) {
				continue;
			}

			if (part.equals("..")) {
				if (--depth < 0) {
					return false;
				}
			} else {
				depth++;
			}
		}

		return true;
	}

	private void rejectEntry(ZipEntry entry) {
		// Counts the entry in both the total and the failures, so onComplete's count can no longer
		// equal success plus skipped. The name is logged for the failure message.
		this.getProgress().addTotalCount(1);
		this.getProgress().addResult(ExtractProgress.ExtractResult.FAILURE, 1);
		this.getProgress().appendLog(entry.getName());
	}

	final void processNext() {
		// Called after collection, after each finished entry and after a single skip from the
		// dialog; a null or empty queue ends the run.
		if (this.pendingEntries != null && !this.pendingEntries.isEmpty()) {
			// start with next entry
			startEntry(this.pendingEntries.poll());

		} else {
			// finished
			this.finish();
		}
	}

	private void startEntry(ZipEntry entry) {
		// generate path in filesystem
		String path = PathUtils.normalizePath(PathUtils.appendPath(this.targetPath, entry.getName()));
		this.currentFile = this.fileOperator.getFile(path);

		this.getProgress().setCurrentEntrySize(entry.getSize());
		this.markRunning();

		// Action 0 makes ExtractEntryTask return 1 on an existing file and so open the dialog.
		// With applyToAll set, the earlier choice is reused.
		if (this.applyToAll) {
			this.extractTask = new ExtractEntryTask(entry, this.errorCode);
		} else {
			this.extractTask = new ExtractEntryTask(entry, 0);
		}

		this.extractTask.executeParallel();
	}

	private void showErrorDialog(ZipEntry entry, int code) {
		FileConflictDialog dialog = new FileConflictDialog();

		Bundle bundle = new Bundle();
		bundle.putString("progressTypeString", this.getActionLabel());
		bundle.putString("fileName", entry.getName());
		// The dialog always offers apply-to-all. errCode 1 marks an existing file; 2 marks a
		// folder in the way or a missing virtual folder.
		bundle.putBoolean("applyToAll", true);
		bundle.putInt("errCode", code);
		dialog.setArguments(bundle);
		dialog.setListener(new ExtractDialogListener(this, entry));

		this.getService().showDialog(this, dialog);
	}

	@Override
	protected void onCancel() {
		boolean taskWasRunning = false;

		// cancel open task, remember if it was running
		if (this.isTaskRunning(this.openTask)) {
			this.openTask.cancel();
			taskWasRunning = true;
		}

		// cancel extract task, remember if it was running
		if (this.isTaskRunning(this.extractTask)) {
			this.extractTask.cancel();
			taskWasRunning = true;
		}

		this.setResult(OperationLauncher.Result.CANCELLED);
		this.markClosed();

		// Both background tasks call notifyComplete from onCancelled, so it is called here only
		// when neither was running, avoiding a second notification.
		if (!taskWasRunning)
			this.notifyComplete();
	}

	@Override
	public void closeFileSystems() {
		this.fileOperator.close();
		this.applyToAll = false;

		if (this.pendingEntries != null) {
			// A null queue makes any later processNext call finish.
			this.pendingEntries = null;
		}

		try {
			if (this.zipFile != null) {
				this.zipFile.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onComplete() {
		// collect counts from progress
		int count = this.getProgress().getTotalCount();
		int success = this.getProgress().getSuccessCount();
		int skipped = this.getProgress().getSkippedCount();

		// check if was completed successfully
		if (count != 0 && count == success + skipped) {
			this.setResult(OperationLauncher.Result.SUCCESS);
		} else {
			this.setResult(OperationLauncher.Result.FAILURE);
		}

		this.markDone();
		this.notifyComplete();
	}

	@Override
	public int getMode() {
		return 3;
	}

	@Override
	public String getActionLabel() {
		return this.getContext().getString(R.string.dialog_title_extract_file);
	}

	@Override
	public String getResultMessage() {
		String message = null;

		switch (this.getResult()) {
		case SUCCESS:
			Resources resources = this.getContext().getResources();
			int num = R.plurals.extracted_items_plurals;
			int count = this.getProgress().getSuccessCount();
			// The plural form follows the success count; the count and the target folder fill the
			// message.
			message = resources.getQuantityString(num, count, Integer.valueOf(count), this.targetPath);
			break;
		case FAILURE:
			// The failure message embeds the log of failed or rejected entry names.
			message = this.getContext().getResources().getString(R.string.extract_failed, this.getProgress().getLog());
			break;
		case CANCELLED:
			message = this.getContext().getResources().getString(R.string.extract_cancelled);
			break;
		}

		return message;
	}

	@Override
	protected String getErrorMessage() {
		return "";
	}

	@Override
	public void reportResult() {
		AnalyticsTracker instance = AnalyticsTracker.getInstance();
		String label = AnalyticsTracker.ResultLabels.getResultLabel(this.getResult());

		// The reported value is the processed count, which includes failures and skips.
		instance.event("command", "file_extract").withParam("result", label).withParam("loc", this.fileOperator.getLocationType().getName()).withValue(this.getProgress().getProcessedCount()).send();
	}

	private class OpenArchiveTask extends PriorityAsyncTask<Void, Void, Boolean> {
		public OpenArchiveTask() {
			super(PriorityAsyncTask.Priority.NORMAL);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Returns false only when the archive was not opened. A cancelled collection is caught
			// and still returns true.
			boolean opened = false;

			// check if zip file opened
			if (ExtractTask.this.zipFile == null) {
				opened = false;
			} else {
				try {
					ExtractTask.this.collectEntries(this);
					opened = true;
				} catch (CancelledException e) {
					opened = true;
				}
			}

			return opened;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// process open result
			if (result.booleanValue()) {
				// Detaches from the service, then starts the first entry; on false, finish runs
				// with nothing queued.
				ExtractTask.this.detachFromService();
				ExtractTask.this.processNext();
			} else {
				ExtractTask.this.finish();
			}
		}

		@Override
		protected void onCancelled(Boolean result) {
			ExtractTask.this.notifyComplete();
		}
	}

	/**
	 * Extracts one entry into currentFile in the background. conflictAction 0 asks about an
	 * existing file, 2 skips it, 3 writes under a copy name and 4 deletes it first. doInBackground
	 * returns 0 with result set when done, 1 for an existing file that needs a choice, and 2 for a
	 * folder in the way.
	 */
	class ExtractEntryTask extends PriorityAsyncTask<Void, Void, Integer> {
		ZipEntry entry;
		int conflictAction;
		ExtractProgress.ExtractResult result;

		public ExtractEntryTask(ZipEntry entry, int conflictAction) {
			super(PriorityAsyncTask.Priority.NORMAL);
			this.entry = entry;
			this.conflictAction = conflictAction;
		}

		/**
		 * Extract zip entry
		 */
		private void extractEntry(ZipEntry entry, FileItem item, ProgressListener listener) throws CancelledException, FileException {
			InputStream is = null;
			OutputStream os = null;

			// Writes through the file system cast to MediaStoreFileSystem. The copy measures
			// progress against the compressed size and uses this task as its cancel check. Both
			// streams are closed in finally with close errors ignored, and I/O, state and index
			// errors are rethrown as FileException.
			try {
				// get operator
				os = ((MediaStoreFileSystem) ExtractTask.this.fileOperator.getFileSystem())
					.openOutputStream(item.getPath(), null);

				if (os == null)
					throw new FileException("get outputstream failed");

				try {
					is = ExtractTask.this.zipFile.getInputStream(entry);
					StreamUtils.copyStreamWithProgress(is, os, entry.getCompressedSize(), this, listener);

				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException ignore) {
						}
					}

					if (is != null) {
						try {
							is.close();
						} catch (IOException ignore) {
						}
					}
				}

			} catch (IllegalStateException e) {
				AnalyticsTracker.getInstance().logMessage("EXWRITE:" + e.getMessage() + ":" + ExtractTask.this.getResult().name() + ":" + (ExtractTask.this.pendingEntries == null));
				throw new FileException(e);
			} catch (IOException e) {
				throw new FileException(e);
			} catch (ArrayIndexOutOfBoundsException e) {
				AnalyticsTracker.getInstance().logMessage("EOWF:" + entry.getSize() + ":" + entry.getName());
				throw new FileException(e);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The destination's parent folder is created first unless it is virtual or not found.
			// If creation fails, the entry fails without its file being touched.
			String dirPath = ExtractTask.this.currentFile.getParentPath();
			FileItem item = ExtractTask.this.fileOperator.getFile(dirPath);
			Integer errorCode = 0;

			if (item != null && !item.isVirtual()) {
				if (!ExtractTask.this.fileOperator.createFolder(item.getPath(), true)) {
					this.result = ExtractProgress.ExtractResult.FAILURE;
					return errorCode;
				}
			}

			// create folder
			if (this.entry.isDirectory()) {
				// A virtual destination folder cannot be created, so it must already exist;
				// otherwise code 2 asks the user.
				if (ExtractTask.this.currentFile.isVirtual()) {
					if (!ExtractTask.this.currentFile.exists()) {
						errorCode = 2;
					} else {
						this.result = ExtractProgress.ExtractResult.SUCCESS;
					}

				} else {
					// create folder
					if (ExtractTask.this.fileOperator.createFolder(ExtractTask.this.currentFile.getPath(), false)) {
						this.result = ExtractProgress.ExtractResult.SUCCESS;
					} else {
						this.result = ExtractProgress.ExtractResult.FAILURE;
					}
				}

				// extract file
			} else {
				// check if file already exists
				if (ExtractTask.this.currentFile.exists()) {
					// A folder at the file's path returns 2 whatever action was chosen.
					if (ExtractTask.this.currentFile.isDirectory()) {
						return 2;
					}

					// apply the chosen conflict action
					switch (this.conflictAction) {
					// No choice yet: returning 1 makes onPostExecute open the dialog.
					case 0:
						return 1;

					case 2:
						this.result = ExtractProgress.ExtractResult.SKIPPED;
						return errorCode;

					case 3:
						// The copy name replaces currentFile, so the write goes there instead.
						ExtractTask.this.currentFile = FileUtils.generateCopyEntry(ExtractTask.this.getContext(), ExtractTask.this.fileOperator, ExtractTask.this.currentFile);
						break;

					case 4:
						// Overwrite deletes the existing file first; if the delete fails, the
						// entry fails.
						if (!ExtractTask.this.fileOperator.delete(ExtractTask.this.currentFile)) {
							this.result = ExtractProgress.ExtractResult.FAILURE;
							return errorCode;
						}
						break;
					}
				}

				// try to extract entry to file system
				try {
					this.extractEntry(this.entry, ExtractTask.this.currentFile, new ProgressListener() {
						private long reported;

						// Running counts of 4096 and then 8192 add 4096 twice to the shared
						// bytesDone.
						@Override
						public void onProgress(long bytes, long total) {
							// bytes is the running count of this entry, so only the step is added.
							ExtractTask.this.getProgress().addBytesDone(bytes - reported);
							reported = bytes;
						}
					});
					this.result = ExtractProgress.ExtractResult.SUCCESS;
				} catch (CancelledException e) {
					// remove partially decompressed file
					ExtractTask.this.fileOperator.delete(ExtractTask.this.currentFile);
					this.result = ExtractProgress.ExtractResult.FAILURE;
				} catch (FileException e) {
					if (!ExtractTask.this.errorReported) {
						ExtractTask.this.errorReported = true;// only report once.
						AnalyticsTracker.getInstance().logMessage("EXERR:" + e.getMessage());
					}

					e.printStackTrace();
					this.result = ExtractProgress.ExtractResult.FAILURE;
				}
			}

			return errorCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Code 0 records the result and moves to the next entry. Codes 1 and 2 stop the chain
			// until the dialog listener resumes it.
			switch (result.intValue()) {
			case 0:
				ExtractTask.this.getProgress().addResult(this.result, 1);

				// record failures
				if (this.result == ExtractProgress.ExtractResult.FAILURE) {
					ExtractTask.this.getProgress().appendLog(this.entry.getName());
				}

				ExtractTask.this.markRunning();
				ExtractTask.this.processNext();
				break;

			case 1:
			case 2:
				ExtractTask.this.showErrorDialog(this.entry, result.intValue());
				break;
			}
		}

		@Override
		protected void onCancelled(Integer result) {
			ExtractTask.this.notifyComplete();
		}
	}
}
