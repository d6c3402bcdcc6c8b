/*
 * Drives the list's multi-select action mode for the file-list fragment. onCreateActionMode
 * cancels any pending paste, stores the mode on the fragment, disables both swipe-refresh layouts
 * and animates the bottom buttons in. Each checked-state change retitles the mode with a
 * checked/total count and invalidates it, so onPrepareActionMode rebuilds the More menu for one
 * item or for several. Action items share handleBottomMenuAction with the bottom buttons, and
 * onDestroyActionMode clears the stored mode.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.task.ClipboardManager;

class MultiChoiceModeCallback implements AbsListView.MultiChoiceModeListener {
    final AbstractFileListFragment browser;

    MultiChoiceModeCallback(AbstractFileListFragment browser) {
        super();
        this.browser = browser;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        SparseBooleanArray selectedPositions;
        int i;
        int count = this.browser.currentAdapter.getCount();
        // With an empty adapter the mode is ended at once, after logging the list view's count
        // under the AMO1 tag.
        if (count == 0) {
            AnalyticsTracker.getInstance().logMessage("AMO1:" + this.browser.currentAbsListView.getCount());
            mode.finish();
        } else if (this.browser.currentAbsListView.getCheckedItemCount() != 0) {
            if (this.browser.currentAbsListView.getCheckedItemCount() == 1) {
                selectedPositions = this.browser.currentAbsListView.getCheckedItemPositions();
                // position of the single checked item, 0 if none is found
                int position = 0;
                i = 0;
                // Takes the first entry whose value is true, because the sparse array can also
                // keep false entries for unchecked rows. For example, keys {2:false, 5:true} give
                // position 5.
                while (i < selectedPositions.size()) {
                    if (!selectedPositions.valueAt(i)) {
                        i++;
                    } else {
                        position = selectedPositions.keyAt(i);
                        break;
                    }
                }
                try {
                    this.browser.showSingleFileMenu((FileItem) this.browser.currentAdapter.getItem(position));
                } catch (IndexOutOfBoundsException e) {
                    AnalyticsTracker.getInstance().logMessage("AMO2:" + this.browser.currentAdapter.getCount() + ":" + this.browser.currentAbsListView.getCount() + ":" + position);
                    mode.finish();
                    return false;
                }
            } else {
                this.browser.showFileMenu(this.browser.getCheckedFiles());
            }
            // The bottom More button is enabled only while the popup built above holds at least
            // one item.
            if (this.browser.moreMenuPopup.getMenu().size() == 0) {
                this.browser.setMenuEnabled(this.browser.bottomMenuLayout, R.id.bottom_menu_more, false);
            } else {
                this.browser.setMenuEnabled(this.browser.bottomMenuLayout, R.id.bottom_menu_more, true);
            }
        }
        // False is returned in every path, which tells the framework the action-mode menu itself
        // was not changed.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The stored mode is cleared first, undoing the assignment made in onCreateActionMode.
        this.browser.actionMode = null;
        this.browser.hideActionBarState();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // A paste waiting in the clipboard is cancelled, with false, before selection starts.
        if (ClipboardManager.getInstance().isReady()) {
            this.browser.cancelPaste(false);
        }
        // The mode is stored on the fragment before the bottom menu is refreshed.
        this.browser.actionMode = mode;
        this.browser.refreshBottomMenu();
        // Pull-to-refresh is turned off on both the list and the grid while items are being
        // selected.
        this.browser.listSwipeRefresh.setEnabled(false);
        this.browser.gridSwipeRefresh.setEnabled(false);
        // One scale-up animation object is shared by all five bottom buttons and started once, so
        // the buttons animate together.
        Animation scaleUp = AnimationUtils.loadAnimation(this.browser.getAppContext(), R.anim.scale_up);
        this.browser.bottomCopyButton.setAnimation(scaleUp);
        this.browser.bottomCutButton.setAnimation(scaleUp);
        this.browser.bottomRenameButton.setAnimation(scaleUp);
        this.browser.bottomDeleteButton.setAnimation(scaleUp);
        this.browser.bottomMoreButton.setAnimation(scaleUp);
        scaleUp.start();
        // The fragment fills the mode's menu, and returning true lets the mode start.
        this.browser.inflateActionMenu(menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Action-bar items use the same handler as the bottom buttons, keyed by item id.
        return this.browser.handleBottomMenuAction(item.getItemId());
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int pos, long id, boolean checked) {
        // For example, 3 checked out of 20 rows gives the title "3/20". invalidate then calls
        // onPrepareActionMode to rebuild the menus for the new selection.
        mode.setTitle(this.browser.currentAbsListView.getCheckedItemCount() + "/" + this.browser.currentAbsListView.getCount());
        mode.invalidate();
    }
}
