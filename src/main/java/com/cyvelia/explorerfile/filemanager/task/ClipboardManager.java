/*
 * Holds one shared copy-or-move clipboard and turns it into a paste operation. setup records the
 * source and file list, and start records the target directory and listener and marks the
 * clipboard active. createOperation builds the PasteTask from everything gathered and then clears
 * the clipboard. Each source and target is acquired when stored and released by reset, or, for the
 * source, by the next setup.
 */
package com.cyvelia.explorerfile.filemanager.task;

import java.util.List;

import junit.framework.Assert;

import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;

public class ClipboardManager extends OperationLauncher {
	private static ClipboardManager instance;
	private FileSource source;
	private List<FileItem> files;
	private boolean active;
	private boolean move;
	
	private FileSource target;
	private FileItem file;
	
	public static ClipboardManager getInstance() {
		if(instance == null)
			instance = new ClipboardManager();
		return instance;
	}

	/**
	 * The source is acquired here, and reset or the next setup releases it.
	 */
	public void setup(FileSource source, List<FileItem> files, boolean move) {
		if (this.source != null)
			this.source.release();
		this.source = source;
		this.source.acquire();
		this.files = files;
		this.move = move;
	}
	
	public boolean isReady() {
		// Ready means there is something to paste and no paste has been started from it yet.
		return !isEmpty() && !active;
	}

	public boolean isEmpty() {
		return files == null || files.size() == 0;
	}
	
	public List<FileItem> getFiles() {
		return files;
	}
	
	public void start(FileSource target, FileItem file, OnFinishedListener listener) {
		Assert.assertTrue(file.isDirectory());
		
		this.target = target;
		this.target.acquire();
		this.file = file;
		setListener(listener);
		this.active = true;
	}

	@Override
	public BaseOperation createOperation() {
		PasteTask task = new PasteTask(getListener(), files, source, target, file, move);
		reset();
		return task;
	}

	public void reset() {
		files = null;
		file = null;
		active = false;
		if(source != null) {
			source.release();
			source = null;
		}
		if(target != null) {
			target.release();
			target = null;
		}
	}
}
