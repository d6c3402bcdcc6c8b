/*
 * Lists the rows of type 2 from BookmarkProvider as navigation items. Each item shows an icon, a
 * name, the location's display name and, when the location has an account, that account in
 * parentheses. reload rebuilds the whole list from the provider and notifies the view, so it must
 * be called after bookmarks change for the list to show them.
 */
package com.cyvelia.explorerfile.filemanager.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class BookmarkListAdapter extends BaseAdapter {
	private Context context;
	private List<Bookmark> items;
	
	public BookmarkListAdapter(Context context){
    	this.context = context;
		reload();
    }
	
	/**
	 * Replaces the list instead of appending to it, so calling it twice does not duplicate rows;
	 * with a null cursor the list stays empty.
	 */
	public void reload(){
    	items = new ArrayList<Bookmark>();
    	Cursor cursor = this.context.getContentResolver().query(BookmarkProvider.CONTENT_URI, 
    			BookmarkProvider.PROJECTION, 
    			"type = 2", null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Bookmark bookmark = Bookmark.fromCursor(cursor);

                // BookmarkDao omits display_name when it is unset, so the column can be null; it
                // is applied only when it holds a value.
                if (!cursor.isNull(cursor.getColumnIndex("display_name"))) {
                    String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                    bookmark.setDisplayName(displayName);
                }

                items.add(bookmark);
            }
            cursor.close();
        }
	     notifyDataSetChanged();
    }
	 
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow a bookmark across reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bookmark item = (Bookmark) getItem(position);
		if (convertView == null) {
			convertView = 
				((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.nav_bookmarklist_item, null);
		}
		
		ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
		icon.setImageDrawable(item.loadIcon(this.context));
		
		TextView filename = (TextView)convertView.findViewById(R.id.filename);
        filename.setText(item.getDisplayName());
		
		String locationDisplayName = LocationType.getDisplayName(this.context, item.getLocationType(), item.getLocationKey());
		String locationAccountName = LocationType.getAccountName(this.context, item.getLocationType(), item.getLocationKey());

		TextView locationName = (TextView)convertView.findViewById(R.id.location);
		locationName.setText(locationDisplayName);

		// Recycled views keep their last visibility, so both branches set it explicitly.
		if(locationAccountName!=null){
			TextView secondaryName = (TextView)convertView.findViewById(R.id.secondary_name);
			secondaryName.setText("(" + locationAccountName + ")");
			convertView.findViewById(R.id.secondary_name).setVisibility(View.VISIBLE);
		}
		else{
			convertView.findViewById(R.id.secondary_name).setVisibility(View.GONE);
		}
		return convertView;
	}
}
