/*
 * Opens the tapped search result and then ends the search.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cyvelia.explorerfile.filemanager.category.FileIntents;
import com.cyvelia.explorerfile.filemanager.category.FileItem;

class SearchResultClickListener implements AdapterView.OnItemClickListener {
    final SearchActivity searchActivity;

    SearchResultClickListener(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes results directly, with no header offset, and the cast requires every
        // entry to be a FileItem.
        FileItem item = (FileItem) searchActivity.results.get(position);
        FileIntents.open(searchActivity, item);
        // The search is cancelled after the open call, so it ends even as the file's viewer
        // starts.
        searchActivity.cancelSearch();
    }
}
