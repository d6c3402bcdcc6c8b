/*
 * Makes file items from a file source available as local files, one by one on a background worker.
 * start adds every item's size and the item count to progress, then the worker skips items whose
 * local file is already current, downloads the rest through the file source, and records a success
 * or failure for each. onProgress turns byte callbacks into progress increments, and onComplete
 * sets SUCCESS only when every item succeeded. Cancelling stops the worker, and closeFileSystems
 * closes the source opened in the constructor.
 */
package com.cyvelia.explorerfile.filemanager.task;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;

import java.io.File;
import java.util.List;

/**
 * Download operation
 */
public class DownloadTask extends BaseOperation {
    private List<FileItem> items;
    private FileSource operations;
    private DownloadWorker worker;
    /**
     * Written by the worker and read by getSourcePath for display.
     */
    FileItem currentItem;

    /**
     * Constructor
     *
     * @param listener Result listener
     * @param operations filesource
     * @param items List of items to download
     */
    public DownloadTask(OperationLauncher.OnFinishedListener listener, FileSource operations, List<FileItem> items) {
        super(listener);
        this.operations = operations;
        this.items = items;
        // Stays open until closeFileSystems closes it.
        operations.open();
    }

    @Override
    public String getSourcePath() {
        return currentItem == null ? "" : currentItem.getPath();
    }

    @Override
    public String getTargetPath() {
        return "";
    }

    @Override
    public String getTargetName() {
        return getSourceDisplayName();
    }

    @Override
    public void start() {
        attachToService();
        // Cached items are included in the totals because the worker counts their length as done
        // bytes when it skips them, so progress can still reach the full total.
        for (FileItem item : items) {
            getProgress().addTotalBytes(item.getSize());
        }
        getProgress().setTotalCount(items.size());
        detachFromService();
        worker = new DownloadWorker();
        worker.executeParallel();
    }

    @Override
    public int getMode() {
        return 4;
    }

    @Override
    public String getActionLabel() {
        return getContext().getString(R.string.dialog_title_download_file);
    }

    @Override
    public String getResultMessage() {
        String text = null;
        switch (getResult()) {
            case SUCCESS:
                text = getContext().getResources().getString(R.string.download_complete);
                break;
            case FAILURE:
                text = getContext().getResources().getString(R.string.download_failed);
                break;
            case CANCELLED:
                text = getContext().getResources().getString(R.string.download_cancelled);
                break;
        }
        return text;
    }

    @Override
    protected String getErrorMessage() {
        return "";
    }

    @Override
    public void reportResult() {
        String result = AnalyticsTracker.ResultLabels.getResultLabel(getResult());

        AnalyticsTracker.getInstance()
                .event("command", "file_download")
                .withParam("result", result)
                .withParam("loc", operations.getLocationType().getName())
                .send();
    }

    @Override
    protected void onCancel() {
        boolean cancelled = false;
        if (isTaskRunning(worker)) {
            worker.cancel();
            cancelled = true;
        }

        setResult(OperationLauncher.Result.CANCELLED);
        markClosed();

        // If a worker can't be cancelled, notify manually
        if (!cancelled) notifyComplete();
    }

    @Override
    public void closeFileSystems() {
        operations.close();
    }

    @Override
    protected void onComplete() {
        boolean finished = false;
        // For example 5 items with one failed download give 4 of 5 successes and FAILURE; stopping
        // before the end also leaves the count short.
        finished = getProgress().getTotalCount() == getProgress().getSuccessCount();

        if (finished) {
            setResult(OperationLauncher.Result.SUCCESS);
        } else {
            setResult(OperationLauncher.Result.FAILURE);
        }
        markDone();
        notifyComplete();
    }

    /**
     * Download worker task
     */
    private class DownloadWorker extends PriorityAsyncTask<Void, Void, Boolean> implements ProgressListener {
        /**
         * Last byte position seen by onProgress, so each callback adds only the difference:
         * callbacks at 100 and then 250 add 100 and then 150 bytes.
         */
        private long reported;

        public DownloadWorker() {
            super(Priority.NORMAL);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            for (FileItem item : items) {
                if (isCancelled()) return false;

                // Update current file
                currentItem = item;
                File target = item.getFile();

                // The local copy counts as current when it exists, is no older than the item and
                // has the same length; then no download happens.
                if (target.exists() && target.lastModified() >= item.getLastModified()
                        && target.length() == item.getSize()) {
                    // Success - cached file is up to date, continue
                    getProgress().addResult(ExtractProgress.ExtractResult.SUCCESS, 1);
                    getProgress().addBytesDone(target.length());
                } else {
                    boolean result = operations.download(item, target, this, new DownloadWorker());
                    if (result) {
                        // Success - made the item available as a local file - continue
                        target.setReadable(true, false);
                        target.setWritable(true, false);
                        // Bytes for downloaded files arrive through onProgress, so none are added
                        // here.
                        getProgress().addResult(ExtractProgress.ExtractResult.SUCCESS, 1);
                    } else {
                        // Failure
                        getProgress().addResult(ExtractProgress.ExtractResult.FAILURE, 1);
                    }
                }
                markRunning();
            }
            // Returns true even when some items failed; the outcome comes from the progress counts
            // in onComplete.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            finish();
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            // Reached instead of onPostExecute after a cancel, so the completion notice still goes
            // out.
            notifyComplete();
        }

        /**
         * Each file is copied with a listener of its own, which turns the running byte count of
         * that file into steps of the operation's progress.
         */
        @Override
        public void onProgress(long current, long total) {
            getProgress().addBytesDone(current - reported);
            reported = current;
        }
    }
}
