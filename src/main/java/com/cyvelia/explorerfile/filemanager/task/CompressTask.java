/*
 * Compresses the selected files and folders into one zip archive in basePath, in two background
 * stages. PrepareTask first walks every source recursively to total the entry count and file
 * bytes. If the scan succeeds and the archive already exists, a FileConflictDialog is shown and
 * ConflictListener chooses the next step; otherwise ZipWorker starts at once. ZipWorker writes
 * each entry through a ZipOutputStream, recording one success or failure per entry and byte
 * progress as it copies. onComplete compares those counts with the scan totals and the archive
 * flag to pick the result, and onCancel stops whichever stage is running.
 */
package com.cyvelia.explorerfile.filemanager.task;

import android.os.Bundle;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.category.MediaStoreFileSystem;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.category.StreamUtils;
import com.cyvelia.explorerfile.filemanager.dialog.FileConflictDialog;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressTask extends BaseOperation {

    /**
     * Package-private because ConflictListener reads it to rename or delete the target.
     */
    FileSource fileSystem;
    private List<FileItem> sourceFiles;
    private String basePath;
    private String zipName;
    /**
     * Scan stage; onCancel checks whether it is still running before cancelling it.
     */
    private PrepareTask scanTask;
    private FileItem currentFile;
    /**
     * Replaced by ConflictListener when the user resolves a name conflict.
     */
    ZipWorker zipTask;
    /**
     * Resolved in start; ConflictListener may swap it for a copy name before the worker runs.
     */
    FileItem targetFile;
    /**
     * Set from ZipWorker's result and false until the worker returns true.
     */
    private boolean archiveWritten;

    public CompressTask(OperationLauncher.OnFinishedListener listener, FileSource fileSystem, List<FileItem> sourceFiles, String basePath, String zipName) {
        super(listener);
        this.fileSystem = fileSystem;
        this.sourceFiles = sourceFiles;
        this.basePath = basePath;
        // Example: "backup" becomes "backup.zip", while "photos.tar" contains a dot and is kept as
        // is.
        this.zipName = zipName + (zipName.contains(".") ? "" : ".zip");
        // Paired with release in closeFileSystems.
        this.fileSystem.acquire();
    }

    @Override
    public String getSourcePath() {
        // Only set for plain files as they are written, so it names the last file started, never a
        // directory.
        return currentFile == null ? "" : currentFile.getPath();
    }

    @Override
    public String getTargetPath() {
        return targetFile == null ? "" : targetFile.getPath();
    }

    @Override
    public String getTargetName() {
        return getTargetDisplayName();
    }

    @Override
    protected void onCancel() {
        boolean cancelled = false;

        // A running stage reports completion from its own onCancelled callback; only when neither
        // stage was running is notifyComplete called here.
        if (isTaskRunning(scanTask)) {
            scanTask.cancel();
            cancelled = true;
        }
        if (isTaskRunning(zipTask)) {
            zipTask.cancel();
            cancelled = true;
        }

        setResult(OperationLauncher.Result.CANCELLED);
        markClosed();

        if (!cancelled) {
            notifyComplete();
        }
    }

    @Override
    protected void onComplete() {
        // A zero total counts as failure, so an empty selection never reports success. Every
        // scanned file and directory must have been written: 3 scanned and 2 written gives
        // FAILURE. So must the archive itself.
        if (archiveWritten && getProgress().getTotalCount() != 0 && getProgress().getTotalCount() == getProgress().getSuccessCount()) {
            setResult(OperationLauncher.Result.SUCCESS);
        } else {
            setResult(OperationLauncher.Result.FAILURE);
        }

        markDone();
        notifyComplete();
    }

    @Override
    public void closeFileSystems() {
        fileSystem.release();
    }

    @Override
    public void start() {
        attachToService();

        // The archive lives next to the sources, at basePath joined with the final zip name.
        targetFile = fileSystem.getFile(PathUtils.joinPath(basePath, zipName));
        // a directory already carries the archive name, so append another extension
        if (targetFile.isDirectory()) {
            targetFile = fileSystem.getFile(PathUtils.joinPath(basePath, zipName + ".zip"));
        }

        scanTask = new PrepareTask();
        // The scan runs first; the worker is only created once it succeeds.
        scanTask.executeParallel();
    }

    /**
     * errCode is 1 when the target exists at the time the dialog is built, else 0; the user's
     * choice comes back through ConflictListener.
     */
    private void showResultDialog() {
        FileConflictDialog fileConflictDialog = new FileConflictDialog();
        Bundle extras = new Bundle();
        extras.putString("progressTypeString", getActionLabel());
        extras.putString("fileName", targetFile.getName());
        extras.putInt("errCode", targetFile.exists() ? 1 : 0);
        fileConflictDialog.setArguments(extras);
        fileConflictDialog.setListener(new ConflictListener(this));

        getService().showDialog(this, fileConflictDialog);
    }

    /**
     * Counts every file and every directory once in the total, but only files add bytes. Example:
     * a folder holding files of 10 and 20 bytes gives a count of 3 and 30 bytes. A directory whose
     * listing is null counts as one entry with no children. Cancellation is checked before each
     * entry is counted.
     */
    private void addEntries(FileItem entry, Cancelable task) throws CancelledException, FileException {
        if (task.isCancelled()) {
            throw new CancelledException();
        }
        if (!entry.isDirectory()) {
            getProgress().addTotalBytes(entry.getSize());
            getProgress().addTotalCount(1);
        } else {
            getProgress().addTotalCount(1);
            List<FileItem> children = fileSystem.listFiles(entry);
            if (children != null) {
                for (FileItem child : children) {
                    addEntries(child, task);
                }
            }
        }
    }

    /**
     * Writes the archive off the main thread and also serves as the byte progress listener;
     * reported holds the last byte count already added to progress.
     */
    class ZipWorker extends PriorityAsyncTask<Void, Void, Boolean> implements ProgressListener {
        private long reported;

        public ZipWorker() {
            super(PriorityAsyncTask.Priority.NORMAL);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ZipOutputStream zip = null;

            try {
                // A null stream ends the run as a failure before any entry is written.
                OutputStream zipOut = ((MediaStoreFileSystem) fileSystem.getFileSystem()).openOutputStream(targetFile.getPath(), null);

                if (zipOut == null) {
                    return false;
                }
                zip = new ZipOutputStream(zipOut);
                // Top-level sources get an empty parent path, so each sits at the archive root.
                for (FileItem source : sourceFiles) {
                    if (isCancelled()) {
                        throw new CancelledException();
                    }
                    writeEntry(source, "", zip, new ZipWorker());
                }

                // Closing writes the central directory; a failure there fails the run.
                zip.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (CancelledException e) {
                // Only cancellation deletes the partial archive; the other caught exceptions leave
                // whatever was written.
                fileSystem.delete(targetFile);
            } catch (FileException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zip != null) {
                    try {
                        // Closes a run that stopped early; the archive is already failed then.
                        zip.close();

                    } catch (IOException e) {
                    }
                }
            }
            // Reached after any caught exception, so the run counts as failed.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onComplete judges success from the progress counts and this flag.
            archiveWritten = result;
            CompressTask.this.finish();
        }

        @Override
        protected void onCancelled(Boolean result) {
            CompressTask.this.notifyComplete();
        }

        /**
         * Each file is copied with a listener of its own, which turns the running byte count of
         * that file into steps of the operation's progress.
         */
        @Override
        public void onProgress(long current, long total) {
            // Adds only the growth since the last call. Example: calls with 500 and then 1200 add
            // 500 and then 700 bytes.
            getProgress().addBytesDone(current - reported);
            reported = current;
        }


        /**
         * Entry names join the parent path with the item name. Example: parent "docs/" and folder
         * "img" give "docs/img/" with a trailing separator, and its file "a.png" becomes
         * "docs/img/a.png". An IOException records one failure, logs the entry name and rethrows
         * as FileException, which ends the whole run in doInBackground.
         */
        private void writeEntry(FileItem entry, String parentPath, ZipOutputStream zip, ProgressListener listener) throws CancelledException, FileException {
            BufferedInputStream input = null;
            try {
                if (entry.isDirectory()) {
                    zip.putNextEntry(new ZipEntry(parentPath + entry.getName() + PathUtils.separator));
                    // A directory counts as a success as soon as its entry is added, before its
                    // children are written.
                    getProgress().addResult(ExtractProgress.ExtractResult.SUCCESS, 1);

                    List<FileItem> children = fileSystem.listFiles(entry);
                    if (children != null) {
                        for (FileItem child : children) {
                            if (isCancelled()) {
                                throw new CancelledException();
                            }
                            writeEntry(child, parentPath + entry.getName() + PathUtils.separator, zip, new ZipWorker());
                        }
                    }
                } else {
                    // Makes getSourcePath report the file now being copied.
                    currentFile = entry;
                    markRunning();


                    // The input is opened before putNextEntry, so when opening throws an
                    // IOException no entry has been started for that file.
                    input = new BufferedInputStream(fileSystem.openInputStream(entry), 2048);
                    zip.putNextEntry(new ZipEntry(parentPath + entry.getName()));

                    getProgress().setCurrentEntrySize(entry.getSize());
                    // Copies with the entry size as the total; byte progress reaches the operation
                    // through the listener's onProgress.
                    StreamUtils.copyStreamWithProgress(input, zip, entry.getSize(), this, listener);
                    getProgress().addResult(ExtractProgress.ExtractResult.SUCCESS, 1);
                    markRunning();
                }

            } catch (IOException e) {
                getProgress().addResult(ExtractProgress.ExtractResult.FAILURE, 1);
                getProgress().appendLog(entry.getName());
                throw new FileException(e);
            } finally {
                // Closes each file's input even when copying fails; a close error is ignored.
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    private class PrepareTask extends PriorityAsyncTask<Void, Void, Boolean> {

        public PrepareTask() {
            super(PriorityAsyncTask.Priority.NORMAL);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                for (FileItem source : sourceFiles) {
                    // Any FileException or cancellation during the walk stops the scan and returns
                    // false.
                    addEntries(source, this);
                }
            } catch (CancelledException e) {
                return false;
            } catch (FileException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Detaches before either the dialog or the worker takes over.
                detachFromService();

                if (targetFile.exists()) {
                    showResultDialog();
                } else {
                    zipTask = new ZipWorker();
                    zipTask.executeParallel();
                }
            } else {
                // A failed or stopped scan ends the operation without creating the archive.
                CompressTask.this.finish();
            }

        }

        @Override
        protected void onCancelled(Boolean result) {
            CompressTask.this.notifyComplete();
        }
    }

    @Override
    public int getMode() {
        return 2;
    }

    @Override
    public String getActionLabel() {
        return getContext().getString(R.string.compressing);
    }

    @Override
    public String getResultMessage() {
        switch (getResult()) {
            case SUCCESS:
                // The success count includes directories as well as files, since both add a
                // success result.
                return getContext().getResources().getQuantityString(R.plurals.compressed_items_plurals, getProgress().getSuccessCount(),
                        getProgress().getSuccessCount(), getTargetPath());

            case FAILURE:
                return getContext().getResources().getString(R.string.compress_failed);

            case CANCELLED:
                return getContext().getResources().getString(R.string.compress_cancelled);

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
        // Sends the result label, the source location type and the processed count as the event
        // value.
        String eventLabel = AnalyticsTracker.ResultLabels.getResultLabel(getResult());
        AnalyticsTracker.getInstance()
                .event("command", "file_compress")
                .withParam("result", eventLabel)
                .withParam("loc", fileSystem.getLocationType().getName())
                .withValue(getProgress().getProcessedCount()).send();
    }
}
