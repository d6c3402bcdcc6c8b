/*
 * Maps file extensions to display categories such as Audio, Word or PDF, and derives icons,
 * location kinds and preview flags from those categories. The static initializer fills every table
 * once, when the class loads. The tables are the category-to-extension lists, their reverse index,
 * icon resource ids per category and per Google Docs MIME type, and a two-way link between
 * categories and LocationType values. Lookups start from a file name or extension, resolve a
 * category through getCategory, and then read the icon, preview or document tables. After loading,
 * only getAppIcon changes shared state, by filling a MIME-to-icon cache from the package manager.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class FileTypeRegistry
{
	/**
	 * Mapping between category and known extensions.
	 */
	private final static Map<String, List<String>> categoryExtensions;
	
	/**
	 * Reverse mapping of categoryExtensions.
	 */
	private final static Map<String, String> extensionCategories;

	/**
	 * Mapping between category and small icon resource id.
	 */
	private final static Map<String, Integer> smallIcons;

	/**
	 * Mapping between category and large icon resource id.
	 */
	private final static Map<String, Integer> icons;
	
	/**
	 * Categories that support preview.
	 */
	private final static ArrayList<String> previewCategories;
	
	/**
	 * Categories grouped under the Document category.
	 */
	private final static ArrayList<String> documentCategories;
	
	/**
	 * Categories mapped to external LocationType(AUDIO, VIDEO, IMAGE, DOCUMENT)
	 */
	private final static Map<String, LocationType> categoryKinds;
	
	/**
	 * LocationTypes mapped to categories.
	 */
	private final static Map<LocationType, String> kindCategories;
	
	/**
	 * Cache of mime type to application icons mapping.
	 */
	private final static Map<String, Drawable> appIconCache;
	
	/**
	 * Mapping of google document mime type to icons. 
	 */
	private final static Map<String, Integer> mimeSmallIcons;
	/**
	 * Large-icon counterpart of mimeSmallIcons, keyed by the same Google Docs MIME strings;
	 * getMimeIcon picks one of the two by its large flag.
	 */
	private final static Map<String, Integer> mimeIcons;

	/**
	 * Empty array list constant.
	 */
	private final static ArrayList<String> emptyList;
	
	/**
	 * Initialize mappings.
	 */
	static
	{
		// Extensions are stored lower-case, and each list from Arrays.asList is fixed-size, so
		// adding to one throws UnsupportedOperationException.
		categoryExtensions = new HashMap<String, List<String>>();
		categoryExtensions.put("Audio", Arrays.asList("aac", "flac", "m4a", "mid", "mp3", "mxmf", "ogg", "rtttl", "rtx", "xmf", "wav", "m4p", "wma", "opus", "amr"));
		categoryExtensions.put("Video", Arrays.asList("3gp", "mp4", "mkv", "ts", "avi", "asf", "wmv", "flv", "divx", "mpeg", "mpeg4", "webm"));
		categoryExtensions.put("Image", Arrays.asList("bmp", "gif", "jpeg", "jpg", "png", "webp"));
		categoryExtensions.put("Presentation", Arrays.asList("pot", "pps", "ppt", "pptx", "gslides"));
		categoryExtensions.put("Spreadsheet", Arrays.asList("xla", "xlc", "xlm", "xls", "xlsx", "xlt", "xlw", "gsheet"));
		categoryExtensions.put("Text", Arrays.asList("htm", "html", "rtf", "rtx", "txt", "gdoc"));
		categoryExtensions.put("PlainText", Arrays.asList("log", "conf", "csv", "css", "java", "c", "yaml", "cfg", "ini"));
		categoryExtensions.put("Word", Arrays.asList("dot", "doc", "docx"));
		categoryExtensions.put("PDF", Arrays.asList("pdf"));
		categoryExtensions.put("Archive", Arrays.asList("zip"));

		// When an extension appears in two lists, the later indexExtensions call wins: rtx is
		// listed under Audio and Text, and Text is indexed after Audio, so getCategory("rtx")
		// returns Text. Document is never indexed, so getCategory never returns it.
		extensionCategories = new HashMap<String, String>();
		indexExtensions("Audio");
		indexExtensions("Video");
		indexExtensions("Image");
		indexExtensions("Presentation");
		indexExtensions("Spreadsheet");
		indexExtensions("Text");
		indexExtensions("PlainText");
		indexExtensions("PDF");
		indexExtensions("Word");
		indexExtensions("Archive");

		previewCategories = new ArrayList<String>();
		previewCategories.add("Image");
		previewCategories.add("Audio");
		previewCategories.add("Video");
		
		documentCategories = new ArrayList<String>();
		documentCategories.add("Text");
		documentCategories.add("PDF");
		documentCategories.add("Word");
		documentCategories.add("Presentation");
		documentCategories.add("Spreadsheet");
		
		// Document is built by concatenating the five document categories' lists in
		// documentCategories order, so this must run after those lists exist; unlike the others,
		// it is a mutable ArrayList.
		ArrayList<String> documentExtensions = new ArrayList<String>();
		for (String category : documentCategories)
		{
			documentExtensions.addAll(categoryExtensions.get(category));
		}
		categoryExtensions.put("Document", documentExtensions);

		smallIcons = new HashMap<String, Integer>();
		icons = new HashMap<String, Integer>();
		
		smallIcons.put("Audio", R.drawable.icon_file_music_s);
		icons.put("Audio", R.drawable.icon_file_music);
		smallIcons.put("Video", R.drawable.icon_file_video_s);
		icons.put("Video", R.drawable.icon_file_video);
		smallIcons.put("Image", R.drawable.icon_file_image_s);
		icons.put("Image", R.drawable.icon_file_image);
		smallIcons.put("Presentation", R.drawable.icon_file_presentation_s);
		icons.put("Presentation", R.drawable.icon_file_presentation);
		smallIcons.put("Spreadsheet", R.drawable.icon_file_sheet_s);
		icons.put("Spreadsheet", R.drawable.icon_file_sheet);
		smallIcons.put("Text", R.drawable.icon_file_document_s);
		icons.put("Text", R.drawable.icon_file_document);
		smallIcons.put("PlainText", R.drawable.icon_file_plaintext_s);
		icons.put("PlainText", R.drawable.icon_file_plaintext);
		smallIcons.put("Word", R.drawable.icon_file_word_s);
		icons.put("Word", R.drawable.icon_file_word);
		smallIcons.put("PDF", R.drawable.icon_file_pdf_s);
		icons.put("PDF", R.drawable.icon_file_pdf);
		smallIcons.put("Archive", R.drawable.icon_file_archive_s);
		icons.put("Archive", R.drawable.icon_file_archive);

		// Others is the fallback icon getFileIcon uses when neither a category icon nor an app
		// icon is found; no extension maps to it.
		smallIcons.put("Others", R.drawable.icon_unknown_s);
		icons.put("Others", R.drawable.icon_unknown);

		// This one shared instance is returned by getExtensions for every unknown category, so
		// callers must not add to it or later misses would see those items.
		emptyList = new ArrayList<String>();

		categoryKinds = new HashMap<String, LocationType>();
		categoryKinds.put("Audio", LocationType.AUDIO);
		categoryKinds.put("Video", LocationType.VIDEO);
		categoryKinds.put("Image", LocationType.IMAGE);
		categoryKinds.put("Document", LocationType.DOCUMENT);
		
		// Built by inverting categoryKinds, which works because each LocationType there is paired
		// with exactly one category.
		kindCategories = new HashMap<LocationType, String>();
		for (String category : categoryKinds.keySet())
		{
			kindCategories.put(categoryKinds.get(category), category);
		}
		// Class initialization fails with an assertion error if any media type from
		// LocationType.getMediaTypes lacks a category, so a new media kind needs a categoryKinds
		// entry above.
		for (LocationType kind : LocationType.getMediaTypes())
		{
			Assert.assertTrue(kindCategories.containsKey(kind));
		}
		
		// Filled only by getAppIcon, with one entry per MIME type queried, including types for
		// which no app was found.
		appIconCache = new HashMap<String, Drawable>();
		mimeSmallIcons = new HashMap<String, Integer>();
		mimeIcons = new HashMap<String, Integer>();
		mimeSmallIcons.put("application/vnd.google-apps.document", R.drawable.icon_file_gdoc_s);
		mimeIcons.put("application/vnd.google-apps.document", R.drawable.icon_file_gdoc);
		mimeSmallIcons.put("application/vnd.google-apps.presentation", R.drawable.icon_file_gslides_s);
		mimeIcons.put("application/vnd.google-apps.presentation", R.drawable.icon_file_gslides);
		mimeSmallIcons.put("application/vnd.google-apps.spreadsheet", R.drawable.icon_file_gsheet_s);
		mimeIcons.put("application/vnd.google-apps.spreadsheet", R.drawable.icon_file_gsheet);
		mimeSmallIcons.put("application/vnd.google-apps.form", R.drawable.icon_file_gform_s);
		mimeIcons.put("application/vnd.google-apps.form", R.drawable.icon_file_gform);
		mimeSmallIcons.put("application/vnd.google-apps.drawing", R.drawable.icon_file_gdraw_s);
		mimeIcons.put("application/vnd.google-apps.drawing", R.drawable.icon_file_gdraw);
	}
	
	/**
	 * Index extensions so they can be searched through extensionCategories.
	 * @param category The category name (e.g. Video).
	 */
	private static void indexExtensions(String category)
	{
		// Throws NullPointerException if the category has no list, so it must only be called with
		// keys already put in categoryExtensions.
		for (String ext : categoryExtensions.get(category))
		{
			extensionCategories.put(ext, category);
		}
	}
	
	/**
	 * Get extensions of a category.
	 */
	public static List<String> getExtensions(String category)
	{
		// For "Document" this returns the combined list built in the static block; unknown or null
		// names give the shared emptyList.
		return categoryExtensions.containsKey(category) ? categoryExtensions.get(category) : emptyList;
	}
	
	/**
	 * Get icon of a file.
	 */
	public static Drawable getFileIcon(Context context, String fileName, boolean large)
	{
		String extension = PathUtils.extension(fileName);
		// Example: "song.MP3" gives Audio because getCategory lower-cases the extension. An
		// unknown extension gives null, which is never a key in either icon table, so the else
		// branch runs.
		String category = getCategory(extension);
		
		// Both tables share the same keys, so the large flag changes which drawable is loaded but
		// never which branch runs.
		Map<String, Integer> drawables = large ? icons : smallIcons;
		int drawableId;
		if (drawables.containsKey(category))
		{
			drawableId = drawables.get(category);
		}
		else
		{
			// An unknown category falls back first to the icon of an app that can open this MIME
			// type, and only then to the Others icon.
			Drawable icon = getAppIcon(context, extension);
			return icon != null ? icon : context.getResources().getDrawable(drawables.get("Others"));
		}
		
		return context.getResources().getDrawable(drawableId);
	}
	
	/**
	 * Get icon of a mime type, or null if it has none.
	 */
	public static Drawable getMimeIcon(Context context, String mimeType, boolean large)
	{
		// Only the five Google Docs MIME types are recognised; any other type, including null,
		// returns null rather than a default icon.
		Drawable ret = null;
		Map<String, Integer> drawables = large ? mimeIcons : mimeSmallIcons;
		if (drawables.containsKey(mimeType))
		{
			int drawableId = drawables.get(mimeType);
			ret = context.getResources().getDrawable(drawableId);
		}
		return ret;
	}
	
	/**
	 * Get icon of the app which handle the extension.
	 */
	public static Drawable getAppIcon(Context context, String ext)
	{
		Drawable icon = null;
		// A null or empty extension skips the lookup and returns null.
		if (!TextUtils.isEmpty(ext))
		{
			// getMimeType returns null for an extension MimeTypeMap does not know, and in that
			// case nothing is cached.
			String mimeType = FileUtils.getMimeType(ext);
			if (mimeType != null)
			{
				// containsKey is used rather than a null check because a MIME type with no
				// handling app is cached as null, and that must not trigger another package
				// manager query.
				if (appIconCache.containsKey(mimeType))
				{
					icon = appIconCache.get(mimeType);
				}
				else
				{
					PackageManager packageManager = context.getPackageManager(); 
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// queryIntentActivities matches on the data scheme and type, so a file URI
					// under main storage is enough; the file itself need not exist.
					String fakePath = LocationType.MAINSTORAGE.getRootPath() + "/nofile"; 
					Uri fakeUri = Uri.fromFile(new File(fakePath));
					intent.setDataAndType(fakeUri, mimeType);
		
					List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					if (resolveInfoList != null && resolveInfoList.size() > 0)
					{
						// The first resolved activity's icon is used, so with several handlers the
						// result follows the package manager's ordering.
						icon = resolveInfoList.get(0).loadIcon(packageManager);
					}
					appIconCache.put(mimeType, icon);
				}
			}
		}
		return icon;
	}
	
	/**
	 * Get icon of a folder.
	 * @param fullRootPath root path of folder.
	 * @param fileItemCount children count of folder.
	 */
	public static Drawable getFolderIcon(Context context, String fullRootPath, int fileItemCount, boolean large)
	{
		int id;
		
		// The three storage roots are checked first and take their icons from LocationType
		// regardless of fileItemCount; fullRootPath must be non-null or equals throws.
		if (fullRootPath.equals(LocationType.SDCARD.getRootPath()))
		{
			id = large ? LocationType.SDCARD.getIconResId() : LocationType.SDCARD.getSmallIconResId();
		}
		else if (fullRootPath.equals(LocationType.DOWNLOAD.getRootPath()))
		{
			id = large ? LocationType.DOWNLOAD.getIconResId() : LocationType.DOWNLOAD.getSmallIconResId();
		}
		else if (fullRootPath.equals(LocationType.MAINSTORAGE.getRootPath()))
		{
			id = large ? LocationType.MAINSTORAGE.getIconResId() : LocationType.MAINSTORAGE.getSmallIconResId();
		}
		else
		{
			// Any other folder gets the full icon when it has at least one child, otherwise the
			// empty one; a negative count also shows as empty.
			if (fileItemCount > 0)
			{
				id = large ? R.drawable.icon_folder_full : R.drawable.icon_folder_full_s;
			}
			else
			{
				id = large ? R.drawable.icon_folder_empty : R.drawable.icon_folder_empty_s;
			}
		}
		
		return context.getResources().getDrawable(id);
	}
	
	/**
	 * Get the category of an extension.
	 * @param extension The file extension without '.'
	 * @return The category name or null if not known.
	 */
	@SuppressLint("DefaultLocale")
	public static String getCategory(String extension)
	{
		// Lower-casing makes lookups case-insensitive, so "JPG" and "jpg" both give Image. A null
		// extension stays null and misses the map.
		if (extension != null) extension = extension.toLowerCase();
		return extensionCategories.containsKey(extension) ? extensionCategories.get(extension) : null;
	}

	public static boolean isInCategory(String extension, String category)
	{
		// Unlike getCategory, this does not lower-case, so ("pdf", "PDF") is true while ("PDF",
		// "PDF") is false; "Document" matches any extension of the five document categories.
		return getExtensions(category).contains(extension);
	}

	public static String getDocumentCategory(String category)
	{
		// Text, PDF, Word, Presentation and Spreadsheet give the logical Document category;
		// PlainText, Archive and the media categories give null.
		return documentCategories.contains(category) ? "Document" : null;
	}
	
	public static String getKindCategory(LocationType kind)
	{
		// Returns null for a kind that has no category in categoryKinds.
		return kindCategories.get(kind);
	}
	
	public static LocationType getKind(String category)
	{
		// Document categories are folded into Document first. So Word gives LocationType.DOCUMENT,
		// Audio gives AUDIO directly, and PlainText or Archive give null.
		String logicalCategory = getDocumentCategory(category);
		if (logicalCategory == null)
		{
			logicalCategory = category;
		}
		return categoryKinds.get(logicalCategory);
	}
	
	/**
	 * Check whether the file supports preview.
	 */
	public static boolean isPreviewable(String fileName)
	{
		String category = getCategory(PathUtils.extension(fileName));
		// Only Image, Audio and Video can be previewed; an unknown extension's null category is
		// not in the list, so the result is false.
		return previewCategories.contains(category);
	}

	public static boolean isViewable(String fileName)
	{
		String category = getCategory(PathUtils.extension(fileName));
		// Adds the five document categories to the previewable ones, so PlainText and Archive
		// files count as neither previewable nor viewable here.
		return previewCategories.contains(category) || documentCategories.contains(category);
	}

	public static boolean isImageOrVideo(FileItem file)
	{
		return "Image".equals(file.getMimeType()) || "Video".equals(file.getMimeType());
	}

	public static boolean isAudio(FileItem file)
	{
		return "Audio".equals(file.getMimeType());
	}

	public static boolean isPlainTextFile(FileItem file)
	{
		return "PlainText".equals(file.getMimeType()) || "txt".equals(file.getSafeName());
	}

	public static boolean isZip(FileItem file)
	{
		String name = file.getSafeName();
		return name.toLowerCase().equals("zip");
	}
}
