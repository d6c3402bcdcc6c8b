/*
 * Runs a search over one location and shows the results as they arrive. Each start, whether from
 * onCreate or a new intent, stops any running search, closes and reopens the file source, builds a
 * fresh result list and adapter, and launches a background task. That task hands the activity to a
 * searcher as its item-list listener. Batches are posted to the UI thread, and back stops a
 * running search before it lets the screen close.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;
import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.m.ThumbnailManager;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.l.LocationSearcher;
import com.cyvelia.explorerfile.filemanager.widget.FileListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a file search under the ROOT path for the intent's query and streams result batches into
 * the list. The results stay on screen once the search ends.
 */
public class SearchActivity extends android.support.v7.app.AppCompatActivity implements ItemListListener {

    private TextView queryView;
    private View progressSpinner;

    private ListView resultList;
    /**
     * Replaced with a new list at each search start, and the adapter is built on that same list,
     * so items added to it show once the adapter is notified.
     */
    List<FileItem> results;

    FileListAdapter resultAdapter;
    private FileSource searchJob;
    /**
     * Created once, for the first source, and kept across later searches even though the source is
     * reopened for each one.
     */
    private ThumbnailManager resultStore;

    private String rootPath;
    private LocationType location;
    private int locationKey;
    private SearchTask searchTask;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        rootPath = getIntent().getStringExtra("ROOT");
        location = (LocationType) getIntent().getSerializableExtra("LOCATION");
        // A missing key reads as 0; a missing ROOT leaves rootPath null, and that null is handed
        // to the searcher as is.
        locationKey = getIntent().getIntExtra("LOCATION_KEY", 0);

        if (location == null) {
            finish();
        } else {
            progressSpinner = findViewById(R.id.progress_spinner);

            resultList = (ListView) findViewById(R.id.list);
            resultList.setOnItemClickListener(new SearchResultClickListener(this));

            queryView = (TextView) findViewById(R.id.query);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            toolbar.setNavigationIcon(R.drawable.abc_ic_clear_mtrl_alpha);
            toolbar.setNavigationOnClickListener(new SearchCloseClickListener(this));

            if (location != null) {
                String locTitle = getString(R.string.search_location,
                        getString(location.getTitleResId()));

                getSupportActionBar().setTitle(locTitle);
            }

            startSearch();
        }
    }

    @Override
    protected void onDestroy() {
        // results is set only in startSearch, so it is null when the activity finished early for
        // lack of a location; the adapter exists whenever results does.
        if (results != null) {
            results.clear();
            resultAdapter.notifyDataSetChanged();
        }

        // A search still running is stopped first, so it no longer reads the source closed below.
        if (searchTask != null) {
            searchTask.stop();
        }

        if (searchJob != null) {
            searchJob.close();
            searchJob = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While a search runs, the first back press only stops it. Once the task is cancelled, or
        // cleared by onPostExecute, back leaves the screen.
        if (searchTask != null && !searchTask.isCancelled())
            searchTask.stop();
        else
            super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsTracker.getInstance().trackScreen(
                this.getClass().getSimpleName() + "#" + location.getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes startSearch read the query from this new intent instead of the one that
        // launched the activity.
        setIntent(intent);

        startSearch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        // Home finishes the activity, yet the item still goes on to the superclass, whose return
        // value is passed back.
        return super.onOptionsItemSelected(item);
    }

    private void startSearch() {
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        // Wraps the query in quotes, e.g. abc shows as "abc"; a null query shows as "null" inside
        // the quotes, since string concatenation turns null into that text.
        queryView.setText('"' + query + '"');
        progressSpinner.setVisibility(View.VISIBLE);

        results = new ArrayList<>();

        // A search still running is stopped, so only the new one fills the list.
        if (searchTask != null) {
            searchTask.stop();
        }

        if (searchJob != null)
            searchJob.close();

        searchJob = FileInfoLoaderFactory.create(location, locationKey);
        searchJob.open();

        if (resultStore == null)
            resultStore = new ThumbnailManager(this.getApplicationContext(), searchJob);

        resultAdapter = new FileListAdapter(this, results, searchJob, resultStore, 3, null);
        resultList.setAdapter(resultAdapter);

        searchTask = new SearchTask(query, rootPath, location, locationKey);
        searchTask.execute();
    }

    @Override
    public void onLoadComplete() {
        // The results stay on screen; SearchTask hides the spinner on the UI thread when it ends.
    }

    /**
     * Stops a running search, then finishes the activity whether or not a search was running.
     */
    final void cancelSearch() {
        if (searchTask != null && !searchTask.isCancelled())
            searchTask.stop();
        finish();
    }

    @Override
    public void onItemsLoaded(List<FileItem> batch) {
        // Batches may come from the searcher's thread, so the list update is posted with
        // runOnUiThread.
        runOnUiThread(new SearchResultsUpdater(this, batch));
    }

    /**
     * Runs the searcher synchronously inside doInBackground, so the task ends when the searcher's
     * execute returns. stop() marks the searcher done and then cancels the task.
     */
    class SearchTask extends PriorityAsyncTask<Void, Void, Void> {
        private String query;
        private String rootPath;
        private LocationType location;
        private int locationKey;

        private LocationSearcher searcher;

        public SearchTask(String query, String rootPath, LocationType location, int locationKey) {
            super(PriorityAsyncTask.Priority.HIGHER);

            this.query = query;
            this.rootPath = rootPath;
            this.location = location;
            this.locationKey = locationKey;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The searcher is created on the background thread, so a stop() that comes before this
            // line only cancels the task.
            searcher = new LocationSearcher(SearchActivity.this.getApplicationContext(), location, locationKey, SearchActivity.this);
            searcher.execute(rootPath, query);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Clearing the field marks that no search is running, so the next back press closes
            // the screen.
            searchTask = null;

            progressSpinner.setVisibility(View.GONE);
            resultAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
            // A stopped search hides the spinner, unless a newer search has taken its place.
            if (searchTask == this) {
                progressSpinner.setVisibility(View.GONE);
            }
        }

        public void stop() {
            if (searcher != null)
                searcher.markDone();
            cancel();
        }
    }
}
