/*
 * Runs the multi-select action mode of the remote bookmark list. On start it cancels any pending
 * paste, swaps the footer add button for the bottom delete menu with a scale-up animation, and
 * fills the action menu. On end it reverses those view changes and clears the fragment's
 * actionMode field, which the fragment reads to tell whether selection is active. Each check
 * change retitles the bar as checked/total.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.task.ClipboardManager;

class ActionModeCallback implements AbsListView.MultiChoiceModeListener {
    final RemoteBookmarkFragment fragment;

    ActionModeCallback(RemoteBookmarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu needed no change.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // With actionMode null, isActionModeActive() turns false and back presses are no longer
        // consumed by the fragment.
        fragment.actionMode = null;
        fragment.bottomMenu.setVisibility(View.GONE);
        fragment.addButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (ClipboardManager.getInstance().isReady()) {
            fragment.cancelPaste(false);
        }
        // Keeping the mode lets finishActionMode() and DeleteLocationClickListener end it later.
        fragment.actionMode = mode;
        fragment.bottomMenu.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils
                .loadAnimation(fragment.getActivity(), R.anim.scale_up);
        fragment.deleteButton.setAnimation(anim);
        anim.start();
        fragment.addButton.setVisibility(View.GONE);
        fragment.inflateActionMenu(menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // toggleSelectAll returns true only when select-all found every row already checked, so
        // the mode ends and the checks are cleared; a select-all that checks rows returns false
        // and keeps the mode open.
        if (fragment.toggleSelectAll(item.getItemId())) {
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked) {
        // the footer row is not counted
        mode.setTitle(fragment.list.getCheckedItemCount()
                + "/" + (fragment.list.getCount() - 1));
        // Invalidate makes the framework call onPrepareActionMode again; example: two checked
        // rows, three bookmarks plus the footer, getCount() 4, title "2/3".
        mode.invalidate();
    }
}
