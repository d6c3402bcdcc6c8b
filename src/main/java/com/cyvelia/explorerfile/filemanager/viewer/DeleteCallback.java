/*
 * Finishes a delete started from the viewer: it toasts the title, and on success it removes the
 * item from both lists, then closes the viewer when no images remain or reloads the pager.
 */
package com.cyvelia.explorerfile.filemanager.viewer;

import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.task.OperationLauncher;

class DeleteCallback implements OperationLauncher.OnFinishedListener {
	final ImageViewerActivity activity;
	final FileItem file;
    final FileItem fileEntry;

	DeleteCallback(ImageViewerActivity activity, FileItem file, FileItem fileEntry) {
		this.activity = activity;
		this.file = file;
		this.fileEntry = fileEntry;
	}

	@Override
	public void onFinished(OperationLauncher.Result result, String title, String message) {
		Toast.makeText(activity, title, Toast.LENGTH_LONG).show();
		if (result == OperationLauncher.Result.SUCCESS) {
			// Removing from both lists keeps imageFiles and allFiles aligned by index, which the
			// menu handler depends on.
			activity.imageFiles.remove(file);
            activity.allFiles.remove(fileEntry);
			if(activity.imageFiles.isEmpty()){
				activity.finish();
			}else{
				((ImagePagerController) activity.getController()).reloadCursor();
			}
		}
	}
}
