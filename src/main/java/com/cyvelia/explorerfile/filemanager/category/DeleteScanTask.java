package com.cyvelia.explorerfile.filemanager.category;

import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.exception.FileException;

import java.util.List;

/**
 * Walks the given items and their folders in the background and counts the files, the folders
 * and the bytes that a delete would remove, telling the listener the running totals as it goes.
 */
public class DeleteScanTask extends PriorityAsyncTask<Void, Object, Void> {

    /**
     * Told the totals of a DeleteScanTask.
     */
    public interface DeleteProgressListener {
        /** The running totals, after each folder. */
        void onScanProgress(int fileCount, int folderCount, long totalSize);

        /**
         * The final totals. The file count comes second: it is what a recursive delete counts its
         * progress in.
         */
        void onScanFinished(int folderCount, int fileCount, long totalSize);
    }

    private final FileSource source;
    private final List<FileItem> items;
    private final DeleteProgressListener listener;
    private int fileCount;
    private int folderCount;
    private long totalSize;

    public DeleteScanTask(FileSource source, List<FileItem> items, DeleteProgressListener listener) {
        super(Priority.NORMAL);
        this.source = source;
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Holds the source while the scan runs, as callers may close it at once.
        source.begin();
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (FileItem item : items) {
            if (isCancelled()) {
                break;
            }
            scan(item);
        }
        return null;
    }

    private void scan(FileItem item) {
        if (!item.isDirectory()) {
            fileCount++;
            totalSize += item.getSize();
            return;
        }
        folderCount++;
        try {
            for (FileItem child : source.listFiles(item)) {
                if (isCancelled()) {
                    return;
                }
                scan(child);
            }
        } catch (FileException e) {
            // A folder that cannot be listed counts as empty.
            e.printStackTrace();
        }
        publishProgress(fileCount, folderCount, totalSize);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        listener.onScanProgress((Integer) values[0], (Integer) values[1], (Long) values[2]);
    }

    @Override
    protected void onPostExecute(Void result) {
        source.end();
        listener.onScanProgress(fileCount, folderCount, totalSize);
        listener.onScanFinished(folderCount, fileCount, totalSize);
    }

    @Override
    protected void onCancelled() {
        source.end();
    }
}
