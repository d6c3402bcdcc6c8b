/*
 * String helpers for absolute paths split by File.separator, which is "/" on Android. A valid path
 * is non-empty, starts with the separator and has no trailing one, except the root "/". Most
 * helpers assert that rule with junit assertions, which throw in any build. parentPath and
 * fileName check the build flag: in non-debug builds they log invalid input and handle it
 * leniently before the assertion is reached. Analytics messages record the caller for bad inputs.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.text.TextUtils;

import com.cyvelia.explorerfile.filemanager.AnalyticsLogger;
import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.DebugFlags;
import com.cyvelia.explorerfile.filemanager.LocationType;

import java.io.File;
import java.util.regex.Pattern;

import junit.framework.Assert;

public class PathUtils {
	
	public static final String separator = File.separator;
	
	/**
	 * Adds a missing leading separator and drops one trailing one: "a/b/" becomes "/a/b", and ""
	 * becomes "/". A result that is still invalid, such as "/a/" from "a//", is only logged.
	 */
	public static String normalizePath(String path) {
		Assert.assertNotNull(path);
		String result = path;
		if (!path.startsWith(separator)) {
			result = separator + path;
		}
		if (result.endsWith(separator) && result.length() > 1) {
			result = result.substring(0, result.length() - 1);
		}
		if (!isValidPath(result)) {
			AnalyticsTracker.getInstance().logMessage("NFPISNOT!!:" + path + ":"
							+ AnalyticsTracker.getCallerName());
		}
		return result;
	}
	
	/**
	 * Example: "/a/b" gives "/a", "/a" gives "/", and "/" also gives "/". In non-debug builds, an
	 * empty input is returned unchanged.
	 */
	public static String parentPath(String path) {
		
		if (!DebugFlags.isDebugBuild()) {
			if (TextUtils.isEmpty(path)) {
				AnalyticsTracker.getInstance().logMessage("GPP1:" + path);
				return path;
			}
			if (!isValidPath(path)) {
				AnalyticsTracker.getInstance().logMessage("GPP2:" + path + ":"
							+ AnalyticsTracker.getCallerName());
				if (path.endsWith(separator)) {
					path = path.substring(0, path.length() - 1);
				}
				// Same cut as below, but done without the assertion so release builds survive odd
				// paths.
				String parent = path.substring(0, Math.max(path.lastIndexOf(separator), 0));
				if (parent.isEmpty()) {
					parent = separator;
				}
				return parent;
			}
		}
		Assert.assertTrue(isValidPath(path));
		if (path.endsWith(separator)) {
			path = path.substring(0, path.length() - 1);
		}
			
		String parent = path.substring(0, Math.max(path.lastIndexOf(separator), 0));
		if (parent.isEmpty()) {
			parent = separator;
		}
		return parent;
	}
	
	/**
	 * Takes the last segment: "/a/b.txt" gives "b.txt" and "/" gives "". In non-debug builds, an
	 * empty input is returned as is.
	 */
	public static String fileName(String path) {
		
		if (!DebugFlags.isDebugBuild()) {
			if (TextUtils.isEmpty(path)) {
				AnalyticsTracker.getInstance().logMessage("ENF1:" + path + ":"
						+ AnalyticsTracker.getCallerName() + ":"
						+ AnalyticsTracker.getCallerInfo(3) + ":"
						+ AnalyticsTracker.getCallerInfo(5));
				return path;
			}
			if (!isValidPath(path)) {
				AnalyticsTracker.getInstance().logMessage("ENF2:" + path + ":"
						+ AnalyticsTracker.getCallerName());
				if (path.endsWith(separator)) {
					path = path.substring(0, path.length() - 1);
				}
				path = path.substring(path.lastIndexOf(separator) + 1);
				return path;
			}
		}
		Assert.assertTrue(isValidPath(path));
		if (path.endsWith(separator)) {
			path = path.substring(0, path.length() - 1);
		}
		path = path.substring(path.lastIndexOf(separator) + 1);
		return path;
	}
	
	public static String joinPath(String parent, String child) {
		Assert.assertTrue(isValidPath(parent));
		if (child.startsWith("/")) { //$NON-NLS-1$
			AnalyticsTracker.getInstance().logMessage(
					"MPTH1:" + AnalyticsTracker.getCallerName() + ":" + parent + ":" + child);//$NON-NLS-1$//$NON-NLS-2$
		}
		Assert.assertFalse(child.startsWith("/")); //$NON-NLS-1$
		// The root case stops "//": joinPath("/", "x") gives "/x". The child must be relative.
		String result = separator.equals(parent) ? separator + child : parent + separator + child;
		if (!isValidPath(result)) {
			AnalyticsLogger.getInstance().logMessage("!!!!MPTH2",
					AnalyticsTracker.getCallerName() + ":" + parent + ":" + child); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Assert.assertTrue(isValidPath(result));
		return result;
	}
	
	public static String concatPath(String parent, String child) {
		Assert.assertTrue(isValidPath(parent));
		Assert.assertTrue(isValidPath(child));
		// Both parts are absolute, so "/a" and "/b" give "/a/b", and a root parent just returns
		// the child.
		String result = separator.equals(parent) ? child : parent + child;
		return result;
	}
	
	public static String extension(String filename) {
		if (filename == null) {
			AnalyticsTracker.getInstance().logMessage("EXTREXT!!!: "
					+ AnalyticsTracker.getCallerInfo(1)
					+ ":" + AnalyticsTracker.getCallerInfo(2)); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		int pos = filename.lastIndexOf('.');
		int sep = filename.lastIndexOf('/');

		// Only a dot after the last '/' counts: "a.tar.gz" gives "gz", "/x.y/z" gives "", and
		// ".hidden" gives "hidden".
		if (pos >= 0 && pos > sep) {
			return filename.substring(pos + 1);
		} else {
			return ""; //$NON-NLS-1$
		}
	}
	
	public static String lowerExtension(String filename) {
		// Debug builds require a bare name; release builds log a name with separators but still
		// compute the extension.
		if (DebugFlags.isDebugBuild() || hasNoSeparator(filename)) {
			Assert.assertTrue(hasNoSeparator(filename));
			return extension(filename).toLowerCase();
		}
		AnalyticsTracker.getInstance().logMessage("ENEX:" + filename); //$NON-NLS-1$
		return extension(filename).toLowerCase();
	}
	
	/**
	 * Cuts at the last dot; a name with no dot comes back unchanged.
	 */
	public static String removeExtension(String filename) {
		Assert.assertTrue(hasNoSeparator(filename));
		int pos = filename.lastIndexOf('.');
		return pos >= 0 ? filename.substring(0, pos) : filename;
	}
	
	public static String stripExtension(String path) {
		Assert.assertTrue(isValidPath(path));
		int sep = path.lastIndexOf('/');
		int pos = path.lastIndexOf('.');
		return pos >= 0 && pos > sep ? path.substring(0, pos) : path;
	}
	
	public static boolean isSamePath(String path, String another) {
		if (!isValidPath(path)) {
			AnalyticsTracker.getInstance().logMessage("ISFP:" + path + ":" + AnalyticsTracker.getCallerName());
		}
		Assert.assertTrue(isValidPath(path));
		Assert.assertTrue(isValidPath(another));
		return path.equals(another);
	}
	
	public static boolean isChildPath(String parent, String child) {
		Assert.assertTrue(isValidPath(parent));
		Assert.assertTrue(isValidPath(child));
		// The boundary check stops "/a" from matching "/ab". A path is not its own child unless
		// the parent is "/".
		return child.startsWith(parent) && (parent.equals(separator)
				|| child.substring(parent.length(), child.length()).startsWith(separator));
	}
	
	public static String toRelativePath(LocationType type, String path, boolean variant) {
		Assert.assertTrue(isValidPath(path));
		if (path == null) {
			return null;
		}
		final String commonFolderPath = type.getRootPath();
		if (commonFolderPath == null) {
			return null;
		}
		// Media types flatten a path to one or two trailing segments: "/m/pics/x.jpg" gives
		// "/x.jpg" with variant set and "/pics/x.jpg" without it. The type's root and both storage
		// roots map to "/".
		if (LocationType.isMedia(type)) {
			if (path.equals(commonFolderPath)) {
				return "/"; //$NON-NLS-1$
			} else if (path.equals(LocationType.MAINSTORAGE.getRootPath())
					|| path.equals(LocationType.SDCARD.getRootPath())) {
				return "/"; //$NON-NLS-1$
			} else if (variant) {
				return "/" + PathUtils.fileName(path); //$NON-NLS-1$
			} else {
				return "/" + PathUtils.fileName(PathUtils.parentPath(path)) + "/" //$NON-NLS-1$ //$NON-NLS-2$
						+ PathUtils.fileName(path);
			}
		} else {
			if (path.equals(commonFolderPath)) {
				return "/"; //$NON-NLS-1$
			} else if (path.startsWith(commonFolderPath)) {
				// A root ending in "/" keeps one separator: root "/x/" with path "/x/y" gives
				// "/y".
				if (commonFolderPath.endsWith("/")) { //$NON-NLS-1$
					return path.substring(commonFolderPath.length() - 1);
				} else {
					return path.substring(commonFolderPath.length());
				}
			}
		}
		// Paths outside the root come back unchanged.
		return path;
	}
	
	public static String[] splitPath(String path) {
		Assert.assertTrue(isValidPath(path));
		if (path.equals(separator)) {
			return new String[0];
		}
		// "/a/b" gives ["a", "b"]; the root gives an empty array.
		return path.substring(1).split(separator);
	}
	
	public static String stripLeadingSeparator(String path) {
		Assert.assertTrue(isValidPath(path));
		if (path.startsWith(separator)) {
			path = path.substring(1);
		}
		return path;
	}
	
	public static String relativeTo(String folder, String file) {
		Assert.assertTrue(isValidPath(folder));
		Assert.assertTrue(isValidPath(file));
		if (!isChildPath(folder, file)) {
			AnalyticsTracker.getInstance().logMessage("ESP:" + AnalyticsTracker.getCallerName()
					+ ":" + folder
					+ ":" + file);
			// Falls back to a lower-cased folder when only that matches, then strips it; a root
			// folder leaves the file unchanged.
			if (isChildPath(folder.toLowerCase(), file)) {
				folder = folder.toLowerCase();
			}
		}
		Assert.assertTrue(isChildPath(folder, file));
		if (!folder.equals(separator)) {
			file = file.substring(folder.length(), file.length());
			Assert.assertTrue(isValidPath(file));
		}
		return file;
	}
	
	public static boolean isValidPath(String path) {
		// Only "/" may end with the separator.
		return !TextUtils.isEmpty(path) && path.startsWith(separator)
				&& (!path.endsWith(separator) || path.length() <= 1);
	}
	
	public static boolean isRootItem(FileItem fileItem) {
		if (fileItem == null) {
			AnalyticsTracker.getInstance().logMessage("ISROOT:" + AnalyticsTracker.getCallerName());
			return false;
		}
		return isRootOf(fileItem.getType(), fileItem.getPath());
	}
	
	/**
	 * A type with no root path is logged and treated as not a root.
	 */
	public static boolean isRootOf(LocationType category, String pathItem) {
		if (category.getRootPath() == null) {
			AnalyticsTracker.getInstance().logMessage("ISROOT2!:" + category.getName()
					+ ":" + AnalyticsTracker.getCallerInfo(2)
					+ ":" + AnalyticsTracker.getCallerInfo(3)
					+ ":" + AnalyticsTracker.getCallerInfo(4)
					+ ":" + AnalyticsTracker.getCallerInfo(5));
			return false;
		}
		return category.getRootPath().equals(pathItem);
	}
	
	public static boolean isOnSdcard(String file) {
		Assert.assertTrue(isValidPath(file));
		if (LocationType.SDCARD.getRootPath() == null || file == null) {
			return false;
		}
		return file.startsWith(LocationType.SDCARD.getRootPath());
	}

	public static boolean hasNoSeparator(String file) {
		return file.indexOf(separator) < 0;
	}
	
	/**
	 * True if the name holds any of \ / : * ? " < > |.
	 */
	public static boolean hasIllegalChars(String filename) {
		return Pattern.compile("([\\\\/:*?\"<>|])").matcher(filename).find();
	}
	
	/**
	 * Except for "/", the result fails isValidPath, so it only suits prefix matching and building
	 * strings.
	 */
	public static String withTrailingSeparator(String path) {
		if (!path.endsWith(separator)) {
			path += separator;
		}
		return path;
	}

	/**
	 * Does no validation; it drops one leading "/" from the file and joins with one separator:
	 * "/a/" and "/b" give "/a/b".
	 */
	public static String appendPath(String path, String file) {
		if (file.startsWith("/")) {
			file = file.substring(1);
		}
		if (path.endsWith(PathUtils.separator)) {
			path = path + file;
		} else {
			path = path + PathUtils.separator + file;
		}
		return path;
	}
}
