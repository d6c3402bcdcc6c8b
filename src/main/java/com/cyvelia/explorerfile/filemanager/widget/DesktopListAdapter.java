/*
 * Backs a plain list with a single fixed entry, the SERVER bookmark built when the adapter is
 * created, and renders each entry as an icon plus a display name. Nothing adds to or removes from
 * the list after construction, so the count stays at one.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class DesktopListAdapter extends BaseAdapter {
	private Context context;
	private List<Bookmark> items;

	public DesktopListAdapter(Context c) {
		this.context = c;
		items = new ArrayList<Bookmark>();
		items.add(Bookmark.fromType(c, LocationType.SERVER));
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
	 * Reuses the recycled row when one is given and inflates desktop_item only otherwise. Icon and
	 * name are set on every call, so a recycled row never shows an older entry.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.desktop_item, null);
		}
		Bookmark item = this.items.get(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getLocationType().getIconResId());
		((TextView) convertView.findViewById(R.id.name)).setText(item.getDisplayName());
		return convertView;
	}
}
