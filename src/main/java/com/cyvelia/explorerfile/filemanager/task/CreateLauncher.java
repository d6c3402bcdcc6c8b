/*
 * Keeps one shared launcher that stores a folder name, file source, prefix and name list, then
 * builds an ExtractTask from them with the stored listener once createOperation is called.
 */
package com.cyvelia.explorerfile.filemanager.task;

import com.cyvelia.explorerfile.filemanager.category.FileSource;

import java.util.List;

public class CreateLauncher extends OperationLauncher {
	private static CreateLauncher instance = null;

    private String folderName;
    private String prefix;
    private List<String> names;
    private FileSource operations;

    public static CreateLauncher getInstance() {
        if (instance == null) {
            instance = new CreateLauncher();
        }
        return instance;
    }

    /**
     * Only stores the arguments and the listener; no operation exists until createOperation runs,
     * and because the launcher is shared a later launch replaces every stored value.
     */
    public void launch(String folderName, FileSource operations, String prefix, List<String> names, OnFinishedListener listener) {
        this.operations = operations;
        this.folderName = folderName;
        this.prefix = prefix;
        this.names = names;
        setListener(listener);
    }

    @Override
    public BaseOperation createOperation() {
        // Uses whatever the last launch stored; before any launch call all these fields are null.
        return new ExtractTask(getListener(), folderName, operations, prefix, names);
    }
}
