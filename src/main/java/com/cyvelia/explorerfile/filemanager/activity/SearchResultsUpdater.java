/*
 * Appends a batch of search results to the activity's list and refreshes the adapter; earlier
 * results are kept, so each batch adds to what is shown.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import java.util.List;

class SearchResultsUpdater implements Runnable {
    final SearchActivity searchActivity;
    final List results;

    SearchResultsUpdater(SearchActivity searchActivity, List results) {
        this.searchActivity = searchActivity;
        this.results = results;
    }

    @Override
    public void run() {
        searchActivity.results.addAll(results);
        searchActivity.resultAdapter.notifyDataSetChanged();
    }
}
