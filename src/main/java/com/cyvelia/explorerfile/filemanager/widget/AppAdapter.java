/*
 * Keeps two lists: apps, the full set given to setApps, and shownApps, the rows that getCount,
 * getItem and getView read. Both point at the same list until LabelFilter publishes a filtered
 * copy into shownApps. getView inflates a grid or list row by viewMode and binds the icon through
 * a single ThumbnailManager. In the list modes it points each info button at owner, with the row
 * position as tag, and the check box at toggleListener.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.apps.AppEntry;
import com.cyvelia.explorerfile.filemanager.m.ThumbnailManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of an AppListView: icon, label, and in the list modes date and size, an info button and,
 * with a toggle listener in mode 0, a check box. View modes 0 and 1 are lists, 2 is a grid.
 * getFilter() narrows the rows to the labels that contain a text.
 */
public class AppAdapter extends ArrayAdapter<AppEntry> implements Filterable {

    /**
     * Told when the check box of a row is tapped.
     */
    public interface OnToggleListener {
        void onItemToggle(int position);
    }

    private final Context context;
    private final AppListView owner;
    private final OnToggleListener toggleListener;
    private final ThumbnailManager thumbnailManager;
    private int viewMode;
    private List<AppEntry> apps = new ArrayList<AppEntry>();
    /**
     * Starts as the same list as apps; the filter swaps in a new list and setApps resets both to
     * one list again.
     */
    private List<AppEntry> shownApps = apps;
    private Filter filter;

    public AppAdapter(Context context, int viewMode, AppListView owner, OnToggleListener toggleListener) {
        super(context, 0);
        this.context = context;
        this.viewMode = viewMode;
        this.owner = owner;
        this.toggleListener = toggleListener;
        this.thumbnailManager = new ThumbnailManager(context, null);
    }

    /**
     * Replaces the rows; the caller notifies the change.
     */
    public void setApps(List<AppEntry> apps) {
        // Resetting shownApps as well drops any filter applied so far.
        this.apps = apps;
        this.shownApps = apps;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shownApps.size();
    }

    @Override
    public AppEntry getItem(int position) {
        return shownApps.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The layout is chosen only when a new view is inflated; a passed-in convertView is used
        // as it is.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    viewMode == 2 ? R.layout.app_grid_item : R.layout.app_list_item, parent, false);
        }
        AppEntry app = getItem(position);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        thumbnailManager.displayThumbnail(app, icon);
        ((TextView) view.findViewById(R.id.filename)).setText(app.getLabel());

        // Grid rows skip the date, size, info button and check box binding.
        if (viewMode != 2) {
            ((TextView) view.findViewById(R.id.file_date)).setText(app.formatDate(context));
            ((TextView) view.findViewById(R.id.file_size)).setText(app.formatSize(context));
            View info = view.findViewById(R.id.info);
            // The tag carries the row position, so owner, the one click listener shared by every
            // info button, can tell which row was tapped.
            info.setTag(position);
            info.setOnClickListener(owner);

            CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            if (toggleListener != null && viewMode == 0) {
                checkbox.setVisibility(View.VISIBLE);
                // The check state is read from the owner's list view rather than the entry, so a
                // recycled row shows the check state of the position it now holds.
                checkbox.setChecked(owner.listView.isItemChecked(position));
                // A new listener is made on every bind so it carries the current position; a
                // recycled check box would otherwise report the row it was first bound to.
                checkbox.setOnClickListener(new ToggleClickListener(position));
            } else {
                checkbox.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Created on first request and reused afterwards.
            filter = new LabelFilter();
        }
        return filter;
    }

    private class ToggleClickListener implements View.OnClickListener {
        private final int position;

        ToggleClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            toggleListener.onItemToggle(position);
        }
    }

    /**
     * Keeps the apps whose label contains the text, ignoring case; an empty text keeps all.
     */
    private class LabelFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filtering always starts from the full apps list, not shownApps, so a shorter text
            // widens the rows again: after "cam", typing "ca" searches every app once more.
            List<AppEntry> source = apps;
            List<AppEntry> result = new ArrayList<AppEntry>();
            // Both sides are lowercased with the default locale, so "cam" matches "Camera" and
            // "Webcam"; a null constraint behaves like an empty one and keeps every app.
            String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
            for (AppEntry app : source) {
                if (text.isEmpty() || app.getLabel().toLowerCase(Locale.getDefault()).contains(text)) {
                    result.add(app);
                }
            }
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only shownApps is replaced; apps keeps the full set for the next filtering.
            shownApps = (List<AppEntry>) results.values;
            notifyDataSetChanged();
        }
    }
}
