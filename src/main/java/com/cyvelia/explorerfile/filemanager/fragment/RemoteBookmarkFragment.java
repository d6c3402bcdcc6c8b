/*
 * Lists saved remote connections through NetworkListAdapter, with an add-remote footer, and lets
 * the user multi-select them for deletion. A tap goes to the host's BookmarkListener; a long press
 * starts the modal action mode run by ActionModeCallback, whose delete button opens
 * RemoteDeleteDialog via deleteBookmarks, and results come back through DeleteResultListener. The
 * fragment is a MainActivity refresh listener between onAttach and onDetach and reloads the
 * adapter on refresh and on resume. Fields without private are shared with those helper classes.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.FtpProvider;
import com.cyvelia.explorerfile.filemanager.category.SftpFileSystem;
import com.cyvelia.explorerfile.filemanager.category.SmbFileSystem;
import com.cyvelia.explorerfile.filemanager.dialog.RemoteDeleteDialog;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;
import com.cyvelia.explorerfile.filemanager.widget.NetworkListAdapter;

import java.util.ArrayList;
import java.util.List;

public class RemoteBookmarkFragment extends BasePasteFragment implements
		AdapterView.OnItemClickListener, MainActivity.RefreshListener {
	LinearLayout bottomMenu;
	private LinearLayout copyButton;
	private LinearLayout cutButton;
	private LinearLayout renameButton;
	private LinearLayout moreButton;
	LinearLayout deleteButton;
	/**
	 * Non-null only while the multi-select mode is open; set and cleared by ActionModeCallback.
	 */
	ActionMode actionMode;
	ListView list;
	View addButton;
	NetworkListAdapter adapter;
	/**
	 * Can be null, so each use checks it first.
	 */
	BookmarkListener listener;
	private LinearLayout footer;
	private SwipeRefreshLayout swipeRefresh;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts assume the host is MainActivity. The refresh registration made here is
		// removed again in onDetach().
		listener = ((MainActivity) activity).getRemoteBookmarkListener();
		((MainActivity) activity).addRefreshListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_file_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Remote bookmarks have no path, so the path bar is hidden.
		view.findViewById(R.id.pathbar).setVisibility(View.GONE);

		swipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.listview_swipe_refresh_layout);
		// Pull-to-refresh stays off; the list reloads through refresh() and onResume() instead.
		swipeRefresh.setEnabled(false);

		bottomMenu = (LinearLayout) view.findViewById(R.id.bottom_menu_layout);
		copyButton = (LinearLayout) view.findViewById(R.id.bottom_menu_copy);
		cutButton = (LinearLayout) view.findViewById(R.id.bottom_menu_cut);
		renameButton = (LinearLayout) view
				.findViewById(R.id.bottom_menu_rename);
		moreButton = (LinearLayout) view.findViewById(R.id.bottom_menu_more);
		deleteButton = (LinearLayout) view
				.findViewById(R.id.bottom_menu_delete);
		// Only delete is offered in the bottom menu for bookmarks.
		copyButton.setVisibility(View.GONE);
		cutButton.setVisibility(View.GONE);
		renameButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.GONE);
		deleteButton.setOnClickListener(new DeleteLocationClickListener(this));

		list = (ListView) view.findViewById(R.id.list);
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions.
		setupFooter();

		// In this mode a long press starts the action mode and later taps toggle checks.
		list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		list.setMultiChoiceModeListener(new ActionModeCallback(this));

		list.requestFocus();

		list.setAdapter(adapter = new NetworkListAdapter(getActivity()));
		list.setOnItemClickListener(this);

		// Without this the options menu callbacks below are not called.
		setHasOptionsMenu(true);
	}

	/**
	 * Walks the sparse array of checked positions; entries may hold false after a row is
	 * unchecked, so valueAt is tested. Example: {0:true, 2:false, 3:true} returns the bookmarks at
	 * rows 0 and 3. The footer is not selectable, so it never appears here.
	 */
	public List<Bookmark> getCheckedBookmarks() {
		List<Bookmark> selected = new ArrayList<>();
		SparseBooleanArray toCheck = list.getCheckedItemPositions();
		for (int i = 0; i < toCheck.size(); i++) {
			if (toCheck.valueAt(i)) {
				selected.add((Bookmark) adapter.getItem(toCheck.keyAt(i)));
			}
		}
		return selected;
	}

	@Override
	public void onPathSelected(String path) {
	}

	@Override
	public void onDetach() {
		((MainActivity) getActivity()).removeRefreshListener(this);
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads on every onResume() call so it matches the stored bookmarks.
		adapter.reload();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_network, menu);
	}

	/**
	 * Handles only menu_select_all; any other id returns false. If every row is already checked it
	 * ends the mode and returns true, otherwise it checks all rows and returns false; example: 3
	 * rows with 1 checked become 3 checked, a second tap clears them.
	 */
	boolean toggleSelectAll(int id) {
		switch (id) {
		case R.id.menu_select_all:
			if (getCheckedBookmarks().size() == adapter.getCount()) {
				AnalyticsTracker.getInstance()
						.event("menu_actionbar",
								"deselect")
						.withParam("loc", getLocationType().getName()).send();
				finishActionMode();
				return true;
			}
			AnalyticsTracker.getInstance()
					.event("menu_actionbar",
							"select_all")
					.withParam("loc", getLocationType().getName()).send();
			// adapter.getCount() excludes the footer, so only bookmark rows are checked.
			for (int i = 0; i < adapter.getCount(); i++) {
				list.setItemChecked(i, true);
			}
		}
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add_location:
			AnalyticsTracker.getInstance()
					.event("menu_actionbar",
							"add_remote")
					.withParam("loc", getLocationType().getName()).send();
			((MainActivity) getActivity()).showAddRemoteDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// There is no header view, so the list position indexes the adapter directly.
		Bookmark clicked = (Bookmark) adapter.getItem(position);
		if (listener != null) {
			listener.onBookmarkClick(clicked);
		}
	}

	@Override
	public boolean handleBackPress() {
		// Back is consumed only to leave selection; otherwise the caller handles it.
		if (isActionModeActive()) {
			finishActionMode();
			return true;
		}
		return false;
	}

	@Override
	public void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public int getLocationKey() {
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
		return false;
	}

	@Override
	public void pasteFiles() {
	}

	@Override
	public boolean isActionModeActive() {
		return actionMode != null;
	}

	@Override
	public String getCurrentPath() {
		return null;
	}

	@Override
	public LocationType getLocationType() {
		return LocationType.REMOTE;
	}

	/**
	 * Concatenates FTP, then SFTP, then SMB connections; returns an empty list when none are
	 * saved.
	 */
	public static List<BookmarkItem> getAllBookmarks(Context context) {
		ArrayList<BookmarkItem> bookmarks = new ArrayList<>();
		bookmarks.addAll(FtpProvider.getInstance(context).listConnections());
		bookmarks.addAll(SftpFileSystem.getSettings(context).listConnections());
		bookmarks.addAll(SmbFileSystem.getInstance(context).listConnections());
		return bookmarks;
	}

	private void setupFooter() {
		this.footer = (LinearLayout) LayoutInflater.from(this.getActivity()).inflate(
				R.layout.network_list_footer, (ViewGroup) null);
		this.addButton = this.footer.findViewById(R.id.network_footer_bt_add);
		((TextView) this.footer.findViewById(R.id.network_footer_bt_text))
				.setText(R.string.menu_add_remote);
		// Passing false as isSelectable keeps the footer out of item clicks and checks.
		this.list.addFooterView(this.footer, (Object) null, false);
		this.addButton.setOnClickListener(new AddRemoteClickListener(this));
	}

	/**
	 * Location types and keys travel as two parallel lists. Entry i of "keys" belongs to entry i of
	 * "locations".
	 */
	void deleteBookmarks(List<Bookmark> bm) {
		RemoteDeleteDialog d = new RemoteDeleteDialog();
		Bundle params = new Bundle();
		ArrayList<LocationType> locations = new ArrayList<>();
		ArrayList<Integer> keys = new ArrayList<>();
		for (Bookmark b : bm) {
			locations.add(b.getLocationType());
			keys.add(b.getLocationKey());
		}
		params.putSerializable("locations", locations);
		params.putIntegerArrayList("keys", keys);
		d.setArguments(params);
		// Request code 1001 ties the dialog to this fragment; results arrive through the callback
		// set next.
		d.setTargetFragment(this, 1001);
		d.setCallback(new DeleteResultListener(this));
		d.show(getFragmentManager(), "delete");
	}

	public interface BookmarkListener {
		void onBookmarkClick(Bookmark bm);

		/**
		 * DeleteResultListener passes the dialog's location argument as entryCount.
		 */
		void onLocationChanged(LocationType type, int entryCount);
	}
}
