/*
 * Storage helpers built on the numeric state from getStorageType. That state comes from a
 * StorageHelper call chosen by Android version, or on the oldest versions from whether the
 * removable path is writable. Other helpers name the sdcard type and pick cache directories with
 * an internal fallback. Others build messages for unavailable storage and find USB volumes under
 * /storage.
 */
package com.cyvelia.explorerfile.filemanager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.cyvelia.explorerfile.filemanager.storage.StorageHelper;

import java.io.File;

public class StorageUtils {

	// storage type codes: 1 = unmounted, 2 = mounted, 3 = mounted read-only
	public static boolean isWritable(){
		// Only code 2 is writable; isMounted treats every code except 1, including 0, as mounted.
		return  getStorageType()== 2;
	}

	public static boolean isMounted(){

		return getStorageType()!=1;
	}


	public static String getSdcardTypeName(android.content.Context context) {
		String[] sdcardTypes = context.getResources().getStringArray(
				R.array.dev_settings_sdcard_type_string);

		int storageStatus = getStorageType();
		// Code 1 is refined. Removable storage gives 4 when external storage is mounted, otherwise
		// 5; non-removable gives 6 when not mounted, otherwise stays 1. The array is indexed by
		// code minus one, so it needs entries for codes 1 to 6.
		if (storageStatus == 1) {
			if (isRemovable()) {
				if (isExternalMounted()) {
					storageStatus = 4;
				} else {
					storageStatus = 5;
				}

			} else {
				if (isExternalMounted()) {

				} else {
					storageStatus = 6;
				}
			}
		}
		return sdcardTypes[storageStatus - 1];
	}

	private static boolean isRemovable() {
		// isExternalStorageRemovable may throw IllegalArgumentException; treat that as removable.
		boolean removable;
		try {
			removable = Environment.isExternalStorageRemovable();
		}
		catch (IllegalArgumentException e){
			// Logs the caller frame and mount state before falling back.
			AnalyticsTracker.getInstance().logMessage("IESR:"+AnalyticsTracker.getCallerName() +":"+isExternalMounted());
			removable = true;
		}
		return removable;
	}

	public static final int getStorageType() {
		int storageStatus = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// since the user may have removed the sdcard we need to check on the path
			storageStatus =  StorageHelper.getStorageStateForPath(getStoragePath());
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			storageStatus = StorageHelper.getSecondaryStorageStatus();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			storageStatus = StorageHelper.getSecondaryStorageWritable();
		} else {

			// On the oldest versions, no path gives 1, a writable path gives 2, and anything else
			// gives 3.
			String path = StorageUtils.getStoragePath();
			if (path == null) {
				storageStatus = 1;
			} else {
				File f = new File(path);
				if (f.canWrite()) {
					storageStatus = 2;
				} else {
					storageStatus = 3;
				}
			}
		}
		return storageStatus;

	}

	public static final String getStoragePath() {
		String storagePath = null;
		// The helper is chosen by API level, using the same ranges as getStorageType.
		storagePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? StorageHelper.findRemovableStoragePath() :
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
						StorageHelper.getSecondaryStoragePath() :
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
								StorageHelper.getExistingSecondaryStoragePath() :
								StorageHelper.findExternalSdPath());
		return storagePath;
	}

	public static final String getExternalPath() {
		File file = Environment.getExternalStorageDirectory();
		return file.getAbsolutePath();

	}

	private static File getExternalCacheDirSafe(Context c) {

		File cacheDir = null;
		try {
			// The exception becomes null, the same result as having no external cache.
			cacheDir = c.getExternalCacheDir();
		} catch (ArrayIndexOutOfBoundsException e) {
			// sometimes will throw
		}
		return cacheDir;
	}

	/**
	 * getCacheDir and getSafeCacheDir behave the same: external cache first, internal cache when
	 * that lookup gives null.
	 */
	public static final File getCacheDir(Context c) {
		File cacheDir = getExternalCacheDirSafe(c);

		if (cacheDir == null) {
			cacheDir = c.getCacheDir();
		}

		return cacheDir;
	}

	public static final File getSafeCacheDir(Context c) {
		File cacheDir = getExternalCacheDirSafe(c);

		if (cacheDir == null) {
			cacheDir = c.getCacheDir();
		}

		return cacheDir;
	}

	public static final File getExternalCacheDir(Context c) {
		// Unlike the two above, this can return null.
		File cacheDir = getExternalCacheDirSafe(c);
		return cacheDir;
	}

	public static final boolean isExternalMounted() {
		// Only MEDIA_MOUNTED counts, so a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	static public final String getUnavailableMessage(Context ctx) {
		String state = Environment.getExternalStorageState();
		String message;
		// Picks one of four messages, based on removability and whether storage is shared as USB
		// mass storage.
		if (isRemovable()) {
			if (Environment.MEDIA_SHARED.equals(state)) {
				message = ctx.getString(R.string.sdcard_used_as_mass_storage);
			} else {
				message = ctx.getString(R.string.no_sdcard);
			}
		} else {
			if (Environment.MEDIA_SHARED.equals(state)) {
				message = ctx.getString(R.string.usb_storage_used_as_mass_storage);
			} else {
				message = ctx.getString(R.string.usb_storage_no_mount);
			}
		}
		return message;
	}

	public static boolean isUsbPath(String absolutePath) {
		// Case-insensitive substring match anywhere in the path; "/storage/USB1" matches.
		return absolutePath.toLowerCase().contains("usb");
	}

	public static boolean hasUsbStorage() {

		File[] baseDir = new File("/storage").listFiles(new UsbFileFilter());
		// listFiles returns null when /storage cannot be read, which counts as no USB storage.
		if (baseDir != null && baseDir.length > 0) {

			return true;
		}
		return false;
	}

	public static File findUsbStorage() {

		File[] baseDir = new File("/storage").listFiles(new WritableUsbFileFilter());

		if (baseDir != null && baseDir.length > 0) {
			// Returns the first readable and writable match in listFiles order, which File does
			// not guarantee, or null when none match.
			return baseDir[0];
		}
		return null;

	}


}
