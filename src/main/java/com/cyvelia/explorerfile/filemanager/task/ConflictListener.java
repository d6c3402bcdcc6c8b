/*
 * Acts on the user's answer from the file conflict dialog shown by CompressTask. Cancelling stops
 * the task, while picking a copy name or replacing the existing file starts a new ZipWorker on the
 * chosen target. Other actions are ignored, and exceptions are printed and end the callback.
 */
package com.cyvelia.explorerfile.filemanager.task;

import com.cyvelia.explorerfile.filemanager.category.FileUtils;
import com.cyvelia.explorerfile.filemanager.dialog.FileConflictDialog;

class ConflictListener implements FileConflictDialog.ConflictCallback {
    final CompressTask task;

    ConflictListener(CompressTask compressTask) {
        this.task = compressTask;
    }

    @Override
    public void onConflictResolved(int action, boolean applyToAll) {
        switch (action) {
            // cancel the operation
            case 2:
                try {
                    task.cancel();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            // write to a new copy name
            case 3:
                try {
                    // Swapping targetFile first makes the worker write to, and getTargetPath
                    // report, the copy name.
                    task.targetFile = FileUtils.generateCopyEntry(task.getContext(), task.fileSystem, task.targetFile);
                    task.zipTask = task.new ZipWorker();
                    task.zipTask.execute();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            // replace the existing file
            case 4:
                try {
                    // The existing file is deleted before the worker opens its output stream on
                    // the same path.
                    task.fileSystem.delete(task.targetFile);
                    task.zipTask = task.new ZipWorker();
                    task.zipTask.execute();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }
}
