/*
 * Keeps one shared launcher for uploads. start stores a local file, its source, the destination
 * source, the remote target item and the listener, and createOperation builds an UploadTask from
 * them. It acquires nothing itself, because the UploadTask constructor acquires both sources.
 */
package com.cyvelia.explorerfile.filemanager.task;

import java.io.File;

import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;

public class UploadManager extends OperationLauncher {
	private static UploadManager instance;
	private FileSource source;
	private FileSource destination;
	private File localFile;
	private FileItem remoteFile;
	
	public static UploadManager getInstance() {
		if(instance == null)
			instance = new UploadManager();
		return instance;
	}
	
	public void start(FileSource source, File localFile, FileSource destination, FileItem remoteFile, OnFinishedListener listener) {
		this.source = source;
		this.localFile = localFile;
		this.destination = destination;
		this.remoteFile = remoteFile;
		setListener(listener);
	}

	@Override
	public BaseOperation createOperation() {
		return new UploadTask(getListener(), source, localFile, destination, remoteFile);
	}
}
