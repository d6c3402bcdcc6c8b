package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;

/**
 * Close button for search; it shares cancelSearch with the result-click path.
 */
class SearchCloseClickListener implements View.OnClickListener {
    final SearchActivity searchActivity;

    SearchCloseClickListener(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onClick(View v) {
        searchActivity.cancelSearch();
    }
}
