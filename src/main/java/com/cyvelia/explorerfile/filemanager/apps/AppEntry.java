/*
 * Wraps one app, either installed or read from an APK file, around its PackageInfo and derives its
 * label, file, size and icon on demand. A label can come from a caller-supplied cache keyed by
 * package name, but only while the cached update time matches the package's; otherwise the
 * PackageManager supplies it. comparatorFor maps a sort key to one of six comparators ordering
 * entries by label, file size or last update time, ascending or descending.
 */
package com.cyvelia.explorerfile.filemanager.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import com.cyvelia.explorerfile.filemanager.apps.ApkIconReader;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * An installed application or an APK file, with its label, size, date and icon.
 */
public class AppEntry
{
	private PackageManager	packageManager;
	private PackageInfo	   packageInfo;
	private File		   apkFile;
	private String		   label;
	/**
	 * True only for entries built by the three-argument constructor from an APK file.
	 */
	private boolean		   fromFile;

	public AppEntry(PackageManager pm, PackageInfo packageInfo)
	{
		packageManager = pm;
		this.packageInfo = packageInfo;
		this.fromFile = false;
	}

	public AppEntry(PackageManager pm, PackageInfo packageInfo, File file)
	{
		packageManager = pm;
		this.packageInfo = packageInfo;
		this.fromFile = true;
		apkFile = file;
		// Points the application info at the APK path so later getFile calls and PackageManager
		// label and icon lookups work from this file.
		packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
		packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
	}

	/**
	 * Sets the label at most once: a cache hit counts only if its update time equals this
	 * package's, else the label is loaded from the PackageManager. Returns true only in that last
	 * case, signalling a missing or stale cache entry; false if the label was already set or came
	 * from the cache.
	 */
	public boolean loadLabel(HashMap<String, ApkIconReader.CacheEntry> mCache)
	{
		boolean updated = false;

		if (label == null)
		{
			ApkIconReader.CacheEntry ce = null;
			if (mCache != null)
			{
				ce = mCache.get(getPackageName  ());
				if (ce != null)
				{
					if (ce.getLastUpdateTime() == getLastUpdateTime())
					{
						// got it!
						label = ce.getLabel();
					}
				}
			}
			if (label == null)
			{
				label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
				updated = true;
			}
		}

		return updated;
	}
	
	public boolean isFromFile(){
		return fromFile;
	}

	public String getLabel()
	{
		if (label == null) {
			// No cache is passed, so a missing label is always loaded from the PackageManager.
			loadLabel(null);
		}
		return label;
	}

	public String getPackageName()
	{
		return packageInfo.packageName;
	}

	public String getVersionName()
	{
		return packageInfo.versionName;
	}

	public long getLastUpdateTime()
	{
		return packageInfo.lastUpdateTime;
	}

	public File getFile()
	{
		if (apkFile == null)
		{
			// Installed apps get their file here from sourceDir; APK entries already set it in the
			// constructor.
			apkFile = new File(packageInfo.applicationInfo.sourceDir);
		}
		return apkFile;
	}

	public long getSize()
	{
		return getFile().length();
	}

	public Drawable getIcon()
	{
		return packageInfo.applicationInfo.loadIcon(packageManager);
	}

	public boolean isUserInstalled(){
		// True for updated system apps and for any app without the system flag; an entry with both
		// flags set counts as user-installed here and also as a system app below.
		return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ||
				(packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
	}

	public boolean isSystemApp(){
		return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
	}

	public String formatDate(Context context)
	{
		return "" + DateFormat.getDateFormat(context).format(new Date(getLastUpdateTime()));
	}

	public String formatSize(Context context)
	{
		return Formatter.formatFileSize(context, getSize());
	}

	/**
	 * Unknown keys return null, and a null key throws NullPointerException from equals.
	 */
	public static Comparator<AppEntry> comparatorFor(String appListSort){
		if(appListSort.equals("NameUp")){
			return new NameAscComparator();
		}else if(appListSort.equals("NameDown")){
			return new NameDescComparator();
		}else if(appListSort.equals("SizeUp")){
			return new SizeAscComparator();
		}else if(appListSort.equals("SizeDown")){
			return new SizeDescComparator();
		}else if(appListSort.equals("DateUp")){
			return new DateAscComparator();
		}else if(appListSort.equals("DateDown")){
			return new DateDescComparator();
		}
		return null;
	}

	public static class NameAscComparator implements Comparator{

		/**
		 * IDENTICAL strength makes every difference count, so with canonical decomposition only
		 * canonically equivalent labels tie.
		 */
		Collator collator = Collator.getInstance();

		public NameAscComparator(){
			collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
			collator.setStrength(Collator.IDENTICAL);
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareEntries((AppEntry) lhs, (AppEntry) rhs);
		}

		public int compareEntries(AppEntry item1, AppEntry item2) {
			// getLabel may hit the PackageManager mid-sort for entries whose label was never
			// loaded.
			return collator.compare(item1.getLabel(), item2.getLabel());
		}
	}

	public static class NameDescComparator implements Comparator{

		Collator collator = Collator.getInstance();

		public NameDescComparator(){
			collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
			collator.setStrength(Collator.IDENTICAL);
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareEntries((AppEntry) lhs, (AppEntry) rhs);
		}

		public int compareEntries(AppEntry item1, AppEntry item2) {
			// Arguments are swapped to reverse the ascending order.
			return collator.compare(item2.getLabel(), item1.getLabel());
		}
	}

	public static class SizeAscComparator implements Comparator{

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareEntries((AppEntry) lhs, (AppEntry) rhs);
		}

		public int compareEntries(AppEntry item1, AppEntry item2) {
			// getSize reads the file length on every comparison; File.length gives 0 for a missing
			// file.
			return Long.compare(item1.getSize(), item2.getSize());
		}
	}

	public static class SizeDescComparator implements Comparator{

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareEntries((AppEntry) lhs, (AppEntry) rhs);
		}

		public int compareEntries(AppEntry item1, AppEntry item2) {
			return Long.compare(item2.getSize(), item1.getSize());
		}
	}

	public static class DateAscComparator implements Comparator{

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareEntries((AppEntry) lhs, (AppEntry) rhs);
		}

		public int compareEntries(AppEntry item1, AppEntry item2) {
			long date1 = item1.getLastUpdateTime();
			long date2 = item2.getLastUpdateTime();
			int diff;
			// A three-way test avoids casting a long difference to int, which could overflow and
			// flip the sign; e.g. times 0 and 3000000000 give -1.
			if (date1 < date2) diff = -1;
			else if (date1 == date2) diff = 0;
			else diff = 1;
			return diff;
		}
	}

	public static class DateDescComparator implements Comparator{

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareEntries((AppEntry) lhs, (AppEntry) rhs);
		}

		public int compareEntries(AppEntry item1, AppEntry item2) {
			long date1 = item1.getLastUpdateTime();
			long date2 = item2.getLastUpdateTime();
			int diff;
			// Signs are inverted from DateAscComparator, putting the newest update first.
			if (date1 < date2) diff = 1;
			else if (date1 == date2) diff = 0;
			else diff = -1;
			return diff;
		}
	}
}
