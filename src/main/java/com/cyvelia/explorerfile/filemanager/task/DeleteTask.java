/*
 * Deletes a list of file items from a file source on a background worker while filling in shared
 * progress. The constructor opens the source, start sets the byte and count totals and runs a
 * DeleteWorker, and the worker either deletes each item in one call or walks folders recursively,
 * recording a success or failure per top-level item or per leaf file. When the worker ends,
 * onComplete compares the success count with the same expected total to pick SUCCESS or FAILURE,
 * while onCancel stops the worker and marks the operation cancelled. closeFileSystems closes the
 * source opened in the constructor.
 */
package com.cyvelia.explorerfile.filemanager.task;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;

import java.util.List;

/**
 * Deletion operation
 */
public class DeleteTask extends BaseOperation {
    /**
     * Written by the worker thread as it moves through items and read by getTargetPath for
     * display.
     */
    private FileItem currentItem;
    private List<FileItem> items;
    private FileSource operations;
    private DeleteWorker worker;
    /**
     * Expected number of results when the source lacks direct delete, and the number shown in the
     * success message in every case.
     */
    private int count = 0;
    private long totalBytes = 0;

    /**
     * True when the source supports direct delete; then each top-level item counts once and
     * items.size() is the expected total, otherwise the caller's count is used.
     */
    private boolean useItemCount = true;

    /**
     * Constructor
     *
     * @param listener  result listener
     * @param operations  filesource
     * @param items  list of items to delete
     * @param totalBytes  count of bytes to be deleted
     */
    public DeleteTask(OperationLauncher.OnFinishedListener listener, FileSource operations, List<FileItem> items,
                      int count, long totalBytes) {
        super(listener);
        this.operations = operations;
        this.items = items;
        this.count = count;
        this.totalBytes = totalBytes;
        useItemCount = operations.supportsDirectDelete();
        // Opened here and closed only in closeFileSystems, so the source stays open for the whole
        // life of the task.
        operations.open();
    }

    @Override
    public String getSourcePath() {
        return "";
    }

    @Override
    public String getTargetPath() {
        return currentItem == null ? "" : currentItem.getPath();
    }

    @Override
    public String getTargetName() {
        return getTargetDisplayName();
    }

    @Override
    public void start() {

        attachToService();
        // Both branches set the same byte total and differ only in the count: three selected
        // folders give a total of 3 with direct delete, or the caller's count otherwise.
        getProgress().setUseCountProgress(true);
        if (useItemCount == true) {
            getProgress().setTotalBytes(totalBytes);
            getProgress().setTotalCount(items.size());
        }else {
            getProgress().setTotalBytes(totalBytes);
            getProgress().setTotalCount(count);
        }
        detachFromService();

        // Start deletion
        worker = new DeleteWorker();
        worker.executeParallel();
    }

    @Override
    public int getMode() {
        return 7;
    }

    @Override
    public String getActionLabel() {
        return getContext().getString(R.string.dialog_title_delete_file);
    }

    @Override
    public String getResultMessage() {
        String text = null;
        switch (getResult()) {
            case SUCCESS:
                text = getContext().getResources().getQuantityString(
                        R.plurals.deleted_items_plurals, count, count);
                break;
            case FAILURE:
                text = getContext().getString(R.string.delete_failed);
                break;
            case CANCELLED:
                text = getContext().getString(R.string.delete_cancelled);
                break;
        }
        return text;
    }

    @Override
    protected String getErrorMessage() {
        String text = "";
        switch (getResult()) {
            case FAILURE:
                // The log holds the names of items whose deletion returned false, appended by the
                // worker.
                text = getProgress().getLog();
                break;
        }
        return text;
    }

    @Override
    public void reportResult() {
        String result = AnalyticsTracker.ResultLabels.getResultLabel(getResult());

        AnalyticsTracker.getInstance()
                .event("command", "file_delete")
                .withParam("result", result)
                .withParam("loc", operations.getLocationType().getName())
                .withValue(getProgress().getProcessedCount())
                .send();
    }

    @Override
    protected void onCancel() {
        boolean cancelled = false;
        // A running worker later reaches onCancelled, which calls notifyComplete; when it is not
        // running nothing else would, so it is called here.
        if (isTaskRunning(worker)) {
            worker.cancel();
            cancelled = true;
        }
        setResult(OperationLauncher.Result.CANCELLED);

        markClosed();

        // If a worker can't be cancelled, notify manually
        if (!cancelled)
            notifyComplete();
    }

    @Override
    public void closeFileSystems() {
        operations.close();
    }

    @Override
    protected void onComplete() {
        boolean finished = false;
        if (useItemCount == true) {
            // Compared with the same total chosen in start; any failed deletion or an early stop
            // leaves the success count short and gives FAILURE.
            finished = getProgress().getSuccessCount() == items.size();
        }else {
            finished = getProgress().getSuccessCount() == count;
        }
        if (finished) {
            setResult(OperationLauncher.Result.SUCCESS);
        } else {
            setResult(OperationLauncher.Result.FAILURE);
        }
        markDone();
        notifyComplete();
    }

    /**
     * Delete worker task
     */
    private class DeleteWorker extends PriorityAsyncTask<Void, Void, Integer> {

        public DeleteWorker() {
            super(Priority.NORMAL);
        }

        private boolean deleteItem(FileItem item) throws CancelledException, FileException {
            // Checked at every recursion step so a cancel interrupts deep folder trees; the
            // exception unwinds to doInBackground, whose next loop check sees isCancelled and
            // returns.
            if (isCancelled()) throw new CancelledException();

            // Update current file
            currentItem = item;

            // If folder, delete child items
            if (item.isDirectory()) {
                boolean result = true;
                // Children go first because a folder is deleted only after it is emptied; the
                // first failing child stops the walk and leaves the folder in place, and folders
                // add no result to progress themselves.
                for (FileItem child : operations.listFiles(item)) {
                    if (!deleteItem(child)) {
                        result = false;
                        break;
                    }
                }
                if (result && !operations.delete(item)) {
                    result = false;
                }
                return result;
            }

            // Otherwise, it's just a leaf item
            long count = item.getSize();
            boolean deleted = false;
            if (operations.delete(item)) {
                // Delete is successful - update progress, continue
                getProgress().addBytesDone(count);
                getProgress().addResult(ExtractProgress.ExtractResult.SUCCESS, 1);
                deleted = true;
            } else {
                getProgress().addResult(ExtractProgress.ExtractResult.FAILURE, 1);
                getProgress().appendLog(item.getName());
            }
            markRunning();
            return deleted;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Iterate over items
            for (FileItem item : items) {
                if (isCancelled()) {
                    return 0;
                }

                currentItem = item;
                // Direct delete removes a whole item in one call, so a folder counts as one result
                // and its getSize value is added as done bytes.
                if (operations.supportsDirectDelete() == true) {
                    if (operations.deleteDirect(item) == true) {
                        // Delete is successful - update progress, continue
                        getProgress().addBytesDone(item.getSize());
                        getProgress().addResult(ExtractProgress.ExtractResult.SUCCESS, 1);
                    } else {
                        getProgress().addResult(ExtractProgress.ExtractResult.FAILURE, 1);
                        getProgress().appendLog(item.getName());
                    }
                } else {
                    try {
                        deleteItem(item);
                    } catch (FileException e) {
                        e.printStackTrace();
                    } catch (CancelledException e) {
                        // next...
                    }
                }
                markRunning();
            }
            // Always 0; success or failure is decided from the progress counts, not from this
            // value.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            finish();
        }

        @Override
        protected void onCancelled(Integer integer) {
            notifyComplete();
        }
    }
}
