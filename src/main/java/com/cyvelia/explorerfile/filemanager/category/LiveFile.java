/*
 * Wraps one OneDrive item, or only a path until setItem supplies the item's metadata. The path is
 * fixed at construction and never changes, so it also serves as the hash. Most getters fall back
 * to neutral values (0, -1, "" or the path) while no item is set.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.net.Uri;

public class LiveFile extends FileItem {
	
	private com.onedrive.sdk.extensions.Item item;
	
	private String path;
	
	@Override
	public int compareTo(FileItem another) {
		return compareWith(another);
	}
	
	public LiveFile(OneDriveProvider provider, com.onedrive.sdk.extensions.Item item) {
		super(provider);
		this.item = item;
		
		// The item named "root" maps to "/", whatever its parent reference holds.
		if (item.name.equals("root")) { //$NON-NLS-1$
			path = "/"; //$NON-NLS-1$
		} else if (this.item.parentReference != null && this.item.parentReference.path != null) {
			// strip the drive prefix from the parent reference path
			path = Uri.decode(this.item.parentReference.path.substring(12)) + "/" + this.item.name; //$NON-NLS-1$
		} else {
			// Without a parent reference path, the item is placed directly under "/".
			path = "/" + this.item.name; //$NON-NLS-1$
		}
	}
	
	/**
	 * Item-less file: exists() is false, yet canRead() is true and the id is the path.
	 */
	public LiveFile(OneDriveProvider provider, String path) {
		super(provider);
		item = null;
		this.path = path;
	}
	
	public com.onedrive.sdk.extensions.Item getItem() {
		return item;
	}
	
	public void setItem(com.onedrive.sdk.extensions.Item item) {
		this.item = item;
	}
	
	@Override
	public boolean isVirtual() {
		return false;
	}
	
	@Override
	public boolean isDirectory() {
		// Remote (shared) items count as directories as well as real folders.
		return item != null && (item.folder != null || item.remoteItem != null);
	}
	
	@Override
	public String getFileId() {
		return item != null ? item.id : path;
	}
	
	@Override
	public String getRawName() {
		return item != null ? item.name : PathUtils.fileName(path);
	}

	@Override
	public String getRawPath() {
		return path;
	}
	
	@Override
	public String getRawParentPath() {
		return PathUtils.parentPath(path);
	}
	
	@Override
	public Long getLastModified() {
		// Gives 0 rather than null when the time is unknown.
		return item != null && item.lastModifiedDateTime != null ? item.lastModifiedDateTime.getTime().getTime() : 0;
	}
	
	@Override
	public long getSize() {
		return item != null ? item.size.longValue() : 0;
	}
	
	@Override
	public int getItemCount() {
		// -1 unless the item is a folder; remote items that are directories also give -1.
		return item != null && item.folder != null ? item.folder.childCount.intValue() : -1;
	}
	
	@Override
	public boolean exists() {
		return item != null;
	}
	
	@Override
	public boolean canRead() {
		return true;
	}
	
	@Override
	public boolean isHidden() {
		return false;
	}
	
	@Override
	public String getContentType() {
		return item == null || item.file == null ? "" : item.file.mimeType; //$NON-NLS-1$
	}
	
	@Override
	public boolean hasItem() {
		// Differs from exists(): an item marked deleted still exists but has no live item.
		return item != null && item.deleted == null;
	}
	
	/**
	 * Checks each link down to the first thumbnail set's small URL, so getParentId can read it
	 * without null checks.
	 */
	private boolean hasParentReference() {
		return item != null && item.thumbnails != null
				&& item.thumbnails.getCurrentPage() != null && !item.thumbnails.getCurrentPage().isEmpty()
				&& ((com.onedrive.sdk.extensions.ThumbnailSet) item.thumbnails.getCurrentPage().get(0)).small != null
				&& ((com.onedrive.sdk.extensions.ThumbnailSet) item.thumbnails.getCurrentPage().get(0)).small.url != null;
	}
	
	public String getParentId() {
		if (hasParentReference()) {
			return ((com.onedrive.sdk.extensions.ThumbnailSet) item.thumbnails.getCurrentPage().get(0)).small.url;
		}
		
		return null;
	}

	@Override
	public int hashCode() {
		// The path, which stays the same when setItem brings the item's metadata.
		return path.hashCode();
	}
	
	public int compareWith(FileItem another) {
		int result = -1;
		try {
			// getFileId gives the item's id, or the path of a file made from a path only.
			result = getFileId().compareTo(((LiveFile) another).getFileId());
		} catch (ClassCastException e) {}
		// Stays -1 when the other file is not a LiveFile.
		return result;
	}
}
