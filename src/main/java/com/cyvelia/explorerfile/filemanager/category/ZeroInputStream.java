/*
 * Endless stream of zero bytes; createFile uploads it with length 0 to create an empty file.
 */
package com.cyvelia.explorerfile.filemanager.category;

import java.io.InputStream;

class ZeroInputStream extends InputStream {
	@Override
	public int read() {
		return 0;
	}
	
	final DropboxFileSystem fileSystem;
	
	ZeroInputStream(DropboxFileSystem fileSystem) {
		this.fileSystem = fileSystem;
	}
	
}
