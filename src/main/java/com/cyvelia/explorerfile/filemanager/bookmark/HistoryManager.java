/*
 * Keeps an in-memory back stack of visited folders per navigator and tab. Each entry holds the
 * FileItem along with the list's scroll position and offset, so the view can be restored on pop.
 * getInstance hands out one shared manager per navigator name and tab index. Separately,
 * addHistoryAsync writes a visit to BookmarkProvider on a background task through
 * BookmarkDao.addBookmark.
 */
package com.cyvelia.explorerfile.filemanager.bookmark;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;

import com.cyvelia.explorerfile.filemanager.AnalyticsLogger;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.LocationType;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class HistoryManager {
	/**
	 * The bottom of the stack, index 0, is the oldest entry; push caps the size at 16.
	 */
	private Stack<HistoryEntry> history = new Stack<HistoryEntry>();
	private final int tabIndex;
	private final LocationType navigator;
	
	public static class HistoryEntry{
		FileItem file;
		int scrollPosition;
        int scrollOffset;
		
		HistoryEntry(FileItem file,int scrollPosition, int scrollOffset){
			this.file = file;
			this.scrollPosition = scrollPosition;
            this.scrollOffset = scrollOffset;
		}
		
		public int getScrollPosition(){
			return scrollPosition;
		}

        public int getScrollOffset(){
            return scrollOffset;
        }

		public FileItem getFile(){
			return file;
		}
	}
	
	/**
	 * Shared by all callers; the key joins the navigator name and the tab index, so name N with
	 * tab 1 gives "N1".
	 */
	private static Map<String, HistoryManager> instances = new HashMap<String, HistoryManager>(); 
	
	public static HistoryManager getInstance(LocationType navigator, int tabIndex){
		String key = navigator.getName() + tabIndex;
		if(!instances.containsKey(key))
			instances.put(key, new HistoryManager(navigator, tabIndex));
		return instances.get(key);
	}
	
	protected HistoryManager(LocationType navigator, int tabIndex){
		this.navigator = navigator;
		this.tabIndex = tabIndex;
	}
	
	public void push(FileItem file, int scrollPosition, int scrollOffset){
		HistoryEntry historyEntry = new HistoryEntry(file,scrollPosition, scrollOffset);
		
		// A null file is dropped, and a file equal by compareTo to the top entry is not pushed
		// again, so repeated refreshes of one folder leave a single entry.
		if(file != null && (history.empty() || history.peek().file.compareTo(historyEntry.file) != 0) ){
			history.push(historyEntry);
			
			// Reaching 17 entries removes index 0, the oldest, which keeps the 16 newest.
			if(history.size() > 16)
				history.remove(0);
		}
	}

    public void addHistoryAsync(Context context, FileItem fileItem)
    {
        new AddHistoryTask(context, fileItem).execute();
    }
	
	/**
	 * Returns null on an empty stack instead of throwing EmptyStackException.
	 */
	public HistoryEntry pop(){
		HistoryEntry result = null;
		
		if(!history.empty())
			result = history.pop();
		
		return result;
	}

	public void clear(){
		history.clear();
	}

	public FileItem findByPath(String path) {
		FileItem fileItem = null;

		// Iteration runs from the bottom of the stack, so the oldest matching entry is returned.
		for (HistoryEntry item : history ) {
			if (PathUtils.isSamePath(path, item.file.getPath())) {
				fileItem = item.file;
				break;
			}
		}
		return fileItem;
	}
	
	class AddHistoryTask extends PriorityAsyncTask<Void, Void, Boolean>
    {
		FileItem file;
        Context context;
		
		public AddHistoryTask(Context context, FileItem file){
			super(PriorityAsyncTask.Priority.NORMAL);
			this.file = file;
            this.context = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A full database is logged and the task still returns true; other errors from
			// addBookmark are not caught here.
			try{
				Bookmark bookmark = Bookmark.create(navigator, tabIndex, file.getPath(), file.getFileId(), file.isDirectory());
				BookmarkDao.addBookmark(context, bookmark, false);
			}
			catch(SQLiteFullException e)
			{
				AnalyticsLogger.getInstance().logCategory("ADD_HISTORY_ERROR!!", "SQLITEFULL", "");
			}
			return true;
		}
    	
    }
}
