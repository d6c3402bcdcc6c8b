/*
 * Creates a single file or folder at a given path on a file source. start sets the totals to one
 * item and zero bytes, then CreateWorker checks whether the path exists and, if not, creates it in
 * the background. onPostExecute records one success or failure, notes whether an existing item
 * caused the failure and calls finish; onComplete turns the counts into the result and
 * getResultMessage picks the text from it. The file source is acquired in the constructor and
 * released in closeFileSystems.
 */
package com.cyvelia.explorerfile.filemanager.task;

import android.content.Context;
import android.text.TextUtils;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;

public class CreateTask extends BaseOperation {
    private FileSource fileSystem;
    private String name;
    /**
     * Lets getResultMessage show the "already exists" text in place of the generic failure.
     */
    private boolean exists;
    private CreateWorker worker;
    private boolean isFolder;

    public CreateTask(OperationLauncher.OnFinishedListener listener, FileSource fileSystem, String name, boolean isFolder) {
        super(listener);
        this.fileSystem = fileSystem;
        this.name = name;
        this.isFolder = isFolder;
        this.fileSystem.acquire();
    }

    @Override
    public String getSourcePath() {
        return "";
    }

    @Override
    public String getTargetPath() {
        return TextUtils.isEmpty(this.name) ? "" : this.name;
    }

    @Override
    public String getTargetName() {
        return getTargetDisplayName();
    }


    @Override
    public void start() {
        attachToService();
        // A total of one item means onComplete reports success only when that one result is a
        // success.
        getProgress().setTotalBytes(0L);
        getProgress().setTotalCount(1);

        // Detaches before the worker starts.
        detachFromService();

        worker = new CreateWorker();
        worker.executeParallel();
    }

    @Override
    public int getMode() {
        return 6;
    }

    @Override
    public String getActionLabel() {
        Context context = getContext();
        int i = isFolder ? R.string.dialog_title_new_folder : R.string.dialog_title_new_file;
        return context.getString(i);
    }


    @Override
    public String getResultMessage() {
        switch (getResult()) {
            case SUCCESS:
                int successId;
                Context context = getContext();
                if (isFolder) {
                    successId = R.string.dialog_msg_create_folder_success;
                } else {
                    successId = R.string.dialog_msg_create_file_success;
                }
                return context.getResources().getString(successId);

            case FAILURE:
                // An existing item takes precedence over the folder or file failure text.
                if (exists) return getContext().getResources().getString(R.string.dialog_msg_file_exists);

                int failureId;
                if (isFolder) {
                    failureId = R.string.dialog_msg_create_folder_failure;
                } else {
                    failureId = R.string.dialog_msg_create_file_failure;
                }
                return getContext().getResources().getString(failureId);

            case CANCELLED:
                return getContext().getResources().getString(R.string.create_cancelled);

            default:
                return null;

        }
    }

    @Override
    protected String getErrorMessage() {
        return "";
    }

    @Override
    public void reportResult() {
        String command = isFolder ? "folder_create" : "file_create";
        String eventLabel = AnalyticsTracker.ResultLabels.getResultLabel(getResult());
        AnalyticsTracker.getInstance()
                .event("command", command)
                .withParam("result", eventLabel)
                .withParam("loc", fileSystem.getLocationType().getName())
                .send();
    }

    @Override
    protected void onCancel() {
        boolean cancelled = false;

        // The worker reports completion from its own onCancelled callback, so notifyComplete is
        // called here only when it was not running.
        if (isTaskRunning(worker)) {
            worker.cancel();
            cancelled = true;
        }

        setResult(OperationLauncher.Result.CANCELLED);
        markClosed();

        if (!cancelled) {
            notifyComplete();
        }
    }

    @Override
    public void closeFileSystems() {
        fileSystem.release();
    }

    @Override
    protected void onComplete() {
        int success = getProgress().getSuccessCount();
        // Example: a total of 1 with 0 successes gives FAILURE.
        if (getProgress().getTotalCount() == success) {
            setResult(OperationLauncher.Result.SUCCESS);
        } else {
            setResult(OperationLauncher.Result.FAILURE);
        }

        markDone();
        notifyComplete();
    }

    private class CreateWorker extends PriorityAsyncTask<Void, Void, Boolean> {
        private boolean alreadyExists;

        public CreateWorker() {
            super(PriorityAsyncTask.Priority.NORMAL);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A null item is treated as absent, so creation is still attempted.
            FileItem file = fileSystem.getFile(name);
            if (file == null || !file.exists()) {
                // Cancellation is checked just before creating, and yields false without touching
                // the file source.
                return isCancelled() ? false : isFolder ? Boolean.valueOf(fileSystem.createFolder(name, false)) : Boolean.valueOf(fileSystem.createFile(name));
            } else {
                alreadyExists = true;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                getProgress().addResult(ExtractProgress.ExtractResult.SUCCESS, 1);
                markRunning();
            } else {
                getProgress().addResult(ExtractProgress.ExtractResult.FAILURE, 1);
                // Reset on every failure, so a create failure that is not a name clash never shows
                // the "exists" text.
                if (alreadyExists) {
                    exists = true;
                } else {
                    exists = false;
                }
            }
            finish();
        }

        @Override
        protected void onCancelled(Boolean result) {
            notifyComplete();
        }
    }
}
