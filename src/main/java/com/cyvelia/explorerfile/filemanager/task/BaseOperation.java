package com.cyvelia.explorerfile.filemanager.task;

import android.content.Context;
import android.text.TextUtils;

import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.service.CommandService;

/**
 * One file operation run by CommandService. Subclasses do the work in background tasks and
 * report through this class: markRunning after each step, finish when the work is over (which
 * calls onComplete), notifyComplete once at the very end, after a success, a failure or a cancel.
 */
public abstract class BaseOperation {
    private final OperationLauncher.OnFinishedListener listener;
    private final ExtractProgress progress;
    private OperationLauncher.Result result = OperationLauncher.Result.UNDEFINED;
    private CommandService service;
    /**
     * Set once the operation is cancelled or done; later cancel and finish calls are ignored.
     */
    private volatile boolean closed;
    private boolean completed;

    public BaseOperation(OperationLauncher.OnFinishedListener listener) {
        this.listener = listener;
        this.progress = new ExtractProgress(this);
    }

    public abstract void start();

    /**
     * 0 copy, 1 move, 2 compress, 3 extract, 4 download, 5 upload, 6 create, 7 delete, 8 rename.
     */
    public abstract int getMode();

    public abstract String getActionLabel();

    public abstract String getResultMessage();

    protected abstract String getErrorMessage();

    public abstract void reportResult();

    protected abstract void onCancel();

    public abstract void closeFileSystems();

    protected abstract void onComplete();

    public abstract String getSourcePath();

    public abstract String getTargetPath();

    public abstract String getTargetName();

    /**
     * Called by CommandService before start.
     */
    public void setService(CommandService service) {
        this.service = service;
    }

    public CommandService getService() {
        return service;
    }

    public Context getContext() {
        return service;
    }

    public ExtractProgress getProgress() {
        return progress;
    }

    public OperationLauncher.Result getResult() {
        return result;
    }

    public void setResult(OperationLauncher.Result result) {
        this.result = result;
    }

    /**
     * The operation is preparing (counting its work); the service's lists show it from now on.
     */
    protected void attachToService() {
        if (service != null) {
            service.refreshProgress();
        }
    }

    /**
     * Preparation is over: the progress dialog switches from its preparing text to the progress.
     */
    protected void detachFromService() {
        if (service != null) {
            service.markReady(this);
        }
    }

    /**
     * Progress changed; may be called from a background thread.
     */
    protected void markRunning() {
        if (service != null) {
            service.updateProgress(this);
        }
    }

    protected void markDone() {
        closed = true;
    }

    protected void markClosed() {
        closed = true;
    }

    protected boolean isTaskRunning(PriorityAsyncTask<?, ?, ?> task) {
        return task != null && task.getStatus() == PriorityAsyncTask.Status.RUNNING;
    }

    /**
     * The work is over: onComplete sets the result and completes the operation.
     */
    protected void finish() {
        if (!closed) {
            onComplete();
        }
    }

    public void cancel() {
        if (!closed) {
            onCancel();
        }
    }

    /**
     * Runs once: closes the file sources, reports the result, removes the operation from the
     * service and tells the listener.
     */
    protected void notifyComplete() {
        if (completed) {
            return;
        }
        completed = true;
        closed = true;
        closeFileSystems();
        reportResult();
        if (service != null) {
            service.finishProgress(this);
        }
        if (listener != null) {
            listener.onFinished(result, getResultMessage(), getErrorMessage());
        }
    }

    public String getSourceDisplayName() {
        return displayName(getSourcePath());
    }

    public String getTargetDisplayName() {
        return displayName(getTargetPath());
    }

    private static String displayName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
