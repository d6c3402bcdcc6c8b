/*
 * Singleton holding the parameters for the next create operation. start stores the file source,
 * parent path, file-or-folder choice and listener, setName supplies the item name, and
 * createOperation joins path and name into a new CreateTask.
 */
package com.cyvelia.explorerfile.filemanager.task;

import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;

public class CreateTaskFactory extends OperationLauncher {
    private static CreateTaskFactory instance;
    private FileSource fileSystem;
    private String path;
    private String name;
    private boolean folder;

    public static CreateTaskFactory getInstance() {
        if (instance == null) {
            instance = new CreateTaskFactory();
        }
        return instance;
    }

    /**
     * Does not set the name, so setName must be called before createOperation or the name from the
     * previous use is joined instead.
     */
    public void start(FileSource fileSystem, String path, boolean folder, OnFinishedListener listener) {
        this.fileSystem = fileSystem;
        this.path = path;
        this.folder = folder;
        setListener(listener);
    }

    @Override
    public BaseOperation createOperation() {
        // Example: path "/sdcard/Docs" and name "notes" give a task for the joined path of the
        // two.
        return new CreateTask(getListener(), this.fileSystem, PathUtils.joinPath(this.path, this.name), this.folder);
    }

    public void setName(String name) {
        this.name = name;
    }
}
