/*
 * A FileFilter that accepts files whose absolute path contains "usb" in any letter case.
 */
package com.cyvelia.explorerfile.filemanager;

import java.io.File;
import java.io.FileFilter;

final class UsbFileFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		return StorageUtils.isUsbPath(file.getAbsolutePath());
	}
}
