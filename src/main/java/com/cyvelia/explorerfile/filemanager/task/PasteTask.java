package com.cyvelia.explorerfile.filemanager.task;

import android.content.Context;
import android.os.Bundle;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.category.FileUtils;
import com.cyvelia.explorerfile.filemanager.category.MediaStoreFileSystem;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.dialog.FileConflictDialog;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Copies or moves files and folders from one file source into a folder of another (or the same)
 * one. A scan first counts every file and folder with the bytes of the files. The items are then
 * pasted one at a time, folders by creating them and queueing their children. A name clash asks
 * the user through FileConflictDialog: skip, write under a copy name or overwrite (for a folder:
 * merge into it). A moved folder is removed once all of its children have moved.
 */
public class PasteTask extends BaseOperation {
    private List<FileItem> files;
    private FileSource source;
    private FileSource target;
    private FileItem targetDir;
    private boolean move;
    /**
     * Both sources see the same paths (both local, or the same location), so items can be renamed
     * across and a folder can be pasted into itself.
     */
    private boolean sameSpace;

    private Deque<Job> pendingJobs;
    private FileItem currentFile;
    private FileItem currentTarget;
    private boolean applyToAll;
    private int conflictAction;

    private PrepareTask prepareTask;
    private PasteEntryTask entryTask;

    public PasteTask(OperationLauncher.OnFinishedListener listener, List<FileItem> files, FileSource source,
                     FileSource target, FileItem targetDir, boolean move) {
        super(listener);
        this.files = files;
        this.source = source;
        this.target = target;
        this.targetDir = targetDir;
        this.move = move;
        // Both stay acquired until closeFileSystems releases them.
        this.source.acquire();
        this.target.acquire();
    }

    @Override
    public String getSourcePath() {
        return currentFile == null ? "" : currentFile.getPath();
    }

    @Override
    public String getTargetPath() {
        return currentTarget == null ? "" : currentTarget.getPath();
    }

    @Override
    public String getTargetName() {
        return getSourceDisplayName();
    }

    @Override
    public void start() {
        attachToService();
        applyToAll = false;
        prepareTask = new PrepareTask();
        prepareTask.executeParallel();
    }

    @Override
    public int getMode() {
        return move ? 1 : 0;
    }

    @Override
    public String getActionLabel() {
        return getContext().getString(move ? R.string.dialog_title_move_file : R.string.dialog_title_copy_file);
    }

    @Override
    public String getResultMessage() {
        Context context = getContext();
        switch (getResult()) {
            case SUCCESS:
                int count = getProgress().getSuccessCount();
                return context.getResources().getQuantityString(
                        move ? R.plurals.moved_items_plurals : R.plurals.copied_items_plurals, count, count);
            case FAILURE:
                return context.getString(R.string.paste_failed);
            case CANCELLED:
                return context.getString(R.string.paste_cancelled);
            default:
                return null;
        }
    }

    @Override
    protected String getErrorMessage() {
        // On failure the log holds the names of the items that could not be pasted.
        return getResult() == OperationLauncher.Result.FAILURE ? getProgress().getLog() : "";
    }

    @Override
    public void reportResult() {
        String label = AnalyticsTracker.ResultLabels.getResultLabel(getResult());
        AnalyticsTracker.getInstance()
                .event("command", move ? "file_move" : "file_copy")
                .withParam("result", label)
                .withParam("loc", target.getLocationType().getName())
                .withValue(getProgress().getProcessedCount())
                .send();
    }

    @Override
    protected void onCancel() {
        boolean cancelled = false;
        // A running task calls notifyComplete from its onCancelled.
        if (isTaskRunning(prepareTask)) {
            prepareTask.cancel();
            cancelled = true;
        }
        if (isTaskRunning(entryTask)) {
            entryTask.cancel();
            cancelled = true;
        }

        setResult(OperationLauncher.Result.CANCELLED);
        markClosed();

        // Nothing was running (for example while the conflict dialog is open), so no onCancelled
        // will come.
        if (!cancelled) {
            notifyComplete();
        }
    }

    @Override
    public void closeFileSystems() {
        pendingJobs = null;
        source.release();
        target.release();
    }

    @Override
    protected void onComplete() {
        // Skipped items count as done; a single failure, or a scan that could not count
        // everything, makes the paste a failure.
        int count = getProgress().getTotalCount();
        if (count != 0 && count == getProgress().getSuccessCount() + getProgress().getSkippedCount()) {
            setResult(OperationLauncher.Result.SUCCESS);
        } else {
            setResult(OperationLauncher.Result.FAILURE);
        }
        markDone();
        notifyComplete();
    }

    /**
     * Starts the next queued item, or finishes when none is left.
     */
    private void processNext() {
        if (pendingJobs != null && !pendingJobs.isEmpty()) {
            startJob(pendingJobs.poll(), applyToAll ? conflictAction : 0);
        } else {
            finish();
        }
    }

    private void startJob(Job job, int action) {
        entryTask = new PasteEntryTask(job, action);
        entryTask.executeParallel();
    }

    /**
     * code is the clash found by PasteEntryTask: 1 the target exists, 2 it exists as the other
     * type, 3 the target lies inside the source folder, 4 source and target are the same item.
     */
    private void showConflictDialog(Job job, int code) {
        FileConflictDialog dialog = new FileConflictDialog();
        Bundle bundle = new Bundle();
        bundle.putString("progressTypeString", getActionLabel());
        bundle.putString("fileName", job.source.getName());
        bundle.putBoolean("isDirectory", job.source.isDirectory());
        bundle.putBoolean("applyToAll", true);
        bundle.putInt("errCode", code);
        dialog.setArguments(bundle);
        dialog.setListener(new ConflictAnswer(job));

        getService().showDialog(this, dialog);
    }

    /**
     * Adds one to the count for every file and folder below and including item, and the length
     * of every file to the bytes.
     */
    private void measure(FileItem item, long[] totals, Cancelable task) throws CancelledException, FileException {
        if (task.isCancelled()) {
            throw new CancelledException();
        }
        totals[0]++;
        if (item.isDirectory()) {
            List<FileItem> children = source.listFiles(item);
            if (children != null) {
                for (FileItem child : children) {
                    measure(child, totals, task);
                }
            }
        } else {
            totals[1] += item.getSize();
        }
    }

    private boolean isSameSpace() {
        if (source.getFileSystem() instanceof MediaStoreFileSystem && target.getFileSystem() instanceof MediaStoreFileSystem) {
            return true;
        }
        return source.getLocationType() == target.getLocationType() && source.getLocationKey() == target.getLocationKey();
    }

    /**
     * One item to paste, or (removeFolder) a moved folder to delete after its children.
     */
    private static class Job {
        final FileItem source;
        final String targetPath;
        final boolean removeFolder;
        /**
         * Failed and skipped items counted when the folder's children were queued.
         */
        int failuresBefore;

        Job(FileItem source, String targetPath, boolean removeFolder) {
            this.source = source;
            this.targetPath = targetPath;
            this.removeFolder = removeFolder;
        }
    }

    /**
     * Counts the work and queues the selected items.
     */
    private class PrepareTask extends PriorityAsyncTask<Void, Void, Boolean> {

        public PrepareTask() {
            super(PriorityAsyncTask.Priority.NORMAL);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            sameSpace = isSameSpace();
            Deque<Job> jobs = new ArrayDeque<Job>();
            long[] totals = new long[2];
            try {
                for (FileItem file : files) {
                    measure(file, totals, this);
                    jobs.add(new Job(file, PathUtils.joinPath(targetDir.getPath(), file.getName()), false));
                }
            } catch (CancelledException e) {
                return false;
            } catch (FileException e) {
                e.printStackTrace();
                return false;
            }
            getProgress().setTotalCount((int) totals[0]);
            getProgress().setTotalBytes(totals[1]);
            pendingJobs = jobs;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            detachFromService();
            if (result) {
                processNext();
            } else {
                // Nothing was counted, so onComplete reports failure.
                finish();
            }
        }

        @Override
        protected void onCancelled(Boolean result) {
            notifyComplete();
        }
    }

    /**
     * Pastes one item. doInBackground returns 0 when the item is done (its result counted), or
     * the clash code that makes onPostExecute ask the user. action is the answer to apply: 0 asks,
     * 2 skips, 3 writes under a copy name, 4 overwrites (merges a folder).
     */
    private class PasteEntryTask extends PriorityAsyncTask<Void, Void, Integer> {
        private final Job job;
        private final int action;

        PasteEntryTask(Job job, int action) {
            super(PriorityAsyncTask.Priority.NORMAL);
            this.job = job;
            this.action = action;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                if (job.removeFolder) {
                    // Only a folder whose children all moved is removed, so nothing skipped or
                    // failed inside it is lost.
                    if (failures() == job.failuresBefore) {
                        source.delete(job.source);
                    }
                    return 0;
                }

                FileItem src = job.source;
                FileItem dst = target.getFile(job.targetPath);
                currentFile = src;
                currentTarget = dst;
                markRunning();

                if (dst == null) {
                    fail(src);
                    return 0;
                }

                int conflict = findConflict(src, dst);
                if (conflict != 0) {
                    if (action == 2) {
                        skip(src);
                        return 0;
                    } else if (conflict == 1 && action == 3 && !src.isDirectory()) {
                        dst = FileUtils.generateCopyEntry(getContext(), target, dst);
                        currentTarget = dst;
                    } else if (conflict == 1 && action == 4) {
                        // An existing file is replaced; an existing folder is merged into.
                        if (!dst.isDirectory()) {
                            if (!target.delete(dst)) {
                                fail(src);
                                return 0;
                            }
                            // The deleted item keeps answering exists(): paste onto a fresh one.
                            dst = target.getFile(job.targetPath);
                            currentTarget = dst;
                        }
                    } else {
                        return conflict;
                    }
                }

                if (src.isDirectory()) {
                    pasteFolder(src, dst);
                } else {
                    pasteFile(src, dst);
                }
            } catch (CancelledException e) {
                // onCancelled completes the operation.
            } catch (FileException e) {
                e.printStackTrace();
                getProgress().addResult(ExtractProgress.ExtractResult.FAILURE, 1);
                getProgress().appendLog(job.source.getName());
            }
            return 0;
        }

        private int findConflict(FileItem src, FileItem dst) {
            if (sameSpace && src.getPath().equals(dst.getPath())) {
                return 4;
            }
            if (sameSpace && src.isDirectory() && dst.getPath().startsWith(src.getPath() + "/")) {
                return 3;
            }
            if (dst.exists()) {
                return dst.isDirectory() != src.isDirectory() ? 2 : 1;
            }
            return 0;
        }

        private void pasteFolder(FileItem src, FileItem dst) throws FileException {
            if (!dst.exists() && !target.createFolder(dst.getPath(), false)) {
                fail(src);
                return;
            }
            List<FileItem> children = source.listFiles(src);
            getProgress().addResult(ExtractProgress.ExtractResult.SUCCESS, 1);

            // Children go to the front of the queue in their order; a moved folder's removal
            // comes after them.
            if (move) {
                Job removal = new Job(src, dst.getPath(), true);
                removal.failuresBefore = failures();
                pendingJobs.addFirst(removal);
            }
            if (children != null) {
                for (int i = children.size() - 1; i >= 0; i--) {
                    FileItem child = children.get(i);
                    pendingJobs.addFirst(new Job(child, PathUtils.joinPath(dst.getPath(), child.getName()), false));
                }
            }
        }

        private void pasteFile(FileItem src, FileItem dst) throws CancelledException {
            getProgress().setCurrentEntrySize(src.getSize());
            ByteCounter counter = new ByteCounter();
            // A rename only works within one space; across volumes it fails and the file is
            // copied and deleted instead.
            boolean done = move && sameSpace && target.rename(src, dst, this, counter);
            if (!done) {
                done = source.upload(src, target, dst, this, counter);
                if (done && move) {
                    done = source.delete(src);
                }
            }
            if (isCancelled()) {
                // A partly written copy is removed.
                if (!done) {
                    target.delete(dst);
                }
                throw new CancelledException();
            }
            if (done) {
                getProgress().addResult(ExtractProgress.ExtractResult.SUCCESS, 1);
            } else {
                fail(src);
            }
        }

        /**
         * A skipped folder counts as skipped with everything inside it.
         */
        private void skip(FileItem src) throws CancelledException, FileException {
            long[] totals = new long[2];
            measure(src, totals, this);
            getProgress().addResult(ExtractProgress.ExtractResult.SKIPPED, (int) totals[0]);
            getProgress().addBytesDone(totals[1]);
        }

        private void fail(FileItem src) {
            getProgress().addResult(ExtractProgress.ExtractResult.FAILURE, 1);
            getProgress().appendLog(src.getName());
        }

        private int failures() {
            return getProgress().getProcessedCount() - getProgress().getSuccessCount();
        }

        @Override
        protected void onPostExecute(Integer code) {
            if (code == 0) {
                markRunning();
                processNext();
            } else {
                showConflictDialog(job, code);
            }
        }

        @Override
        protected void onCancelled(Integer code) {
            notifyComplete();
        }
    }

    /**
     * Turns the running byte count of one file into steps of the operation's progress.
     */
    private class ByteCounter implements ProgressListener {
        private long reported;

        @Override
        public void onProgress(long current, long total) {
            getProgress().addBytesDone(current - reported);
            reported = current;
        }
    }

    /**
     * The user's answer for one clash: 1 cancels, any other answer reruns the item with it. With
     * applyToAll the answer is kept for every later clash.
     */
    private class ConflictAnswer implements FileConflictDialog.ConflictCallback {
        private final Job job;

        ConflictAnswer(Job job) {
            this.job = job;
        }

        @Override
        public void onConflictResolved(int action, boolean applyToAll) {
            PasteTask.this.applyToAll = applyToAll;
            PasteTask.this.conflictAction = action;
            if (action == 1) {
                cancel();
            } else {
                startJob(job, action);
            }
        }
    }
}
