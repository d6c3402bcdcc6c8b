/*
 * A FileFilter that accepts USB-looking paths only when this process can both read and write them.
 */
package com.cyvelia.explorerfile.filemanager;

import java.io.File;
import java.io.FileFilter;

final class WritableUsbFileFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		return StorageUtils.isUsbPath(file.getAbsolutePath())
				&& file.canWrite() && file.canRead();
	}
}
