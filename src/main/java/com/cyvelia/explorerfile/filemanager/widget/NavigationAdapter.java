/*
 * Feeds an expandable navigation list whose six group rows are fixed bookmarks and whose child
 * rows come from a map keyed by each group's LocationType. The constructor fills the groups and
 * the LIBRARY and TOOL child lists once, then calls reload, which rebuilds the LOCAL, REMOTE and
 * CLOUD lists and notifies the view. Every lookup turns a group position into its LocationType and
 * then into the child list held in the map. Groups with no list, HOME and SERVER here, show no
 * children and no expander arrow.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.StorageUtils;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.FtpProvider;
import com.cyvelia.explorerfile.filemanager.category.DropboxFileSystem;
import com.cyvelia.explorerfile.filemanager.category.GoogleDriveProvider;
import com.cyvelia.explorerfile.filemanager.category.OneDriveProvider;
import com.cyvelia.explorerfile.filemanager.category.SftpFileSystem;
import com.cyvelia.explorerfile.filemanager.category.SmbFileSystem;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// The adapter class for Navigation
public class NavigationAdapter extends BaseExpandableListAdapter {

	/**
	 * The order of adds in the constructor is the order the group rows appear, and positions
	 * double as group ids.
	 */
	private final List<Bookmark> groups;
	/**
	 * Holds the child list for each group type. A missing key means the group has no children,
	 * which getChildrenCount and getGroupView both check.
	 */
	private HashMap<LocationType, List<Bookmark>> children;
	private Context context;

	public NavigationAdapter(Context context) {
		this.context = context;
		groups = new ArrayList<Bookmark>();
		this.groups.add(Bookmark.fromType(context, LocationType.HOME));
		this.groups.add(Bookmark.fromType(context, LocationType.LOCAL));
		this.groups.add(Bookmark.fromType(context, LocationType.LIBRARY));
		this.groups.add(Bookmark.fromType(context, LocationType.CLOUD));
		this.groups.add(Bookmark.fromType(context, LocationType.REMOTE));
		this.groups.add(Bookmark.fromType(context, LocationType.SERVER));

		// The map must exist before reload runs at the end of the constructor, because reload
		// writes into it.
		children = new HashMap<LocationType, List<Bookmark>>();

		List<Bookmark> locationList_lib = new ArrayList<Bookmark>();
		locationList_lib.add(Bookmark.fromType(context, LocationType.IMAGE));
		locationList_lib.add(Bookmark.fromType(context, LocationType.AUDIO));
		locationList_lib.add(Bookmark.fromType(context, LocationType.VIDEO));
		locationList_lib.add(Bookmark.fromType(context, LocationType.DOCUMENT));
		locationList_lib.add(Bookmark.fromType(context, LocationType.APP));
        locationList_lib.add(Bookmark.fromType(context, LocationType.NEW_FILES));
		children.put(LocationType.LIBRARY, locationList_lib);

        List<Bookmark> locationList_tool = new ArrayList<>();
        locationList_tool.add(Bookmark.fromType(context, LocationType.SERVER));
        children.put(LocationType.TOOL, locationList_tool);
		reload();
	}

	/**
	 * Replaces the LOCAL, REMOTE and CLOUD lists with new ones and leaves the LIBRARY and TOOL
	 * lists as they are. The view only shows new connections or a newly mounted card after this
	 * runs and calls notifyDataSetChanged.
	 */
	public void reload() {
		List<Bookmark> localBookmarks = new ArrayList<>();
		localBookmarks.add(Bookmark.fromType(context, LocationType.MAINSTORAGE));
		// The SDCARD row appears only if isMounted is true at reload. Without a card there are two
		// local rows: main storage and downloads.
		if (StorageUtils.isMounted()) {
			localBookmarks.add(Bookmark.fromType(context, LocationType.SDCARD));
		}
        localBookmarks.add(Bookmark.fromType(context, LocationType.DOWNLOAD));
		children.put(LocationType.LOCAL, localBookmarks);

		// Remote rows are the FTP, SFTP and SMB connections in that order, followed by one
		// ADD_REMOTE row. For example, two FTP connections and one SMB share give four children.
		List<Bookmark> networkLocationList = new ArrayList<>();
        List<BookmarkItem> networkLocations = new ArrayList<>();
        networkLocations.addAll(FtpProvider.getInstance(context).listConnections());
        networkLocations.addAll(SftpFileSystem.getSettings(context).listConnections());
        networkLocations.addAll(SmbFileSystem.getInstance(context).listConnections());
		for (BookmarkItem networkLocation: networkLocations) {
			networkLocationList.add(Bookmark.fromItem(context, networkLocation));
		}
		networkLocationList.add(Bookmark.fromType(context, LocationType.ADD_REMOTE));
		children.put(LocationType.REMOTE, networkLocationList);

		// Cloud rows follow the same pattern: the three providers' accounts in the order listed,
		// with ADD_CLOUD always last. The group therefore has at least one child even with no
		// accounts.
		List<Bookmark> cloudLocationList = new ArrayList<>();
        List<BookmarkItem> cloudLocations = new ArrayList<>();
        cloudLocations.addAll(DropboxFileSystem.getInstance(context).listAccounts());
        cloudLocations.addAll(GoogleDriveProvider.getInstance(context).listConnections());
        cloudLocations.addAll(OneDriveProvider.getInstance(context).listConnections());
        for (BookmarkItem cloudLocation: cloudLocations) {
			cloudLocationList.add(Bookmark.fromItem(context, cloudLocation));
		}
		cloudLocationList.add(Bookmark.fromType(context, LocationType.ADD_CLOUD));
		children.put(LocationType.CLOUD, cloudLocationList);

		notifyDataSetChanged();
	}

	public int getGroupCount() {
		return this.groups.size();
	}

	/**
	 * Returns 0 for groups with no entry in the map, so HOME and SERVER never expand.
	 */
	public int getChildrenCount(int groupPosition) {
        LocationType key = this.groups.get(groupPosition).getLocationType();
		if (this.children.get(key) == null)
			return 0;
		else
			return this.children.get(key).size();
	}

    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    /**
     * Returns null instead of throwing when the group has no child list. A childPosition outside
     * an existing list still throws from List.get.
     */
    public Object getChild(int groupPosition, int childPosition) {
        LocationType key = this.groups.get(groupPosition).getLocationType();
        List<Bookmark> bookmarks = this.children.get(key);
        if (bookmarks != null) {
            return bookmarks.get(childPosition);
        } else {
            return null;
        }
    }

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are positions within a group, so children in different groups share ids, in line with
	 * hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * A zero or negative small icon id clears the image, so a recycled row does not keep another
	 * group's icon. The expander is transparent for groups without children; otherwise it shows
	 * expander_close while expanded and expander_open while collapsed.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.nav_locationgroup_item, null);
		}
		ImageView icon = ((ImageView) convertView.findViewById(R.id.icon));
		Bookmark groupItem = this.groups.get(groupPosition);
		int iconResId = groupItem.getLocationType().getSmallIconResId();
		if (iconResId > 0) {
			icon.setImageResource(iconResId);
		} else {
			icon.setImageDrawable(null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(groupItem
				.getDisplayName());
		ImageView expander = (ImageView) convertView
				.findViewById(R.id.expander);
		if (this.children.get(groupItem.getLocationType()) == null) {
			expander.setImageResource(android.R.color.transparent);
		} else {
			if (isExpanded) {
				expander.setImageResource(R.drawable.expander_close);
			} else {
				expander.setImageResource(R.drawable.expander_open);
			}
		}
		return convertView;
	}

	/**
	 * Looks up the child through the group's LocationType, as getChild does. When
	 * LocationType.getDescription returns text, the row shows the description and switches to its
	 * two-line layout. When it returns null, only the description view is hidden.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.nav_locationlist_item, null);
		}
		LocationType key = this.groups.get(groupPosition).getLocationType();
		Bookmark child = this.children.get(key).get(childPosition);
		ImageView icon = ((ImageView) convertView.findViewById(R.id.icon));
		int iconResId = child.getLocationType().getSmallIconResId();
		if (iconResId > 0) {
			icon.setImageResource(iconResId);
		} else {
			icon.setImageDrawable(null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(child
				.getDisplayName());
		String description = LocationType.getDescription(context, child.getLocationType(), child.getLocationKey());
		if (description != null) {
			convertView.findViewById(R.id.description).setVisibility(
					View.VISIBLE);
			((TextView) convertView
					.findViewById(R.id.description))
					.setText(description);
        convertView.findViewById(R.id.layout_twoline).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.layout_oneline).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.description).setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Every child is selectable except an SDCARD row, which is selectable only while
	 * StorageUtils.isWritable returns true at the moment of the check.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
        LocationType key = this.groups.get(groupPosition).getLocationType();
		Bookmark bookmark = this.children.get(key).get(childPosition);
		boolean selected = true;
		if (bookmark.getLocationType() == LocationType.SDCARD) {
			selected = StorageUtils.isWritable();
		}
		return selected;
	}
}
