/*
 * Keeps one shared launcher that stores a file source and a list of items and turns them into a
 * DownloadTask with the stored listener.
 */
package com.cyvelia.explorerfile.filemanager.task;

import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;

import java.util.List;

public class DownloadLauncher extends OperationLauncher {
	private static DownloadLauncher instance = null;

    private List<FileItem> items;
    private FileSource operations;

    public static DownloadLauncher getInstance() {
    	if (instance == null) {
    		instance = new DownloadLauncher();
    	}
    	return instance;
    }

    /**
     * Stores the arguments only; a later call replaces them for the next createOperation.
     */
    public void launch(FileSource operations, List<FileItem> items, OnFinishedListener listener) {
        this.operations = operations;
        this.items = items;
        setListener(listener);
    }

    @Override
    public BaseOperation createOperation() {
        return new DownloadTask(getListener(), operations, items);
    }
}
