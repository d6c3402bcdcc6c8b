/*
 * Shows a grid of bookmarks from DesktopListAdapter and passes a tapped bookmark to the listener
 * supplied by MainActivity. The paste-fragment role is filled only nominally: there is no path,
 * the key is 0, paste is refused, action mode is never active and back presses are not handled.
 * Most overrides are therefore empty or return fixed values.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.widget.DesktopListAdapter;

public class GridFragment extends BasePasteFragment
    implements android.widget.AdapterView.OnItemClickListener
{
    /**
     * Receives the bookmark tapped in the grid.
     */
    public static interface BookmarkListener
    {

        public abstract void onBookmarkSelected(Bookmark bookmark);
    }


    public GridFragment()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be MainActivity; any other activity throws ClassCastException here.
        listener = ((MainActivity)activity).getToolsBookmarkListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        return inflater.inflate(R.layout.fragment_file_grid, null);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.gridview_swipe_refresh_layout);
        // The refresh layout is looked up only to switch off its pull gesture.
        swipeRefreshLayout.setEnabled(false);
        gridView = (GridView)view.findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);
        adapter = new DesktopListAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The adapter item at the tapped position is cast to Bookmark; the listener was set in
        // onAttach.
        listener.onBookmarkSelected((Bookmark)adapter.getItem(position));
    }

    @Override
    public boolean handleBackPress()
    {
        // Returning false reports the back press as not handled.
        return false;
    }

    @Override
    public LocationType getLocationType()
    {
        return LocationType.TOOL;
    }

    @Override
    public String getCurrentPath()
    {
        return null;
    }

    @Override
    public int getLocationKey()
    {
        // The key is fixed at 0 for this location type.
        return 0;
    }

    @Override
    public void openLocationSettings()
    {
    }

    @Override
    public boolean isPasteAllowed()
    {
        return false;
    }

    @Override
    public void pasteFiles()
    {
    }

    @Override
    public boolean isActionModeActive()
    {
        return false;
    }

    @Override
    public void finishActionMode()
    {
    }

    @Override
    public void onPathSelected(String s)
    {
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private GridView gridView;
    private DesktopListAdapter adapter;
    private BookmarkListener listener;
}
