/*
 * Shows rows of type 3 from BookmarkProvider newest first, each with an icon and a display path.
 * Adjacent rows that share a location type are grouped under one location header, which only the
 * first row of each run shows. loadItems rebuilds the list and notifies the view.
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

public class HistoryListAdapter extends BaseAdapter{

	private Context context;
	private List<Bookmark> items;
	
	public HistoryListAdapter(Context context){
    	this.context = context;
		loadItems();
    }
	
	public void loadItems(){
    	items = new ArrayList<Bookmark>();
    	// Sorting by timestamp desc decides which rows are adjacent, and getView forms its header
    	// groups from adjacent rows only.
    	Cursor cursor = this.context.getContentResolver().query(BookmarkProvider.CONTENT_URI, 
    			BookmarkProvider.PROJECTION, 
    			"type = 3", 
    			null, "timestamp desc");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Bookmark bookmark = Bookmark.fromCursor(cursor);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bookmark item = (Bookmark) getItem(position);
		if (convertView == null) {
			convertView =  ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.nav_historylist_item, null);
		}
		
		ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
		icon.setImageDrawable(item.loadIcon(this.context));
		
		TextView filename = (TextView)convertView.findViewById(R.id.path);
        filename.setText(item.getDisplayPath());

		// For example, with location types X, X, Y, X the header shows on rows 0, 2 and 3 and row
		// 1 hides it. The position 0 check comes first, so getItem(-1) is never called.
		if(position == 0 || item.getLocationType() != ((Bookmark)getItem(position-1)).getLocationType()){
			convertView.findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
			
			String locationDisplayName = LocationType.getDisplayName(this.context, item.getLocationType(), item.getLocationKey());
			String locationAccountName = LocationType.getAccountName(this.context, item.getLocationType(), item.getLocationKey());
	        TextView locationName = (TextView)convertView.findViewById(R.id.location);
			locationName.setText(locationDisplayName);
			
			// The secondary name is cleared rather than hidden, so a recycled view does not keep
			// the previous row's account.
			if(locationAccountName!=null){
				TextView secondaryName = (TextView)convertView.findViewById(R.id.secondary_name);
				secondaryName.setText("(" + locationAccountName + ")");
			}
			else
			{
				TextView secondaryName = (TextView)convertView.findViewById(R.id.secondary_name);
				secondaryName.setText("");
			}
		}
		else
			convertView.findViewById(R.id.location_layout).setVisibility(View.GONE);
		
		return convertView;
	}

}
