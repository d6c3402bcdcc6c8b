/*
 * Lists storage locations from a LocationRegistry, showing each location's icon, title and a
 * descriptive line. The mode chooses the item set: mode 2 shows all locations and any other mode
 * shows the basic ones. Mode 1 uses a simpler row layout. setMode must run before the adapter is
 * queried, because the item list is only filled there.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.StorageUtils;
import com.cyvelia.explorerfile.filemanager.storage2.LocationRegistry;

import java.util.List;

public class DesktopAdapter extends BaseAdapter {

    private Context context;
    LocationRegistry dataSource;
    List<LocationType> items;
    /**
     * Also picks the row layout in getView, so it must already be set when rows are drawn.
     */
    private int mode;
    
    public DesktopAdapter(Context context, LocationRegistry dataSource) {
        super();
        this.context = context;
        this.dataSource = dataSource;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
        // Re-fetches the list from the registry on every call, so calling setMode again also
        // refreshes the items.
        if (mode == 2) {
            items = dataSource.getAllLocations();
        } else {
            items = dataSource.getBasicLocations();
        }
        notifyDataSetChanged();
    }
    
    @Override
    public boolean isEnabled(int position) {
        // The SD card row cannot be clicked while external storage is not writable; other rows
        // keep the default enabled state.
        if (getItem(position) == LocationType.SDCARD && !StorageUtils.isWritable())
            return false;
        else
            return super.isEnabled(position);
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
        // Positions double as ids, so ids are not stable across a mode change.
        return position;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The layout is chosen when inflating. A recycled view of another mode's layout, which its
        // tag tells, is not reused.
        if (view == null || !Boolean.valueOf(mode == 1).equals(view.getTag())) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (mode == 1) {
                view = inflater.inflate(R.layout.desktop_simple_item, null);
            } else {
                view = inflater.inflate(R.layout.desktop_item, null);
            }
            // The tag records which layout was inflated, e.g. true for the simple layout, so a
            // later call in another mode can spot the mismatch.
            view.setTag(mode == 1);
        }
        TextView label = (TextView) view.findViewById(R.id.name);
        TextView info = (TextView) view.findViewById(R.id.info);
        LocationType locationType = (LocationType) getItem(position);
        if (locationType != null) {
            // Locations without an icon resource leave whatever icon the row layout or the
            // recycled view already shows.
            if (locationType.getIconResId() > 0) {
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                icon.setImageResource(locationType.getIconResId());    
            }
        }
        label.setText(locationType.getTitleResId());

        // The title is fetched first with the false argument, and the other form is tried after
        // the text is laid out.
        info.setText(dataSource.getTitle(locationType, false));
        // fall back to the other title form when the first one wraps
        if (info.getLineCount() > 1) {
            info.setText(dataSource.getTitle(locationType, true));
        }

        return view;
    }
}
