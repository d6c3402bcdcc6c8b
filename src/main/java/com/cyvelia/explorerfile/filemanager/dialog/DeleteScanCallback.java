/*
 * Receives scan results for a DeleteProgressDialog and writes them into its views. onScanProgress
 * updates the running count and size texts. onScanFinished stores the totals on DeleteLauncher,
 * sets the confirmation message and shows the OK and Cancel buttons.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.task.DeleteLauncher;
import com.cyvelia.explorerfile.filemanager.category.DeleteScanTask;
import com.cyvelia.explorerfile.filemanager.category.FileUtils;

class DeleteScanCallback implements DeleteScanTask.DeleteProgressListener {
    final DeleteProgressDialog owner;

    DeleteScanCallback(DeleteProgressDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onScanFinished(int folderCount, int fileCount, long totalSize) {
        // Updates are dropped when owner.isAdded() is false or getActivity() is null.
        if (owner.isAdded() && owner.getActivity() != null) {
            // Publishes the scan's file count and total size on the shared DeleteLauncher.
            DeleteLauncher.getInstance().setCount(fileCount);
            DeleteLauncher.getInstance().setSize(totalSize);


            String infoText;
            // One item is named directly; any other count, including zero, uses the plural string,
            // so five items give the quantity string for 5.
            if (owner.items.size() == 1) {
                infoText = owner.getActivity().getResources().getString(R.string.confirm_delete_item,
                        owner.items.get(0).getName());
            } else {
                int itemCount = owner.items.size();
                infoText = owner.getActivity().getResources().getQuantityString(R.plurals.confirm_delete_items_plurals,
                        itemCount, itemCount);
            }

            owner.infoText.setText(infoText);
            // Reveals the buttons that onStart() hid while scanning.
            owner.positiveButton.setVisibility(View.VISIBLE);
            owner.negativeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScanProgress(int fileCount, int folderCount, long totalSize) {
        if (owner.isAdded() && owner.getActivity() != null) {
            // Formats fileCount before folderCount, matching this method's parameter order,
            // whereas onScanFinished receives folderCount first.
            owner.countText.setText(owner.getString(R.string.delete_file_count, fileCount, folderCount));
            owner.sizeText.setText(owner.getString(R.string.delete_file_size, FileUtils.formatFileSize(totalSize)));
        }
    }
}
