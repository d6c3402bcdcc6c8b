/*
 * Process-wide holder, created lazily on the first getInstance call, that carries the image list,
 * the full list and the start position from the caller to ImageViewerActivity. Values stay until
 * overwritten; the lists start as null and the position as -1.
 */
package com.cyvelia.explorerfile.filemanager.viewer;

import com.cyvelia.explorerfile.filemanager.category.FileItem;

import java.util.List;

public class ViewerStateHolder {
	static ViewerStateHolder instance;
	List<FileItem> imageFiles = null;
	List<FileItem> allFiles = null;
	int position = -1;
	public static ViewerStateHolder getInstance(){
		if(instance == null){
			instance = new ViewerStateHolder();
		}
		return instance;
	}
	public void setAllFiles(List<FileItem> allFiles) {
		this.allFiles = allFiles;
	}
	public void setImageFiles(List<FileItem> imageFiles) {
		this.imageFiles = imageFiles;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public List<FileItem> getAllFiles() {
		return allFiles;
	}
	public List<FileItem> getImageFiles() {
		return imageFiles;
	}
	public int getPosition() {
		return position;
	}
	
}
