/*
 * Posted by DeleteTask after each OneDrive connection is removed. When run, it tells the dialog's
 * DeleteCallback, reached through getOwner(), that the entry with deleteId was removed.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import com.cyvelia.explorerfile.filemanager.LocationType;

class NotifyOneDriveDeletedRunnable implements Runnable {
    final DeleteConfirmDialog.DeleteTask task;
    final int deleteId;

    NotifyOneDriveDeletedRunnable(DeleteConfirmDialog.DeleteTask task, int deleteId) {
        this.task = task;
        this.deleteId = deleteId;
    }

    @Override
    public void run() {
        task.getOwner()
                .callback.onItemDeleted(LocationType.ONEDRIVE, deleteId);
    }
}
