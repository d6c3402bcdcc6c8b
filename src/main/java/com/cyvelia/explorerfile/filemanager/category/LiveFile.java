package com.cyvelia.explorerfile.filemanager.category;

import android.net.Uri;

public class LiveFile extends FileItem {
	
	private com.c.a.d.ag item;
	
	private String path;
	
	@Override
	public int compareTo(Object another) {
		return compareWith((FileItem) another);
	}
	
	public LiveFile(OneDriveProvider provider, com.c.a.d.ag item) {
		super(provider);
		this.item = item;
		
		if (item.c.equals("root")) { //$NON-NLS-1$
			path = "/"; //$NON-NLS-1$
		} else if (this.item.d != null && this.item.d.a != null) {
			// strip the drive prefix from the parent reference path
			path = Uri.decode(this.item.d.a.substring(12)) + "/" + this.item.c; //$NON-NLS-1$
		} else {
			path = "/" + this.item.c; //$NON-NLS-1$
		}
	}
	
	public LiveFile(OneDriveProvider provider, String path) {
		super(provider);
		item = null;
		this.path = path;
	}
	
	public com.c.a.d.ag getItem() {
		return item;
	}
	
	public void setItem(com.c.a.d.ag item) {
		this.item = item;
	}
	
	@Override
	public boolean isVirtual() {
		return false;
	}
	
	@Override
	public boolean isFolder() {
		return item != null && (item.h != null || item.j != null);
	}
	
	@Override
	public String getId() {
		return item != null ? item.a : path;
	}
	
	@Override
	public String getRawName() {
		return item != null ? item.c : PathUtils.fileName(path);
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
	public Long getModified() {
		return item != null && item.b != null ? item.b.getTime().getTime() : 0;
	}
	
	@Override
	public long getSize() {
		return item != null ? item.e.longValue() : 0;
	}
	
	@Override
	public int getChildCount() {
		return item != null && item.h != null ? item.h.a.intValue() : -1;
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
	public String getRawMimeType() {
		return item == null || item.g == null ? "" : item.g.a; //$NON-NLS-1$
	}
	
	@Override
	public boolean hasItem() {
		return item != null && item.f == null;
	}
	
	private boolean hasParentReference() {
		return item != null && item.n != null
				&& item.n.b() != null && !item.n.b().isEmpty()
				&& ((com.c.a.d.az) item.n.b().get(0)).a != null
				&& ((com.c.a.d.az) item.n.b().get(0)).a.a != null;
	}
	
	public String getParentId() {
		if (hasParentReference()) {
			return ((com.c.a.d.az) item.n.b().get(0)).a.a;
		}
		
		return null;
	}

	@Override
	public int hashCode() {
		return item != null ? item.hashCode() : path.hashCode();
	}
	
	public int compareWith(FileItem another) {
		int result = -1;
		try {
			result = item.a.compareTo(((LiveFile) another).item.a);
		} catch (ClassCastException e) {}
		return result;
	}
}
