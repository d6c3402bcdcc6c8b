package com.cyvelia.explorerfile.filemanager.task;

import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;

import java.util.List;

/**
 * Singleton holding the parameters for the next operation; createOperation builds a DeleteTask
 * from them. start does not reset count or size, so they keep their last set values across uses.
 */
public class DeleteLauncher extends OperationLauncher {
    private static DeleteLauncher instance;
    private FileSource fileSystem;
    private List<FileItem> files;
    private int count;
    private long size;

    public static DeleteLauncher getInstance() {
        if (instance == null) {
            instance = new DeleteLauncher();
        }
        return instance;
    }


    public void start(FileSource fileSystem, List<FileItem> files, OnFinishedListener listener) {
        this.fileSystem = fileSystem;
        this.files = files;
        setListener(listener);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<FileItem> getFiles() {
        return files;
    }

    @Override
    public BaseOperation createOperation() {
        return new DeleteTask(getListener(), this.fileSystem, this.files, this.count, this.size);
    }
}
