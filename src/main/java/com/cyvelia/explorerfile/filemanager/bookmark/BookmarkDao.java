/*
 * Reads and writes bookmark rows through BookmarkProvider's content URI. Rows are matched by kind,
 * location name and location key, plus file id for ordinary bookmarks. toContentValues builds the
 * column set that both upsert methods use: saveLocation and addBookmark query for a matching _id,
 * then either update that row or insert a new one. addDefaultBookmarks seeds a set of folder
 * bookmarks once, guarded by a preference flag, by resolving each folder through a file loader and
 * passing the result to addBookmark. Most provider errors are logged to AnalyticsTracker and
 * reported as a false or zero result rather than thrown.
 */
package com.cyvelia.explorerfile.filemanager.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.BackupPaths;
import com.cyvelia.explorerfile.filemanager.FileManagerApp;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;

import java.io.File;

public class BookmarkDao {

	/**
	 * display_name is left out when null, so an update keeps the stored name instead of
	 * overwriting it, and an insert takes the column's default.
	 */
	private static ContentValues toContentValues(Bookmark bookmark){
		ContentValues contentValues = new ContentValues();
		if(bookmark.getDisplayName() != null)
			contentValues.put("display_name", bookmark.getDisplayName());
		contentValues.put("type", bookmark.getKind());
		contentValues.put("location_name", bookmark.getLocationType().getName());
		contentValues.put("location_key", bookmark.getLocationKey());
		contentValues.put("path", bookmark.getPath());
		contentValues.put("file_id", bookmark.getFileId());
		contentValues.put("is_directory", bookmark.isDirectory());
		contentValues.put("timestamp", bookmark.getTimestamp());
		return contentValues;
	}
	
	/**
	 * Deletes every row whose type is 4 and returns how many were removed; an
	 * IllegalArgumentException from the provider is logged and yields 0.
	 */
	public static int clearTemporaryBookmarks(Context context){
		int changedRows = 0;
		try
		{
			changedRows = context.getContentResolver().delete(BookmarkProvider.CONTENT_URI, 
					"type = 4", null);
		}
		catch(IllegalArgumentException e)
		{
			AnalyticsTracker.getInstance().logMessage("BOOKLVDEL:" + e.getMessage());
		}

		return changedRows;
	}
    
	/**
	 * Keeps a single row per kind and location: unlike addBookmark, the match ignores file id, so
	 * saving a new path for the same kind, location name and key overwrites the earlier row.
	 * Returns true only when exactly one row was updated or the insert returned a URI. Every
	 * caught error returns false, and a full database also shows a toast.
	 */
	public static boolean saveLocation(Context context, Bookmark bookmark) {
		boolean result = false;
		ContentValues values = toContentValues(bookmark);
        Cursor cursor = context.getContentResolver().query(BookmarkProvider.CONTENT_URI, 
				new String[]{ "_id" },
				"type =?  and location_name=? and location_key=?",
        		new String[]{ String.valueOf(bookmark.getKind()), 
				bookmark.getLocationType().getName(),
				Integer.toString(bookmark.getLocationKey()) }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Returning here still runs the finally block, so the cursor is closed on both
                // branches.
                return context.getContentResolver().update(BookmarkProvider.CONTENT_URI, values, "_id=?",
                        new String[]{cursor.getString(0)}) == 1;
            } else {
                Uri insertedUri = context.getContentResolver().insert(BookmarkProvider.CONTENT_URI, values);
				result = insertedUri != null;
            }
        }
		catch(IllegalArgumentException e)
		{
			AnalyticsTracker.getInstance().logMessage("BOOKLVSAV:" + e.getMessage());
		}
        catch (SQLiteFullException e)
    	{
    		Toast.makeText(context, R.string.noti_storage_full, Toast.LENGTH_LONG).show();
    		AnalyticsTracker.getInstance().logMessage("UPDFULL:" + e.getMessage());
    	}
		catch(SQLiteDiskIOException e)
		{
			AnalyticsTracker.getInstance().logMessage("ALVBIO:" + e.getMessage());
		} finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
	}

	/**
	 * Adds a bookmark to the provider database, or updates the matching one
	 * @return Flag indicates whether the bookmark was saved or not
	 */
	public static boolean addBookmark(Context context, Bookmark bookmark, boolean ignoreLog){

		// Only kind 2 is reported, and addFolderBookmark passes ignoreLog as true so seeded
		// defaults stay out of analytics.
		if (bookmark.getKind() == 2 && !ignoreLog)
		    AnalyticsTracker.getInstance().event("bookmark", "boomark_add")
                    .withParam("loc", bookmark.getLocationType().getName())
                    .send();

        ContentValues values = toContentValues(bookmark);
        // Matching on file id as well lets one location hold several rows of the same kind, one
        // per file. Adding the same file again refreshes its row, for example its timestamp,
        // instead of creating a duplicate.
        Cursor cursor = context.getContentResolver().query(BookmarkProvider.CONTENT_URI, 
				new String[]{ "_id" },
				"type =?  and location_name=? and location_key=? and file_id=?",
        		new String[]{ String.valueOf(bookmark.getKind()), 
				bookmark.getLocationType().getName(),
				Integer.toString(bookmark.getLocationKey()),
        		bookmark.getFileId()}, null);
        try {
            if( cursor != null && cursor.moveToFirst()){
                return context.getContentResolver().update(BookmarkProvider.CONTENT_URI, values, "_id=?" ,
                        new String[]{ cursor.getString(0)}) == 1;
            }
			else{
                Uri result = context.getContentResolver().insert(BookmarkProvider.CONTENT_URI, values);
                if (result == null)
                    return false;
                return true;
            }
        }catch(IllegalArgumentException e)
        {
        	// Only IllegalArgumentException is caught here; SQLite errors such as a full database
        	// propagate to the caller.
        	AnalyticsTracker.getInstance().logMessage("BOOKADD:" + e.getMessage());
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
    	return false;
	}
    
	/**
	 * The match includes display_name but not kind, so any row with the same location, file and
	 * name is removed whatever its type. The removal event is sent even when nothing matched, and
	 * the result is true when at least one row was deleted.
	 */
	public static boolean removeBookmark(Context context, Bookmark bookmark){
		//Removes a bookmark from the folder 
		int count = context.getContentResolver().delete(BookmarkProvider.CONTENT_URI, "location_name=? and " + 
																							"location_key=? and " +
                                                                                            "file_id=? and " +
                                                                                            "display_name=?",
				   new String[]{bookmark.getLocationType().getName(),
                        Integer.toString(bookmark.getLocationKey()),
				   		bookmark.getFileId(),
                        bookmark.getDisplayName()});

        AnalyticsTracker.getInstance().event("bookmark", "boomark_remove")
                .withParam("loc", bookmark.getLocationType().getName())
                .send();

		// Extra deletions are logged but still count as success.
		if(count > 1)
		{
			FileManagerApp.logError("More than 1 bookmark deleted : " + count);
		}

		if(count <= 0)
			return false;
		return true;
	}
	
    public static void addDefaultBookmarks(Context context){
        // The flag is set after all four attempts whether or not each folder could be bookmarked,
        // so a folder that failed is not retried on later calls.
        if(! AppPreferences.isBookmarkAdded() )
    	{
            addStandardBookmark(context, Environment.DIRECTORY_DCIM, R.string.folder_camera);
            addStandardBookmark(context, Environment.DIRECTORY_MOVIES, R.string.folder_movies);
            addStandardBookmark(context, Environment.DIRECTORY_MUSIC, R.string.folder_music);
            addFolderBookmark(context, new File(BackupPaths.backupDir), R.string.folder_backups);
            AppPreferences.markBookmarkAdded();
    	}
    }
    
    private static void addStandardBookmark(Context context, String path, int nameId){
        File folder = Environment.getExternalStoragePublicDirectory(path);
        addFolderBookmark(context, folder, nameId);
    }
    
    /**
     * Creates the folder if it is missing and does nothing when it still does not exist. The
     * loader is closed right after resolving the item, and only its location type and key are read
     * afterwards.
     */
    private static void addFolderBookmark(Context context, File folder, int nameId){
        if(!folder.exists())
    		folder.mkdirs();
    	
    	if(folder.exists()) {
            FileSource fileLoader = FileInfoLoaderFactory.create(folder);
            fileLoader.open();
            FileItem fileItem = fileLoader.getFile(folder.getAbsolutePath());
            fileLoader.close();
            Bookmark bookmark = Bookmark.create(context.getString(nameId), fileLoader.getLocationType(),
                    fileLoader.getLocationKey(), fileItem.getPath(), fileItem.getFileId(),
                    fileItem.isDirectory());
            addBookmark(context, bookmark, true);
        }
    }
}
