/*
 * Uploads one local file to a remote item on a destination FileSource as a background operation.
 * The constructor acquires both the source and the destination, and closeFileSystems releases
 * both. start sets progress for a single entry sized by the local file's length and runs
 * UploadWorker in parallel. The worker uploads, records one success or failure and finishes, and
 * onComplete maps the counts to a result. The analytics report names the destination's location
 * type.
 */
package com.cyvelia.explorerfile.filemanager.task;

import java.io.File;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;

public class UploadTask extends BaseOperation {
	private UploadWorker worker;
	
	private FileSource source;
	private File localFile;
	
	private FileSource destination;
	private FileItem remoteFile;
	
	public UploadTask(OperationLauncher.OnFinishedListener listener, FileSource source, File localFile, FileSource destination, FileItem remoteFile) {
		super(listener);
		this.source = source;
		this.localFile = localFile;
		this.destination = destination;
		this.remoteFile = remoteFile;
		this.source.acquire();
		this.destination.acquire();
	}
	
	@Override
    public String getSourcePath() {
        return localFile == null ? "" : localFile.getAbsolutePath();
    }

    @Override
    public String getTargetPath() {
        return remoteFile == null ? "" : remoteFile.getPath();
    }
    
    @Override
    public String getTargetName() {
        return getTargetDisplayName();
    }

	@Override
	public void start() {
		attachToService();
		// File.length() supplies both the total byte count and the size of the one entry; it is 0
		// if the local file does not exist.
		getProgress().setTotalBytes(localFile.length());
		getProgress().setTotalCount(1);
		getProgress().setCurrentEntrySize(localFile.length());
		detachFromService();
		
		worker = new UploadWorker();
		worker.executeParallel();
	}

	@Override
	public int getMode() {
		return 5;
	}

	@Override
	public String getActionLabel() {
        return getContext().getString(R.string.dialog_title_upload_file);
	}

	@Override
	public String getResultMessage() {
		String message = null;
		switch(getResult()) {
		case SUCCESS:
		    message = getContext().getResources().getString(R.string.upload_complete);
			break;
		case FAILURE:
		    message = getContext().getResources().getString(R.string.upload_failed);
			break;
		case CANCELLED:
		    message = getContext().getResources().getString(R.string.upload_cancelled);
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
		AnalyticsTracker.getInstance().event("command", "file_update")
			.withParam("result", resultLabel)
			.withParam("loc", destination.getLocationType().getName())
			.send();
	}

	@Override
	protected void onCancel() {
		boolean wasRunning = false;
		// If the worker is running it is cancelled and its onCancelled sends the completion
		// notice; otherwise the notice is sent here directly.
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
		destination.release();
	}
	
	@Override
	protected void onComplete() {
		// With a total count of 1, a single recorded success gives SUCCESS and anything else gives
		// FAILURE.
		if (getProgress().getTotalCount() == getProgress().getSuccessCount()) {
			setResult(OperationLauncher.Result.SUCCESS);
		}
		else {
			setResult(OperationLauncher.Result.FAILURE);
		}
		markDone();
		notifyComplete();
	}

	private class UploadWorker extends PriorityAsyncTask<Void, Void, Boolean> implements ProgressListener {
        /**
         * Last cumulative byte count seen from the upload, starting at 0, used to turn running
         * totals into increments.
         */
        private long reported;

        public UploadWorker() {
            super(PriorityAsyncTask.Priority.NORMAL);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
        	// The local file is looked up through the source by its absolute path, and this worker
        	// is passed as the progress listener.
        	FileItem file = source.getFile(localFile.getAbsolutePath());
    		return source.upload(file, destination, remoteFile, this, new UploadWorker());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
            	getProgress().addResult(ExtractProgress.ExtractResult.SUCCESS, 1);
            	markRunning();
            } else {
            	getProgress().addResult(ExtractProgress.ExtractResult.FAILURE, 1);
            }
            finish();
        }

		@Override
        protected void onCancelled() {
			notifyComplete();
		}

        /**
         * Each file is copied with a listener of its own, which turns the running byte count of
         * that file into steps of the operation's progress.
         */
        @Override
        public void onProgress(long current, long total) {
            // Only the increase since the previous call is added: calls with 300 and then 800 add
            // 300 and then 500, so the operation's byte total ends at the last current value.
            getProgress().addBytesDone(current - reported);
            reported = current;
        }
    }
}
