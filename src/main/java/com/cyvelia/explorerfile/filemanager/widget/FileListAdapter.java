/*
 * Renders FileItem rows for a file browser in one of several layouts chosen by viewType: list,
 * detailed list, grid, search results, media list and media grid. A ViewHolder, stored as each
 * row's tag, caches the row's subviews. Binding has two steps: the icon is bound only when the row
 * shows a different item, and the details on every bind. Thumbnails come from a ThumbnailManager.
 * Loading them is skipped while the adapter is frozen, and network items load them only on Wi-Fi.
 * After setSizeStats, rows also show sizes, percentages and two bar levels computed against a
 * total and a maximum size.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.StorageAnalyzer;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.category.FileInfo;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.category.FileUtils;
import com.cyvelia.explorerfile.filemanager.m.ThumbnailManager;
import com.cyvelia.explorerfile.filemanager.j.NetworkMonitor;

import java.io.File;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends ArrayAdapter<FileItem> {

    private Context context;
    /**
     * Read when rows are inflated and bound; a change only reaches existing rows because getView
     * rebuilds holders whose captured type differs.
     */
    private int viewType;
    private FileSource browseState;
    private ThumbnailManager thumbnailLoader;
    OnCheckboxClickListener checkListener;
    /**
     * Stays false until setSizeStats, after which size columns and bars are drawn for every row.
     */
    private boolean hasSizeStats = false;
    private long totalSize;
    private long maxSize;
    /**
     * While true, bindDetails starts no thumbnail loads; unfreezing redraws the rows so the
     * skipped loads can start.
     */
    private boolean frozen;

    public FileListAdapter(Context context, List<FileItem> list,
                           FileSource browseState, ThumbnailManager thumbnailLoader, int viewType, OnCheckboxClickListener checkListener) {
        super(context, 0, list);
        this.context = context;

        this.browseState = browseState;
        this.viewType = viewType;
        this.thumbnailLoader = thumbnailLoader;
        this.checkListener = checkListener;
    }

    public void setViewType(int newType) {
        viewType = newType;
        notifyDataSetChanged();
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean newFrozen) {
        frozen = newFrozen;
        if (!frozen)
            notifyDataSetChanged();
    }

    public ThumbnailManager getThumbnailLoader() {
        return thumbnailLoader;
    }

    private int getLayoutRes() {
        // Values outside these six return 0, so viewType must be one of them before getView
        // inflates a row.
        switch (viewType) {
            case 2:
                return R.layout.filegrid_item;

            case 3:
                return R.layout.searchlist_item;

            case 0:
            case 1:
                return R.layout.filelist_item;

            case 10:
                return R.layout.file_media_list_item;

            case 12:
                return R.layout.file_media_grid_item;

            default:
                return 0;
        }
    }

    private Drawable getIconDrawable(FileItem item, boolean isDirectory) {
        // The grid always shows a thumbnail; media views use a default thumbnail for folders and a
        // thumbnail for files; other views use the plain file icon.
        if (viewType == 2)
            return item.getThumbnail();
        else if (viewType == 10 || viewType == 12)
            return isDirectory ? item.getDefaultThumbnail() : item.getThumbnail();
        else
            return item.getIcon();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItem item = getItem(position);
        ViewHolder holder;
        View view = convertView;
        // A recycled row bound for another view type is not reused.
        if (view == null || ((ViewHolder) view.getTag()).boundViewType != viewType) {
            view = LayoutInflater.from(context).inflate(getLayoutRes(), parent,
                    false);
            holder = new ViewHolder(view);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Binding always runs, even on a reused holder, so position and details stay current for
        // recycled rows.
        holder.bind(item, position);
        return view;
    }

    private boolean isSameDay(Date date1, Date date2)
    {
        // Compares the calendar day in the default time zone; two items at 23:00 and 01:00 on the
        // next day count as different days.
        return  date1.getYear() == date2.getYear() &&
                date1.getMonth() == date2.getMonth() &&
                date1.getDate() == date2.getDate();
    }

    public class ViewHolder {
        private ImageView icon;
        private View backgroundLayer;
        private TextView filename;
        private TextView fileDate;
        private TextView filePermissions;
        private TextView fileSize;
        private TextView filePath;
        private ImageView shortcut;
        private ImageView mask;
        private View dateLabelLayout;
        private TextView dateLabel;
        private View checkbox;

        /**
         * URI string of the item whose icon was last bound; a matching key on rebind skips the
         * icon work.
         */
        private String currentKey;
        /**
         * Updated on every bind so the checkbox click reports the row's current position, not the
         * one it was created for.
         */
        int position;
        /**
         * Captured from the adapter when the holder is built and compared with viewType in
         * getView.
         */
        final int boundViewType = viewType;

        public ViewHolder(View view) {
            bindViews(view);
        }

        private void bindViews(View view) {
            // The date header views are only looked up when browsing new files; in other locations
            // they stay null and are never touched.
            if (browseState.getLocationType() == LocationType.NEW_FILES) {
                dateLabelLayout = view.findViewById(R.id.date_label_layout);
                dateLabel = (TextView) view.findViewById(R.id.date_label);
            }

            filename = (TextView) view.findViewById(R.id.filename);
            icon = (ImageView) view.findViewById(R.id.icon);
            mask = ((ImageView) view.findViewById(R.id.mask));

            shortcut = (ImageView) view.findViewById(R.id.shortcut);
            checkbox = view.findViewById(R.id.checkbox);
            // The checkbox is wired up and shown only in view type 0 and only when a checkbox
            // listener was supplied.
            if (checkbox != null && checkListener != null && viewType == 0) {
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkListener.onCheckboxClicked(position);
                    }
                });
                checkbox.setVisibility(View.VISIBLE);
            }

            // Views missing from the chosen layout stay null; types 2 and 12 use only the common
            // fields found above.
            switch (viewType) {
                case 0:
                case 1:
                    backgroundLayer = view.findViewById(R.id.background_layer);
                    fileDate = (TextView) view.findViewById(R.id.file_date);
                    filePermissions = (TextView) view
                            .findViewById(R.id.file_permissions);
                    fileSize = (TextView) view.findViewById(R.id.file_size);
                    break;

                case 3:
                    backgroundLayer = view.findViewById(R.id.background_layer);
                    filePath = (TextView) view.findViewById(R.id.file_path);
                    break;

                case 10:
                    backgroundLayer = view.findViewById(R.id.background_layer);
                    fileSize = (TextView) view.findViewById(R.id.file_size);
                    break;
            }
        }

        public void bind(FileItem item, int position) {
            this.position = position;
            // Recording the position first keeps the checkbox callback correct even when the item
            // is null and nothing else is bound.
            if (item == null)
                return;

            boolean isDir = item.isDirectory();
            // An icon is reloaded only when the holder moves to a different item, which avoids
            // flicker when the same row is redrawn.
            if (currentKey == null || !currentKey.equals(item.getUriString())) {
                bindIcon(item, isDir);
            }

            bindDetails(item, position, isDir);

        }

        private void bindIcon(FileItem item, boolean isDir) {
            currentKey = item.getUriString();

            mask.setVisibility(View.GONE);
            // Cancelling the pending load and clearing the tag keeps a slow thumbnail for the
            // row's previous item from landing on this icon.
            getThumbnailLoader().cancelDisplay(icon);
            icon.setTag(null);

            if (LocationType.isCategory(item.getType()))
                getThumbnailLoader().refreshIfStale(item);
            
            boolean showThumb;
            // Files always try a cached thumbnail; folders try one only when the current location
            // is a media kind.
            if (!isDir)
                showThumb = getThumbnailLoader().displayCachedMedia(item, icon, mask);
            else if (!LocationType.isMediaKind(browseState.getLocationType()))
                showThumb = false;
            else
                showThumb = getThumbnailLoader().displayCachedMedia(item, icon, mask);

            if (!showThumb) {
                icon.setImageDrawable(getIconDrawable(item, isDir));
            }

            if (item.isSymlink()) {
                shortcut.setVisibility(View.VISIBLE);
            } else {
                shortcut.setVisibility(View.INVISIBLE);
            }
        }

        private void bindDetails(FileItem item, int position,
                                 boolean isDir) {
            long dirSize = 0L;
            // Without size stats dirSize stays 0, so the bars are reset and no percentage is
            // shown.
            if (hasSizeStats) {
                if (isDir)
                    dirSize = StorageAnalyzer.getInstance().getCachedSize(item);
                else
                    dirSize = item.getSize();
            }

            updateSizeBar(dirSize);

            if (fileSize != null) {
                // Folders with stats show their normal size text followed by the cached folder
                // size in parentheses, e.g. "... (1.2 MB)".
                if (hasSizeStats && item.isDirectory())
                    fileSize.setText(item.getSizeText()
                            + String.format(" (%s)", FileUtils.formatFileSize(dirSize)));
                else
                    fileSize.setText(item.getSizeText());
            }

            filename.setText(getDisplayName(item));

            if (browseState.getLocationType() == LocationType.NEW_FILES) {
                // The date header appears on the first row, or when this item falls on a different
                // day from the item above it; e.g. three items from one day show a header only
                // above the first.
                if (position != 0) {
                    Date byDate = new Date(item.getLastModified());
                    Date prevDate = new Date(getItem(position - 1).getLastModified());
                    if (isSameDay(byDate, prevDate)) {
                        dateLabelLayout.setVisibility(View.GONE);
                    } else {
                        dateLabelLayout.setVisibility(View.VISIBLE);
                        dateLabel.setText(item.getDateText());
                    }
                } else {
                    dateLabelLayout.setVisibility(View.VISIBLE);
                    dateLabel.setText(item.getDateText());
                }
            }

            switch (viewType) {
                case 0:
                    // Example: dirSize 250 with totalSize 1000 shows "25.00%"; a zero total shows
                    // "0.00%" instead of dividing by zero.
                    if (hasSizeStats)
                        fileDate.setText(String.format("%.2f%%",
                                totalSize > 0 ? dirSize * 100. / totalSize : 0.));
                    else
                        fileDate.setText(item.getDateText());
                    filePermissions.setText("");
                    break;
                case 1:
                    if (LocationType.isMediaKind(browseState.getLocationType())) {
                        fileDate.setText(item.getDateText());
                    } else {
                        fileDate.setText(item.getDateTimeText());
                    }

                    LocationType locationType = browseState.getLocationType();

                    // The permissions column also carries image dimensions for image files and
                    // duration for video and audio files; those file items are cast to FileInfo
                    // for it.
                    if (isDir) {
                        FileListAdapter.ViewHolder.this.filePermissions
                                .setText(item.getPermissions());
                    } else {
                        if (locationType == LocationType.IMAGE) {
                            FileListAdapter.ViewHolder.this.filePermissions
                                    .setText(((FileInfo) item).getImageDimensions());
                        } else if (locationType == LocationType.VIDEO
                                || locationType == LocationType.AUDIO) {
                            FileListAdapter.ViewHolder.this.filePermissions
                                    .setText(((FileInfo) item).getVideoDuration());
                        } else {
                            FileListAdapter.ViewHolder.this.filePermissions
                                    .setText(item.getPermissions());
                        }
                    }
                    break;
                case 3:
                    // A parent of "/" is shown as is; any other parent gets a trailing separator,
                    // e.g. "/sdcard/Music" becomes "/sdcard/Music/".
                    if (("/").equals(item.getParentPath())) {
                        filePath.setText(item.getParentPath());
                    } else {
                        filePath.setText(item.getParentPath()
                                + File.separator);    
                    }
                    break;
                case 10:
                    // Folders show their item count, e.g. "(12)"; files hide the field with
                    // INVISIBLE, so the row keeps its layout space.
                    if (isDir) {
                        SpannableString fileCount = new SpannableString("(" + item.getItemCount() + ")");
                        fileSize.setText(fileCount);
                        fileSize.setVisibility(View.VISIBLE);
                    } else {
                        fileSize.setVisibility(View.INVISIBLE);
                    }
                    // Items on the SD card get a marker after the name.
                    if (PathUtils.isOnSdcard(item.getPath())) {
                        filename.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_on_sdcard_black, 0);
                    } else {
                        filename.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                0, 0);
                    }
                    break;
            }

            /*
			 * thumbnails are only loaded while the list is not frozen
			 */
            if (!isFrozen()
                    && (icon.getTag() == null || !icon.getTag().equals(
                    item.getUriString()))
                    && shouldLoadThumb(item)) {
                if (isDir) {
                    if (LocationType.isMedia(item.getType())) {
                        getThumbnailLoader().displayMedia(item, icon, mask);
                    }
                } else {
                    getThumbnailLoader().displayMedia(item, icon, mask);
                }
            }
            // Hidden items are drawn at half opacity; all others get full opacity back, which a
            // recycled row needs.
            setIconDimmed(icon, item.isHidden());
        }

        private void updateSizeBar(long dirSize) {
            if (backgroundLayer != null) {
                // The background is mutated before levels are set, so one row's levels do not
                // change other rows that share the drawable.
                LayerDrawable background = ((LayerDrawable) backgroundLayer
                        .getBackground().mutate());

                if (hasSizeStats) {
                    // Levels run from 0 to 10000; e.g. dirSize 300 with maxSize 600 gives level
                    // 5000 on layer 0, and with totalSize 1200 gives level 2500 on layer 1.
                    if (maxSize > 0)
                        background.getDrawable(0).mutate()
                                .setLevel((int) (10000 * dirSize / maxSize));
                    else
                        background.getDrawable(0).setLevel(0);

                    if (totalSize > 0)
                        background.getDrawable(1)
                                .setLevel((int) (10000 * dirSize / totalSize));
                    else
                        background.getDrawable(1).setLevel(0);
                } else {
                    // Without stats both layers go back to 0, so a recycled row shows no bar left
                    // from earlier data.
                    background.getDrawable(0).setLevel(0);
                    background.getDrawable(1).setLevel(0);
                }
            }
        }

        public String getKey() {
            return currentKey;
        }

        public void clearKey() {
            // With the key cleared, the next bind reloads the icon even for the same item.
            currentKey = null;
        }
    }

    private boolean shouldLoadThumb(FileItem item) {
        // Non-network items always qualify; network items only while Wi-Fi is connected.
        return !LocationType.isNetwork(item.getType())
                || NetworkMonitor.getInstance().isWifiConnected();
    }

    private void setIconDimmed(ImageView view, boolean isHidden) {
        view.setAlpha(isHidden ? 0.5f : 1.0f);
    }

    private String getDisplayName(FileItem item) {
        // In the media grid, folders show a name built from the folder name and its item count.
        if (viewType == 12 && item.isDirectory()) {
            return getContext().getString(R.string.media_thumbnail_name,
                    item.getName(), item.getItemCount());
        }
        return item.getName();
    }

    public void setSizeStats(long totalSize, long maxSize) {
        // No redraw is triggered here; the new figures show when rows are next bound.
        hasSizeStats = true;
        this.totalSize = totalSize;
        this.maxSize = maxSize;
    }

    public interface OnCheckboxClickListener {
        /**
         * Receives the adapter position of the row whose checkbox was clicked.
         */
        void onCheckboxClicked(int position);
    }
}
