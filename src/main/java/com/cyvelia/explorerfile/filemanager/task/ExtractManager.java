/*
 * Holds the settings for one operation on a single selected file in a lazily created shared
 * instance, and builds that operation from them. init must run first: it stores the file source,
 * file and listener, records whether the file exists, and sets the target path to the file's name.
 * setTargetPath can replace that path before createOperation hands it to a RenameTask.
 */
package com.cyvelia.explorerfile.filemanager.task;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;

public class ExtractManager extends OperationLauncher {
	private static ExtractManager instance;
	private FileItem selectedFile;
	private FileSource fileManager;
	private String targetPath;
	private boolean canExtract;

	/**
	 * Every call after the first returns the same object, and each init call overwrites its state.
	 */
	public static ExtractManager getInstance() {
		if (instance == null) {
			instance = new ExtractManager();
		}

		return instance;
	}

	public void init(FileSource fileSource,
			FileItem selectedFile,
			OperationLauncher.OnFinishedListener listener) {
		this.fileManager = fileSource;
		this.selectedFile = selectedFile;
		this.canExtract = this.selectedFile.exists();

		this.setListener(listener);
		this.setTargetPath(selectedFile.getName());
	}

	@Override
	public BaseOperation createOperation() {
		return new RenameTask(this.getListener(), this.fileManager,
				this.getTargetPath(), this.selectedFile);
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getTargetPath() {
		return this.targetPath;
	}

	public boolean canExtract() {
		return this.canExtract;
	}

	public LocationType getCurrentState() {
		// fileManager starts null, so this fails until init has been called.
		return this.fileManager.getLocationType();
	}
}
