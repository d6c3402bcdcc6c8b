/*
 * Lists every saved remote bookmark returned by RemoteBookmarkFragment.getAllBookmarks as rows
 * with an icon, a display name and an account name. reload keeps two lists side by side: the raw
 * BookmarkItem entries and one Bookmark built from each, in the same order. A single position
 * therefore picks the matching entry in both lists.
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
import com.cyvelia.explorerfile.filemanager.fragment.RemoteBookmarkFragment;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

import java.util.ArrayList;
import java.util.List;

public class NetworkListAdapter extends BaseAdapter {

	private Context context;
    private List<BookmarkItem> networkLocations;
	private List<Bookmark> items;

	/**
	 * reload runs here, so both lists are set before the view first asks for a count.
	 */
	public NetworkListAdapter(Context c) {
		this.context = c;
		reload();
	}

	public void reload() {
		this.items = new ArrayList<Bookmark>();
        this.networkLocations = RemoteBookmarkFragment.getAllBookmarks(context);
        for (BookmarkItem networkLocation : this.networkLocations) {
            this.items.add(Bookmark.fromItem(context, networkLocation));
        }
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The icon comes from the Bookmark's location type, while both text lines come from the raw
	 * BookmarkItem at the same position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.network_item, null);
		}
        Bookmark bookmark = items.get(position);
        BookmarkItem networkLocation = networkLocations.get(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(bookmark.getLocationType().getSmallIconResId());
        ((TextView) convertView.findViewById(R.id.filename)).setText(networkLocation.getDisplayName());
        ((TextView) convertView.findViewById(R.id.file_path)).setText(networkLocation.getAccountName());
		return convertView;
	}
}
