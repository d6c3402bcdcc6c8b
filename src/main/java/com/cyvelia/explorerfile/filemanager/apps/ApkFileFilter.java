/*
 * Directory-listing filter that keeps only names ending in the lowercase suffix .apk; the
 * directory argument plays no part in the test.
 */
package com.cyvelia.explorerfile.filemanager.apps;

import java.io.File;
import java.io.FilenameFilter;

class ApkFileFilter implements FilenameFilter
{
	final ApkIconReader	reader;

	ApkFileFilter(ApkIconReader apkIconReader)
	{
		reader = apkIconReader;
	}

	@Override
	public boolean accept(File dir, String filename)
	{
		boolean accept = filename.endsWith(".apk");
		return accept;
	}
}
