/*
 * Renames one file inside a FileSource as a background operation. The constructor computes the
 * target path as the file's parent path joined with the new name and acquires the source, which
 * closeFileSystems releases. start sets up progress for a single entry and runs RenameWorker in
 * parallel. The worker records one success or failure and finishes, and onComplete turns the
 * counts into a result. On cancellation, onCancel leaves the completion notice to the worker while
 * it is still running.
 */
package com.cyvelia.explorerfile.filemanager.task;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;

public class RenameTask extends BaseOperation {
	private RenameWorker worker;
	
	private FileSource source;
	private FileItem file;
	private String targetPath;
	private String newName;
	private boolean nameExists;
	
	public RenameTask(OperationLauncher.OnFinishedListener listener, FileSource source, String newName, FileItem file) {
		super(listener);
		this.source = source;
		this.newName = newName;
		this.file = file;
		this.targetPath = PathUtils.joinPath(this.file.getParentPath(), this.newName);
		this.source.acquire();
	}
	
    @Override
    public String getSourcePath() {
        return file == null ? "" : file.getPath();
    }

    @Override
    public String getTargetPath() {
        // Recomputed from the file rather than read from targetPath, and empty when no file is
        // set.
        return file == null ? "" : PathUtils.joinPath(file.getParentPath(), newName);
    }
	
    @Override
    public String getTargetName() {
        return getTargetDisplayName();
    }

	@Override
	public void start() {
		// Progress totals are set while attached to the service: one entry whose byte size is the
		// file's size.
		attachToService();
		getProgress().setTotalBytes(file.getSize());
		getProgress().setTotalCount(1);
		getProgress().setCurrentEntrySize(file.getSize());
		detachFromService();
		
		worker = new RenameWorker();
		worker.executeParallel();
	}

	@Override
	public int getMode() {
		return 8;
	}

	@Override
	public String getActionLabel() {
        return getContext().getString(R.string.dialog_title_rename_file);
	}

	@Override
	public String getResultMessage() {
		String message = null;
		switch(getResult()) {
		case SUCCESS:
            message = getContext().getResources().getString(R.string.dialog_msg_rename_file_success);
			break;
		case FAILURE:
			// The worker sets nameExists when the target already exists, so that case gets its own
			// message.
			if(nameExists)
	            message = getContext().getResources().getString(R.string.dialog_msg_file_exists);
			else
	            message = getContext().getResources().getString(R.string.dialog_msg_rename_file_failure);
			break;
		case CANCELLED:
			message = getContext().getResources().getString(R.string.rename_cancelled);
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
		String resultLabel = AnalyticsTracker.ResultLabels.getResultLabel(getResult());
		AnalyticsTracker.getInstance().event("command", "file_rename")
			.withParam("result", resultLabel)
			.withParam("loc", source.getLocationType().getName())
			.send();
	}

	@Override
	protected void onCancel() {
		boolean wasRunning = false;
		// A running worker is cancelled and its onCancelled sends the completion notice; otherwise
		// the notice is sent here, so it goes out once.
		if (isTaskRunning(worker)) {
			worker.cancel();
			wasRunning = true;
		}
		setResult(OperationLauncher.Result.CANCELLED);
		markClosed();
		if (!wasRunning) {
			notifyComplete();
		}
	}

	@Override
	public void closeFileSystems() {
		source.release();
	}
	
	@Override
	protected void onComplete() {
		// The total count is 1, so the result is SUCCESS only when the worker's single entry was
		// counted as a success.
		if (getProgress().getTotalCount() == getProgress().getSuccessCount()) {
			setResult(OperationLauncher.Result.SUCCESS);
		}
		else {
			setResult(OperationLauncher.Result.FAILURE);
		}
		markDone();
		notifyComplete();
	}

	private class RenameWorker extends PriorityAsyncTask<Void, Void, Boolean> {
        public RenameWorker() {
            super(PriorityAsyncTask.Priority.NORMAL);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            // Cleared on each run so an earlier name clash doesn't carry into this result.
            nameExists = false;

            FileItem newItem = source.getFile(targetPath);
            if (newItem == null) {
                // Rename failed
            } else if (newItem.exists()) {
            	nameExists = true;
            } else {
                // Only reached when the target name is free; a null lookup or an existing target
                // leaves result false.
                result = source.rename(file, newItem, this, null);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
            	getProgress().addResult(ExtractProgress.ExtractResult.SUCCESS, 1);
            } else {
            	getProgress().addResult(ExtractProgress.ExtractResult.FAILURE, 1);
            }
            finish();
        }

		@Override
        protected void onCancelled(Boolean result) {
			notifyComplete();
		}
    }
}
