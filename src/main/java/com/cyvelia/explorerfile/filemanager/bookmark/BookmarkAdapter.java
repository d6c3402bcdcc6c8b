/*
 * Feeds the bookmarks held by BookmarkManager to a list view, one row per bookmark with icon,
 * name, optional account, path and a delete button. The constructor registers an AdapterRefresher
 * with the manager, so every change the manager posts triggers a redraw. The adapter keeps no copy
 * of its own and reads the manager's live list on each call, so counts and items always reflect
 * the current list.
 */
package com.cyvelia.explorerfile.filemanager.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.LocationType;

public class BookmarkAdapter extends BaseAdapter {

    private Context context;
    BookmarkManager manager;

    public BookmarkAdapter(Context context, BookmarkManager bookmarkMgr) {
        this.context = context;
        this.manager = bookmarkMgr;

        // Register change listener to manager
        manager.addListener(new AdapterRefresher(this));
    }

    @Override
    public int getCount() {
        return manager.getBookmarks().size();
    }

    @Override
    public Object getItem(int position) {
        return manager.getBookmarks().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so a bookmark's id shifts when an earlier bookmark is removed.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows carry their ViewHolder in the tag, so the findViewById lookups happen only
        // once per inflated row.
        if (v != null)
            viewHolder = (ViewHolder) v.getTag();
        else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.nav_openwindows_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) v.findViewById(R.id.icon);
            viewHolder.nameText = (TextView) v.findViewById(R.id.name);
            viewHolder.descriptionText = (TextView) v.findViewById(R.id.description);
            viewHolder.pathText = (TextView) v.findViewById(R.id.path);
            viewHolder.deleteButton = (ImageView) v.findViewById(R.id.delete);
            v.setTag(viewHolder);
        }

        final Bookmark item = (Bookmark) getItem(position);
        viewHolder.iconView.setImageResource(item.getLocationType().getSmallIconResId());

        String name = LocationType.getDisplayName(context, item.getLocationType(), item.getLocationKey());
        String desc = LocationType.getAccountName(context, item.getLocationType(), item.getLocationKey());
        viewHolder.nameText.setText(name);

        // The account name is shown in parentheses; a null account hides the line with GONE so the
        // row collapses.
        if (desc != null) {
            viewHolder.descriptionText.setText("(" + desc + ")");
            viewHolder.descriptionText.setVisibility(View.VISIBLE);
        } else
            viewHolder.descriptionText.setVisibility(View.GONE);

        String path = item.getPath();
        // Paths that add nothing beyond the location itself (null, empty or the root "/") are
        // hidden instead of shown as text.
        if (path == null || "".equals(path) || "/".equals(path))
            viewHolder.pathText.setVisibility(View.GONE);
        else {
            viewHolder.pathText.setText(item.getPath());
            viewHolder.pathText.setVisibility(View.VISIBLE);
        }

        // HOME bookmarks cannot be deleted; INVISIBLE rather than GONE keeps the button's space so
        // rows stay aligned.
        if (LocationType.HOME == item.getLocationType())
            viewHolder.deleteButton.setVisibility(View.INVISIBLE);
        else {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            // A fresh listener is bound on every getView so a recycled row never deletes the
            // bookmark it showed before.
            viewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, item));
        }
        return v;
    }

    public static class ViewHolder {

        ImageView iconView;
        ImageView deleteButton;
        TextView nameText;
        TextView descriptionText;
        TextView pathText;

    }
}
