/*
 * Shows one set of app entries as either a list or a grid, each backed by its own adapter that is
 * fed the same data. A current view and adapter pair decides which one every lookup, filter and
 * selection uses. The display mode is read from the location settings when the view is built and
 * again each time it becomes visible. Both views use modal multi-choice. Checking a row retitles
 * the action mode and invalidates it, and that invalidation reports the checked entries to the
 * selection listener. Row taps and info-button clicks are forwarded to the same listener.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationSettings;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.apps.AppEntry;
import com.cyvelia.explorerfile.filemanager.i.SelectionListener;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * View contain list of AppInfo
 */
public class AppListView extends LinearLayout implements View.OnClickListener,
		AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener {
	/**
	 * Package-visible so that CheckToggleListener can toggle checks on it directly.
	 */
	ListView listView;
	private GridView gridView;
	private Context context;
	private SelectionListener listener;
	private AppAdapter currentAdapter;
	private AppAdapter listAdapter;
	private AppAdapter gridAdapter;
	/**
	 * Either listView or gridView, whichever setDisplayMode made visible; positions handed to
	 * currentAdapter are read from this view.
	 */
	private AbsListView currentView;
	/**
	 * Set while a selection action mode is open and cleared in onDestroyActionMode, so it also
	 * serves as the "is selecting" flag.
	 */
	private ActionMode actionMode;

	public AppListView(Context context, SelectionListener listener) {
		super(context);
		this.context = context;
		// setup runs before the listener is assigned, so nothing during setup may call the
		// listener; every later callback null-checks it anyway.
		setup();
		this.listener = listener;
	}

	private void setup() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.app_list_layout, this, false);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		listView = (ListView) view.findViewById(R.id.list);
		gridView = (GridView) view.findViewById(R.id.grid);

		// Only the default navigation type gives the list adapter a toggle callback that flips the
		// list's check state; otherwise it gets null, and the grid adapter never gets one.
		if (AppPreferences.isDefaultNavigationType())
			listAdapter = new AppAdapter(context,
					0, this,
					new CheckToggleListener(this));
		else
			listAdapter = new AppAdapter(context,
					0, this, null);
		gridAdapter = new AppAdapter(context, 2,
				this, null);

		listView.setAdapter(listAdapter);
		// Modal multiple choice means a long press opens the action mode, and this class receives
		// its callbacks.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(this);
		listView.setOnItemClickListener(this);

		gridView.setAdapter(gridAdapter);
		gridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		gridView.setMultiChoiceModeListener(this);
		gridView.setOnItemClickListener(this);

		setDisplayMode(LocationSettings.getViewType(context, LocationType.APP,
				0, false));
	}
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Rereading the view type on each show lets a mode change made elsewhere take effect
		// without rebuilding the view.
		if(visibility == View.VISIBLE){
			setDisplayMode(LocationSettings.getViewType(context, LocationType.APP,
					0, false));
		}
	}

	private void setDisplayMode(int mode) {
		// modes 0 and 1 use the list, any other mode uses the grid
		if (mode == 0
				|| mode == 1) {
			listView.setVisibility(VISIBLE);
			gridView.setVisibility(GONE);

			currentView = listView;
			currentAdapter = listAdapter;
			// The list adapter is told which of the two list modes to draw; the grid adapter gets
			// no mode.
			listAdapter.setViewMode(mode);
		} else {
			listView.setVisibility(GONE);
			gridView.setVisibility(VISIBLE);

			currentView = gridView;
			currentAdapter = gridAdapter;
		}
		currentView.requestFocus();
		// Re-setting the adapter makes the newly shown view rebind from currentAdapter.
		currentView.setAdapter(currentAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position comes from the visible view, so it indexes currentAdapter, which may hold a
		// filtered subset.
		AppEntry item = currentAdapter.getItem(position);
		if (listener != null)
			listener.openApp(item);
	}

	public void filter(String text) {
		// Only the visible adapter is filtered; the hidden one keeps its previous filter until it
		// is shown and filtered again.
		if (currentAdapter != null)
			currentAdapter.getFilter().filter(text);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		if (listener != null) {
			listener.onItemsSelected(getCheckedItems());
		}
		// Returning false tells the framework the menu was not changed; this callback is used only
		// to push the current selection to the listener.
		return false;
	}

	public List<AppEntry> getCheckedItems() {

		List<AppEntry> list = new ArrayList<AppEntry>();
		// Positions refer to the current view's adapter; the array can hold entries whose value is
		// false for rows that were unchecked again.
		SparseBooleanArray checkedItemPositions = currentView
				.getCheckedItemPositions();
		for (int i = 0; i < checkedItemPositions.size(); i++) {
			// Example: entries {1:true, 3:false, 4:true} yield the items at positions 1 and 4
			// only.
			if (checkedItemPositions.valueAt(i))
				list.add((AppEntry) currentAdapter.getItem(checkedItemPositions
						.keyAt(i)));
		}
		return list;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean shouldFinish = handleMenuAction(item.getItemId());
		if (shouldFinish) {
			mode.finish();
			return true;
		}
		return false;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
			boolean checked) {
		// Example: 3 checked rows out of 12 shown give the title "3/12".
		mode.setTitle(currentView.getCheckedItemCount() + "/"
				+ currentView.getCount());
		// Invalidating triggers onPrepareActionMode, which reports the new selection to the
		// listener.
		mode.invalidate();
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clearing the field makes isActionModeActive return false and finishActionMode do
		// nothing.
		actionMode = null;
		if (listener != null) {
			listener.animatePasteButtons();
		}
	}

	public void setAppInfos(List<AppEntry> infos) {
		// Both adapters get the list so switching between list and grid shows the same apps; only
		// the visible adapter is notified here.
		listAdapter.setApps(infos);
		gridAdapter.setApps(infos);
		currentAdapter.notifyDataSetChanged();
	}

	private void onInfoClicked(AppEntry app) {
		if (listener != null)
			listener.showAppProperties(app);
	}

	private boolean handleMenuAction(int action) {
		switch (action) {
			case R.id.menu_select_all: {
				// Select-all works as a toggle: when every shown row is already checked, the
				// action mode is closed instead, which drops the selection.
				if (getCheckedItems().size() == currentAdapter.getCount()) {
					AnalyticsTracker
							.getInstance()
							.event("menu_actionbar",
									"deselect")
							.withParam("loc",
									LocationType.APP.getName()).send();
					finishActionMode();
					return true;
				} else {
					AnalyticsTracker
							.getInstance()
							.event("menu_actionbar",
									"select_all")
							.withParam("loc",
									LocationType.APP.getName()).send();
					// Leaving the mode open after checking all rows lets the user keep adjusting
					// the selection; false is returned so onActionItemClicked does not finish it.
					for (int i = 0; i < currentAdapter.getCount(); i++) {
						currentView.setItemChecked(i, true);
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.info) {
			// The info view's tag must hold the row position as an Integer, or this cast fails.
			int position = (Integer) v.getTag();
			onInfoClicked(currentAdapter.getItem(position));
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		this.actionMode = mode;
		if (listener != null) {
			listener.prepareMenu(menu);
		}
		// Returning true lets the action mode start with the menu the listener prepared.
		return true;
	}

	public boolean isActionModeActive() {
		return actionMode != null;
	}

	public void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}
}
