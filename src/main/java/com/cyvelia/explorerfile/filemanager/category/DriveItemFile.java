/*
 * Models one node of a zip archive's tree, or a placeholder built from a path alone that has no
 * entry. Nodes link to their parent and keep a child list, and a node is a directory exactly when
 * that list exists. Paths are not read from the entry: each node keeps only its last name segment
 * and builds its path by walking up through its parents. A local file can be attached later and
 * then takes over for size and time.
 */
package com.cyvelia.explorerfile.filemanager.category;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

public class DriveItemFile extends FileItem {

	@Override
	public int compareTo(FileItem another) {
		return compareWith(another);
	}
	
	/**
	 * Only the root may have a null parent, and its entry must be named "/". normalizePath("/")
	 * stays "/", and fileName("/") gives "", so the root's path becomes joinPath("/", "") = "/".
	 */
	public DriveItemFile(ArchiveProvider provider, org.apache.commons.compress.archivers.zip.ZipArchiveEntry item, DriveItemFile parent) {
		super(provider);
		if (parent == null) {
			Assert.assertTrue("/".equals(item.getName()));
		}
		this.parent = parent;
		this.item = item;
		// Keeps only the last segment: an entry "docs/a.txt" becomes "/docs/a.txt", then "a.txt".
		// The full path comes later from the parent chain.
		fileName = PathUtils.fileName(PathUtils.normalizePath(item.getName()));
		if (item.isDirectory()) {
			children = new ArrayList<DriveItemFile>();
		}
		loadLabel();
	}
	
	/**
	 * Path-only node with no entry; it reports as nonexistent and is a directory only after
	 * initChildren.
	 */
	public DriveItemFile(ArchiveProvider provider, String path) {
		super(provider);
		this.path = path;
		loadLabel();
	}
	
	/**
	 * The label stays null when there is no safe name, and becomes "" when the name has no known
	 * MIME type.
	 */
	private void loadLabel() {
		final String name = getSafeName();
		if (name != null) {
			label = FileUtils.getMimeType(name);
			if (label == null) {
				label = ""; //$NON-NLS-1$
			}
		}
	}
	
	private org.apache.commons.compress.archivers.zip.ZipArchiveEntry item;
	private DriveItemFile parent;
	private List<DriveItemFile> children;
	private File localFile;
	private String fileName;
	private String path;
	private String label;
	
	public org.apache.commons.compress.archivers.zip.ZipArchiveEntry getItem() {
		return item;
	}
	
	public void addChild(DriveItemFile child) {
		if (children == null) {
			children = new ArrayList<DriveItemFile>();
		}
		
		// A child with the same path replaces the earlier one, so each path appears at most once
		// and the newest child is appended at the end.
		for (Iterator<DriveItemFile> it = children.iterator(); it.hasNext(); ) {
			if (it.next().getPath().equals(child.getPath())) {
				it.remove();
			}
		}
		children.add(child);
	}
	
	public void removeChild(DriveItemFile child) {
		children.remove(child);
	}
	
	public DriveItemFile findChild(final String name) {
		if (children != null) {
			for (final DriveItemFile child : children) {
				if (name.equals(child.getName())) {
					return child;
				}
			}
		}
		return null;
	}
	
	public List<DriveItemFile> getChildren() {
		return children;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	@Override
	public boolean isVirtual() {
		return false;
	}
	
	/**
	 * Only for path-only nodes; it turns them into empty directories.
	 */
	public void initChildren() {
		Assert.assertFalse(hasItem());
		children = new ArrayList<DriveItemFile>();
	}
	
	public void setLocalFile(File localFile) {
		this.localFile = localFile;
	}
	
	public int compareWith(FileItem another) {
		return getPath().compareTo(another.getPath());
	}
	
	@Override
	public boolean isDirectory() {
		return children != null;
	}
	
	@Override
	public String getFileId() {
		return ArchiveProvider.buildUri(getRawPath(), isDirectory());
	}
	
	@Override
	public String getRawName() {
		return PathUtils.fileName(getRawPath());
	}
	
	@Override
	public String getRawPath() {
		// Example: a child "a.txt" under a parent at "/docs" gives "/docs/a.txt", and the root
		// gives "/" + "a.txt".
		if (!hasItem()) {
			return path;
		}
		return parent == null 
				? PathUtils.joinPath(PathUtils.separator, fileName)
				: PathUtils.joinPath(parent.getPath(), fileName);
	}
	
	@Override
	public String getRawParentPath() {
		return PathUtils.parentPath(getRawPath());
	}
	
	@Override
	public Long getLastModified() {
		// Prefers the attached local file's time, then the entry's time, and gives null when there
		// is neither.
		return localFile != null ? Long.valueOf(localFile.lastModified())
					: item != null ? Long.valueOf(item.getTime()) : null;
	}
	
	@Override
	public long getSize() {
		// A path-only node reports 0 even if a local file is set; otherwise the local file's
		// length comes before the entry's size.
		return item == null ? 0 : localFile != null ? localFile.length() : item.getSize();
	}
	
	@Override
	public int getItemCount() {
		// -1 marks a non-directory; an empty directory gives 0.
		return children != null ? children.size() : -1;
	}
	
	@Override
	public boolean exists() {
		return hasItem();
	}
	
	@Override
	public boolean canRead() {
		return hasItem();
	}
	
	@Override
	public boolean isHidden() {
		return false;
	}
	
	@Override
	public String getContentType() {
		return label;
	}
	
	@Override
	public boolean hasItem() {
		return item != null;
	}
	
}
