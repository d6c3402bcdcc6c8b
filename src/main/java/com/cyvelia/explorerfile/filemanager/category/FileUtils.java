/*
 * Static helpers for file items that build location URI strings from a LocationType, depth and
 * path, and look up MIME types through MimeTypeMap. They also order file lists, pick a free name
 * for a copy, compare and measure items, copy bytes between files, format sizes and find a MIME
 * type common to a selection. Most methods stand alone. getMimeType serves both getMimeTypeOfPath
 * and FileTypeRegistry's app icon lookup, and getMimeMajorType serves getCommonMimeType. No state
 * is kept between calls.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

public class FileUtils
{
	public static String buildLocationUri(final LocationType type, final int depth, final String path)
	{
		Assert.assertTrue(PathUtils.isValidPath(path));
		// The depth sits right after the separator: a depth of 2 and path "/a/b" give the type
		// name followed by "://2/a/b". The assertion throws if PathUtils rejects the path.
		return type.getName() + "://" + depth + path;
	}

	public static String buildPrimaryUri(FileItem file)
	{
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.path(file.getPath());
		// The scheme is the type's prefix and the authority is the depth, so two items that differ
		// only in depth get different URIs; buildSecondaryUri differs only in using the directory
		// key as scheme.
		uriBuilder.scheme(file.getType().getPrefix());
		uriBuilder.authority(String.valueOf(file.getDepth()));
		return uriBuilder.build().toString();
	}

	public static String buildSecondaryUri(FileItem file)
	{
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.path(file.getPath());
		uriBuilder.scheme(file.getType().getDirKey());
		uriBuilder.authority(String.valueOf(file.getDepth()));
		return uriBuilder.build().toString();
	}

	public static boolean isDirectoryKey(String key)
	{
		// Only keys starting with "dir_" count as directory keys; a null key throws.
		return key.startsWith("dir_");
	}

	/**
	 * Get MIME type of a file extension (e.g jpeg, png).
	 */
	public static String getMimeType(String extension)
	{
		// extension must be non-null; an extension MimeTypeMap does not know yields null.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
	}

	public static String getMimeTypeOfPath(String path)
	{
		String fileName = PathUtils.fileName(path);
		String extension = PathUtils.extension(fileName);
		return getMimeType(extension);
	}

	public static List<FileItem> sortFiles(List<FileItem> fileList, FileSorter sorter)
	{
		if (fileList == null)
		{
			// A null list stays null, and a null sorter returns the input list itself, unsorted.
			return null;
		}

		if (sorter == null)
		{
			return fileList;
		}

		Comparator<FileItem> comparator = sorter.getComparator();

		if (!sorter.isAscending())
		{
			// Descending order sorts a copy as one list, so folders and files are mixed rather
			// than grouped.
			List<FileItem> result = new ArrayList<FileItem>(fileList);
			if (comparator != null)
			{
				try
				{
					// If the comparator breaks its contract, the error is logged and result keeps
					// whatever order the failed sort left.
					Collections.sort(result, comparator);
				}
				catch (IllegalArgumentException e)
				{
					// Thrown when the comparator violates its general contract
					AnalyticsTracker.getInstance().logMessage("FUSORT3!!!:" + comparator.getClass().getName() + ":" + e.getMessage());
				}
			}
			return result;
		}

		// Folders first, then files, each sorted on its own
		List<FileItem> folders = new ArrayList<FileItem>();
		List<FileItem> files = new ArrayList<FileItem>();

		// Ascending order splits folders from files; when the comparator is null, each group keeps
		// its input order.
		for (FileItem file : fileList)
		{
			if (file.isDirectory())
			{
				folders.add(file);
			}
			else
			{
				files.add(file);
			}
		}

		List<FileItem> ret = new ArrayList<FileItem>();

		if (comparator != null)
		{
			try
			{
				// If sorting folders throws, files stays unsorted because the second sort never
				// runs; both groups are still returned, folders first.
				Collections.sort(folders, comparator);
				Collections.sort(files, comparator);
			}
			catch (IllegalArgumentException e)
			{
				if (fileList.size() > 0)
				{
					FileItem first = fileList.get(0);
					AnalyticsTracker.getInstance().logMessage("FUSORT1!!!:" + first.getType().getName() + ":" + comparator.getClass().getName() + ":" + e.getMessage());
				}
				else
				{
					AnalyticsTracker.getInstance().logMessage("FUSORT2!!!:" + comparator.getClass().getName() + ":" + e.getMessage());
				}
			}
		}

		ret.addAll(folders);
		ret.addAll(files);

		return ret;
	}


	public static FileItem generateCopyEntry(Context context, FileSource fileSource, FileItem file)
	{
		String dirPath = file.getParentPath();
		String fileName = file.getName();
		// lastIndexOf treats only the last dot's suffix as the extension: "a.tar.gz" splits into
		// "a.tar" and ".gz", and a name like ".rc" gets an empty base name.
		int extPos = fileName.lastIndexOf('.');

		String ext = "";
		if (extPos >= 0)
		{
			ext = fileName.substring(extPos);
			fileName = fileName.substring(0, extPos);
		}

		String copyFileNameToSave = fileName + " " + context.getString(R.string.copy_postfix);
		String copyFilePathToSave = PathUtils.joinPath(dirPath, copyFileNameToSave + ext);

		FileItem copyFileItem = fileSource.getFile(copyFilePathToSave);
		// Example with "report.pdf": first "report <postfix>.pdf" is tried, then "report <postfix>
		// (2).pdf", then "(3)", and so on until getFile returns an item that does not exist;
		// getFile must never return null.
		int i = 2;
		while (copyFileItem.exists())
		{
			copyFilePathToSave = PathUtils.joinPath(dirPath, copyFileNameToSave + " (" + i + ")" + ext);
			copyFileItem = fileSource.getFile(copyFilePathToSave);
			++i;
		}

		return copyFileItem;
	}

	public static boolean isSameFile(FileItem item1, FileItem item2)
	{
		if (item1 instanceof FileInfo && item2 instanceof FileInfo)
		{
			// Only type, depth and, for two FileInfo items, their isValid flags are compared;
			// paths play no part.
			return item1.getType() == item2.getType() && item1.getDepth() == item2.getDepth() && ((FileInfo)item1).isValid() == ((FileInfo)item2).isValid();
		}
		else
		{
			return item1.getType() == item2.getType() && item1.getDepth() == item2.getDepth();
		}
	}

	public static int getPathDepth(FileItem item)
	{
		String path = PathUtils.toRelativePath(item.getType(), item.getPath(), item.isDirectory());
		// Starting at -1 makes the result the count of '/' minus one: a relative path "/a/b" gives
		// 1, and a null path gives -1.
		int depth = -1;
		if (path != null)
		{
			for (int i = 0; i < path.length(); ++i)
			{
				if (path.charAt(i) == '/')
				{
					++depth;
				}
			}
		}
		return  depth;
	}

	public static boolean copyFile(File fromFile, File toFile)
	{
		// Both streams are closed on failure too.
		try (FileInputStream inputStream = new FileInputStream(fromFile);
			FileOutputStream outputStream = new FileOutputStream(toFile))
		{
			StreamUtils.copyStream(inputStream, outputStream);

			return true;
		}
		catch (Exception e)
		{
			// Any failure, including a missing source, is printed and reported as false.
			e.printStackTrace();
		}

		return false;
	}

	public static boolean isVirtualFile(FileItem item)
	{
		return (item instanceof FileInfo) && ((FileInfo)item).isValid();
	}

	public static String formatFileSize(final long sizeInBytes)
	{
		float fileSize;
		String unit;

		// fileSize holds the divisor: below 1 MiB the unit is KB, below 1 GiB it is MB, otherwise
		// GB. Example: 1536 bytes gives "1.50 KB" and 0 bytes gives "0 KB"; String.format uses the
		// default locale, so the decimal separator may differ.
		if (sizeInBytes < 1048576)
		{
			fileSize = 1024;
			unit = "KB";
		}
		else if (sizeInBytes < 1073741824)
		{
			fileSize = 1024 * 1024;
			unit = "MB";
		}
		else
		{
			fileSize = 1024 * 1024 * 1024;
			unit = "GB";
		}
		float sizeFormatted = sizeInBytes / fileSize;
		if (sizeFormatted == 0)
		{
			return String.format("%d %s", 0, unit);
		}
		else
		{
			return String.format("%.2f %s", sizeFormatted, unit);
		}
	}

	public static boolean allAreVirtual(List<FileItem> fileItems)
	{
		// Only checks that each item is a FileInfo, not isValid as isVirtualFile does; an empty
		// list gives true.
		for (FileItem item : fileItems)
		{
			if (!(item instanceof FileInfo))
			{
				return false;
			}
		}
		return true;
	}
	
	private static String getMimeMajorType(String contentType)
	{
		// A type without '/' is returned whole, so it only matches an identical slash-less type.
		return contentType.contains("/") ? contentType.substring(0, contentType.indexOf('/')) : contentType;
	}

	/**
	 * Get a MIME type common to all files: the shared type, a wildcard of the
	 * shared major type, or application/octet-stream.
	 */
	public static String getCommonMimeType(List<FileItem> fileItems)
	{
		String mimeType = null;
		for (FileItem item : fileItems)
		{
			String contentType = item.getContentType();
			if (TextUtils.isEmpty(contentType))
			{
				return "application/octet-stream";
			}
			else if (mimeType != null)
			{
				if (!mimeType.equals(contentType))
				{
					String majorType1 = getMimeMajorType(mimeType);
					String majorType2 = getMimeMajorType(contentType);
					if (!majorType1.equals(majorType2))
					{
						return "application/octet-stream";
					}
					else
					{
						mimeType = majorType1 + "/*";
					}
				}
			}
			else
			{
				mimeType = contentType;
			}
		}
		return mimeType != null ? mimeType : "application/octet-stream";
	}
	
	public static boolean containsDirectory(List<FileItem> fileItems)
	{
		for (FileItem item : fileItems)
		{
			if (item.isDirectory())
			{
				return true;
			}
		}
		// This is also the result for an empty list.
		return false;
	}
}
