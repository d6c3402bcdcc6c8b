package com.cyvelia.explorerfile.filemanager.task;

import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;

import java.util.List;

/**
 * Shared launcher for compressing: start stores the files and suggests an archive name, the
 * compress dialog may change it with setTargetName, and createOperation builds the CompressTask
 * that writes the archive next to the files.
 */
public class PasteStarter extends OperationLauncher {
    private static PasteStarter instance;
    private FileSource fileSystem;
    private List<FileItem> files;
    private String basePath;
    private String targetName;

    public static PasteStarter getInstance() {
        if (instance == null) {
            instance = new PasteStarter();
        }
        return instance;
    }

    /**
     * The suggested name is the single file's name without its extension, or the name of the
     * folder that holds several files.
     */
    public void start(FileSource fileSystem, List<FileItem> files, OnFinishedListener listener) {
        this.fileSystem = fileSystem;
        this.files = files;
        FileItem first = files.get(0);
        this.basePath = first.getParentPath();
        if (files.size() == 1) {
            String name = first.getName();
            int dot = name.lastIndexOf('.');
            this.targetName = dot > 0 ? name.substring(0, dot) : name;
        } else {
            String parent = this.basePath;
            this.targetName = parent.substring(parent.lastIndexOf('/') + 1);
        }
        setListener(listener);
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetName() {
        return targetName;
    }

    @Override
    public BaseOperation createOperation() {
        return new CompressTask(getListener(), fileSystem, files, basePath, targetName);
    }
}
