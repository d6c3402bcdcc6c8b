/*
 * Builds its children in code: a home button, an up button and a scroll view holding pathLayout,
 * whose first child is always rootView. setCurrentPath clears every button after rootView and then
 * adds the folder buttons, each preceded by a separator. In two-depth mode it adds one button for
 * the last name of the path; otherwise it adds one per folder from the location's root, or from
 * "/" when the path is not under that root, down to the path. isTwoDepth and isArchiveFile are
 * read inside setCurrentPath, so they must be set before it is called to take effect.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.async.DensityUtils;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;

/**
 * Bar above a file list: a home button, an up button and, in a horizontal scroll view, the root
 * title followed by one button per folder of the current path. Its children are built in code.
 */
public class PathBar extends LinearLayout {

    /**
     * Receives the bar's navigation requests.
     */
    public interface PathListener {
        /**
         * Opens the given folder of the current location.
         */
        void navigateTo(String path);

        /**
         * Leaves the location for home; reason tells which button asked.
         */
        void navigateHome(String reason);
    }

    LocationType currentLocation;
    String currentPath;
    /**
     * Where the up button leads: "/" in two-depth mode, otherwise the parent of currentPath.
     */
    String parentPath;
    HorizontalScrollView scrollView;
    PathListener navigationListener;

    private LinearLayout pathLayout;
    private TextView rootView;
    private ImageView upButton;
    private boolean isTwoDepth;
    private boolean isArchiveFile;

    public PathBar(Context context) {
        super(context);
        init(context);
    }

    public PathBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Both buttons are 40 dp squares, with 8 dp padding, converted to pixels for the screen
        // density.
        int size = DensityUtils.dpToPx(context, 40);
        int padding = DensityUtils.dpToPx(context, 8);

        ImageView homeButton = new ImageView(context);
        homeButton.setImageResource(R.drawable.icon_home);
        homeButton.setPadding(padding, padding, padding, padding);
        homeButton.setOnClickListener(new PathBarHomeClickListener(this));
        addView(homeButton, new LayoutParams(size, size));

        upButton = new ImageView(context);
        upButton.setImageResource(android.R.drawable.arrow_up_float);
        upButton.setScaleType(ImageView.ScaleType.CENTER);
        upButton.setOnClickListener(new PathBarUpClickListener(this));
        addView(upButton, new LayoutParams(size, size));

        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        // A width of 0 with weight 1 gives the scroll view all the width left after the two
        // fixed-size buttons.
        addView(scrollView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        pathLayout = new LinearLayout(context);
        pathLayout.setOrientation(HORIZONTAL);
        pathLayout.setGravity(Gravity.CENTER_VERTICAL);
        scrollView.addView(pathLayout, new HorizontalScrollView.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // rootView is added first and is never removed, so it stays child 0 of pathLayout;
        // setCurrentPath depends on this when it removes from index 1.
        rootView = createItem("");
        rootView.setOnClickListener(new PathBarRootClickListener(this));
        pathLayout.addView(rootView);
    }

    private TextView createItem(String text) {
        TextView item = new TextView(getContext());
        int padding = DensityUtils.dpToPx(getContext(), 8);
        item.setPadding(padding, padding, padding, padding);
        item.setSingleLine(true);
        item.setText(text);
        return item;
    }

    public void setLocation(LocationType location) {
        currentLocation = location;
    }

    public void setRootTitle(String title) {
        rootView.setText(title);
    }

    public void setPathBarListener(PathListener listener) {
        navigationListener = listener;
    }

    public void setIsTwoDepth(boolean twoDepth) {
        isTwoDepth = twoDepth;
    }

    public void setIsArchiveFile(boolean archiveFile) {
        isArchiveFile = archiveFile;
    }

    public boolean isAtRootPath(String path) {
        // Needs currentLocation to be set; a location with no root path never counts as being at
        // its root.
        return currentLocation.getRootPath() != null && currentLocation.getRootPath().equals(path);
    }

    /**
     * Shows the folders of path below the location's root and scrolls to the last one.
     */
    public void setCurrentPath(LocationType location, String path) {
        currentLocation = location;
        currentPath = path;
        // Only the root button stays.
        pathLayout.removeViews(1, pathLayout.getChildCount() - 1);
        if (TextUtils.isEmpty(path)) {
            // An empty or null path leaves no folder buttons and a null parent, returns before any
            // scrolling and leaves the up button as it was.
            parentPath = null;
            return;
        }
        // In two-depth mode up always leads to "/", whatever the depth: for "/a/b" the parent is
        // "/" rather than "/a".
        parentPath = isTwoDepth ? PathUtils.separator : PathUtils.parentPath(path);
        boolean atRoot = isAtRootPath(path);
        // Inside an archive there is nothing above its root.
        upButton.setVisibility(atRoot && isArchiveFile ? GONE : VISIBLE);

        if (!atRoot) {
            // At the root itself no folder buttons are added, only rootView stays.
            String root = location.getRootPath();
            if (isTwoDepth) {
                addItem(PathUtils.fileName(path), path);
            } else {
                // folder accumulates one name per step, so each button opens the path up to its
                // own name: for names Music then Rock under the root, the buttons lead to
                // root/Music and root/Music/Rock.
                String folder = root != null && PathUtils.isChildPath(root, path) ? root : PathUtils.separator;
                for (String name : PathUtils.splitPath(PathUtils.relativeTo(folder, path))) {
                    folder = PathUtils.joinPath(folder, name);
                    addItem(name, folder);
                }
            }
        }
        // Posting defers the scroll until the newly added buttons have been laid out and have
        // widths.
        scrollView.post(new PathBarScrollRunnable(this));
    }

    private void addItem(String name, String path) {
        // A separator comes before every folder button, including the first after rootView, and
        // its padding is removed so it sits close to the names.
        TextView separator = createItem("\u203A");
        separator.setPadding(0, 0, 0, 0);
        pathLayout.addView(separator);
        TextView item = createItem(name);
        item.setOnClickListener(new PathBarDirectoryClickListener(this, path));
        pathLayout.addView(item);
    }
}
