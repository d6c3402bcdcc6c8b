/*
 * Lists the connected cloud accounts of three providers in a multi-select ListView, with a footer
 * button that adds another account and a bottom menu that offers only delete. The activity's
 * bookmark listener is told about row taps and about each deleted location. The adapter reloads on
 * onResume and whenever MainActivity calls refresh(). Long-press selection runs through
 * MultiChoiceListener, which stores the ActionMode here and toggles the bottom menu and footer
 * button. CloudDeleteClickListener, DeleteConfirmDialog and DeleteCallbackListener carry out
 * deletion. Paste is never allowed here, so the inherited paste bar appears only while the
 * clipboard holds something, and then with its paste button disabled.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.DropboxFileSystem;
import com.cyvelia.explorerfile.filemanager.category.GoogleDriveProvider;
import com.cyvelia.explorerfile.filemanager.category.OneDriveProvider;
import com.cyvelia.explorerfile.filemanager.dialog.DeleteConfirmDialog;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;
import com.cyvelia.explorerfile.filemanager.widget.NetworkAdapter;

import java.util.ArrayList;
import java.util.List;

public class CloudListFragment extends BasePasteFragment implements
		AdapterView.OnItemClickListener, MainActivity.RefreshListener {

    // used for footer ListView
    private LinearLayout footerView;
    /**
     * Package-visible so MultiChoiceListener can hide it while an action mode is open and show it
     * again when the mode ends.
     */
    View addButton;

	/**
	 * Made visible in onCreateActionMode and hidden in onDestroyActionMode.
	 */
	LinearLayout bottomMenuLayout;
	private LinearLayout copyButton;
	private LinearLayout cutButton;
	private LinearLayout renameButton;
	/**
	 * The only bottom-menu button left visible; MultiChoiceListener animates it when the mode
	 * starts.
	 */
	LinearLayout deleteButton;
	private LinearLayout moreButton;
	private SwipeRefreshLayout refreshLayout;
    /**
     * MultiChoiceListener reads its checked count and row count for the action mode title.
     */
    ListView listView;
    /**
     * Non-null only from onCreateActionMode until onDestroyActionMode; isActionModeActive and
     * handleBackPress test it.
     */
    ActionMode actionMode;

    /**
     * Taken from MainActivity in onAttach; each caller checks it for null before use.
     */
    BookmarkListener listener;
    NetworkAdapter adapter;

	/**
	 * onBookmarkSelected fires when a row is tapped; onLocationChanged fires once for each
	 * location that DeleteCallbackListener reports as deleted.
	 */
	public interface BookmarkListener {
		void onBookmarkSelected(Bookmark b);
		void onLocationChanged(LocationType type, int key);
	}
	
	/**
	 * Concatenates the three providers' lists in a fixed order with no deduplication, so an empty
	 * provider adds nothing.
	 */
	public static List<BookmarkItem> loadAllBookmarks(Context context) {
		List<BookmarkItem> bookmarks = new ArrayList<>();
		bookmarks.addAll(DropboxFileSystem.getInstance(context).listAccounts());
		bookmarks.addAll(GoogleDriveProvider.getInstance(context).listConnections());
		bookmarks.addAll(OneDriveProvider.getInstance(context).listConnections());
		return bookmarks;
	}
	
	/**
	 * The activity must be a MainActivity, or the cast fails. The refresh registration made here
	 * is undone in onDetach().
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener =((MainActivity)activity).getCloudBookmarkListener();
    	((MainActivity) activity).addRefreshListener((MainActivity.RefreshListener) this);	
	}
	
	/**
	 * Mirrors the registration in onAttach(Activity), done before super.onDetach().
	 */
	@Override
	public void onDetach() {
		((MainActivity) getActivity()).removeRefreshListener(this);
		super.onDetach();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the XML root's layout params are not resolved against the
		// container.
		View rootView = inflater.inflate(R.layout.fragment_file_list, null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Hidden because this list has no path to show; getCurrentPath returns null.
		view.findViewById(R.id.pathbar).setVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.listview_swipe_refresh_layout);
        // Pull-to-refresh is turned off; reloads come only from onResume and refresh().
        refreshLayout.setEnabled(false);

		bottomMenuLayout = (LinearLayout) view.findViewById(R.id.bottom_menu_layout);
		copyButton = (LinearLayout) view.findViewById(R.id.bottom_menu_copy);
		cutButton = (LinearLayout) view.findViewById(R.id.bottom_menu_cut);
		renameButton = (LinearLayout) view.findViewById(R.id.bottom_menu_rename);
		moreButton = (LinearLayout) view.findViewById(R.id.bottom_menu_more);
		deleteButton = (LinearLayout) view.findViewById(R.id.bottom_menu_delete);
		
		// Copy, cut, rename and more are hidden, leaving delete as the only action.
		copyButton.setVisibility(View.GONE);
		cutButton.setVisibility(View.GONE);
		renameButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.GONE);
		deleteButton.setOnClickListener(new CloudDeleteClickListener(this));

        // get ListView object from xml
        listView = (ListView) view.findViewById(R.id.list);
        
        // Add Footer add cloud to the ListView
        addCloudFooter();
        
        // In modal multi-choice mode a long press opens an action mode, which calls back into
        // MultiChoiceListener.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new MultiChoiceListener(this));
        listView.requestFocus();
    	// The footer is added before this adapter is set, which older Android releases require for
    	// addFooterView.
    	adapter = new NetworkAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.reload();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_network, menu);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's add item does the same as the footer button; every other item is passed
		// to super.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_add_location:
			AnalyticsTracker.getInstance().event("menu_actionbar", "add_cloud").send();
			((MainActivity) getActivity()).showAddCloud();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * Returns true only when every row was already checked. It then logs a deselect and ends the
	 * mode, and the caller finishes the mode too. Otherwise it checks each row and returns false,
	 * so the mode stays open. Example: with 3 rows and 1 checked, all 3 become checked and the
	 * result is false; if all 3 were checked, the result is true. Any id other than
	 * menu_select_all returns false.
	 */
	boolean selectAllOrDeselect(int id) {
		boolean result = false;
		switch (id) {
			case R.id.menu_select_all:
				List<Bookmark> selectedFiles = getSelectedBookmarks();
				if (selectedFiles.size() == adapter.getCount()) {
					AnalyticsTracker.getInstance().event("menu_actionbar", "deselect")
						.withParam("loc", getLocationType().getName())
						.send();
					finishActionMode();
					result = true;
				} else {
					AnalyticsTracker.getInstance().event("menu_actionbar", "select_all")
						.withParam("loc", getLocationType().getName())
						.send();
					// Positions 0 to getCount()-1 cover only adapter rows, so the footer that
					// follows them is never checked.
					for (int i = 0; i < adapter.getCount(); i++) 
						listView.setItemChecked(i, true);
				}
				break;
		}
		return result;
	}
	
	/**
	 * The checked-position map can keep unchecked positions with a false value, so only entries
	 * whose value is true are kept. The positions index the adapter directly, because the footer
	 * comes after every data row.
	 */
	public List<Bookmark> getSelectedBookmarks() {
		List<Bookmark> result = new ArrayList<>();
		SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
		for (int i = 0; i < checkedItems.size(); i++) {
			if (checkedItems.valueAt(i)) {
				Bookmark b = (Bookmark) adapter.getItem(checkedItems.keyAt(i));
				result.add(b);
			}
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        // The footer is added as non-selectable, so taps reaching here are on bookmark rows.
        Bookmark bookmark = (Bookmark)adapter.getItem(position);
        // Notify attached listener that ListView item has been selected
        if (listener != null) {
			listener.onBookmarkSelected(bookmark);
		}
	}

	@Override
	public boolean isActionModeActive() {
		return actionMode != null;
	}
	
	@Override
	public void finishActionMode() {
		if (actionMode != null)
			actionMode.finish();
	}

	/**
	 * Intentionally empty: the cloud list has no path navigation.
	 */
	@Override
	public void onPathSelected(String path) {
	}

	@Override
	public String getCurrentPath() {
		return null;
	}

	@Override
	public boolean handleBackPress() {
		// Back closes an open action mode and consumes the press; returning false lets the
		// activity handle it.
		if (isActionModeActive()) {
			this.finishActionMode();
			return true;
		}
		return false;
	}

	@Override
	public LocationType getLocationType() {
		return LocationType.CLOUD;
	}

	@Override
	public int getLocationKey() {
		// The cloud list has a single location, so its key is always 0.
		return 0;
	}

	@Override
	public void openLocationSettings() {
	}

	@Override
	public void refresh() {
		adapter.reload();
	}

	@Override
	public boolean isPasteAllowed() {
		// Paste is always refused here, so updatePasteMenu shows the paste button disabled or
		// hides the bar.
		return false;
	}

	@Override
	public void pasteFiles() {
	}
	
    /**
     * The footer is added with isSelectable false, so it takes no item clicks or checks, and only
     * its own button reacts to taps.
     */
    private void addCloudFooter() {
        footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.network_list_footer, null);
        addButton = footerView.findViewById(R.id.network_footer_bt_add);
        ((TextView) footerView.findViewById(R.id.network_footer_bt_text)).setText(R.string.menu_add_cloud);
        listView.addFooterView(footerView, null, false);

		addButton.setOnClickListener(new AddCloudClickListener(this));
    }
    
    /**
     * Copies each bookmark's location type and key into two lists at matching indexes, so entry i
     * of locations pairs with entry i of keys. An empty list still opens the dialog, with empty
     * arrays. The result goes back through the target fragment (request 1001) and the callback,
     * and the dialog is shown under the tag delete.
     */
    void deleteBookmarks(List<Bookmark> bookmarks) {
		DeleteConfirmDialog ds = new DeleteConfirmDialog();
		Bundle args = new Bundle();
		ArrayList<LocationType> locations = new ArrayList<>();
		ArrayList<Integer> keys = new ArrayList<>();
		for (Bookmark b : bookmarks) {
			locations.add(b.getLocationType());
			keys.add(b.getLocationKey());
		}
		args.putSerializable("locations", locations);
		args.putIntegerArrayList("keys", keys);
		ds.setArguments(args);
		ds.setTargetFragment(this, 1001);
		// This callback forwards each deleted location to the listener and reloads the list once
		// the count arrives.
		ds.setCallback(new DeleteCallbackListener(this));
		ds.show(getFragmentManager(), "delete");
    }
}
