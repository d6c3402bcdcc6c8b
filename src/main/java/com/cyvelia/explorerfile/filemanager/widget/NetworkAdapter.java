/*
 * Shows the saved cloud and network bookmarks as rows with an icon, a name and an account line.
 * reload fetches the bookmark entries and builds a Bookmark model for each one in the same order.
 * A position therefore indexes both lists: the model supplies the icon, and the entry supplies the
 * text.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.fragment.CloudListFragment;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

import java.util.ArrayList;
import java.util.List;

public class NetworkAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept the same length and order as networkEntries; getView reads both at one position.
	 */
	private List<Bookmark> bookmarkModels; 
	private List<BookmarkItem> networkEntries;

	public NetworkAdapter(Context context) {
		super();
		this.context = context;
		// Loading in the constructor means the list is filled as soon as the adapter exists.
		reload();
	}

	public void reload() {
		// Both lists are replaced together, so an earlier load never mixes with the new one.
		bookmarkModels = new ArrayList<Bookmark>();
		networkEntries = CloudListFragment.loadAllBookmarks(context);
        for (BookmarkItem entry : networkEntries) {
        	bookmarkModels.add(Bookmark.fromItem(context, entry));
        }
		notifyDataSetChanged();
	}

	public int getCount() {
		return bookmarkModels.size();
	}

	public Object getItem(int position) {
		return bookmarkModels.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they change when reload reorders or removes bookmarks.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only one row layout is used, so any recycled view can be reused as is.
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.network_item, null);
		}
		Bookmark bookmark = bookmarkModels.get(position);
		BookmarkItem entry = networkEntries.get(position);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		// Every field is set on each call, so a recycled row shows nothing from its previous
		// bookmark.
		icon.setImageResource(bookmark.getLocationType().getSmallIconResId());
		TextView filename = (TextView) view.findViewById(R.id.filename);
		filename.setText(entry.getDisplayName());
		TextView filePath = (TextView) view.findViewById(R.id.file_path);
		filePath.setText(entry.getAccountName());
		return view;
	}

}
