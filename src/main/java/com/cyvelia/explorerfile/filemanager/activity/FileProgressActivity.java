/*
 * Shows the progress of file operations kept by a bound command service. On create it sets up the
 * toolbar and the list, with an empty view, and binds the service. updateItem and refreshList post
 * their work with runOnUiThread, so callers on any thread can use them. A row's cancel button
 * cancels that row's operation, which is found by the index stored in the button's tag. On destroy
 * the activity detaches from the service and releases the binding.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.service.CommandService;
import com.cyvelia.explorerfile.filemanager.task.BaseOperation;
import com.cyvelia.explorerfile.filemanager.widget.ProgressListAdapter;

public class FileProgressActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    /**
     * True from the bind request until unbindCommandService runs, so the binding is released at
     * most once.
     */
    private boolean bound;
    private ServiceConnection serviceConnection = new CommandServiceConnection(this);

    /**
     * May be null, which is why onResume and unbindCommandService check it before use.
     */
    CommandService commandService;

    private Toolbar toolbar;

    ProgressListAdapter adapter;

    ListView progressList;

    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_progress);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        progressList = (ListView) findViewById(R.id.file_progress_lv_list);
        emptyView = (TextView) findViewById(R.id.file_progress_tv_empty);
        progressList.setEmptyView(emptyView);

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_mtrl_alpha);
        toolbar.setNavigationOnClickListener(new FileProgressCloseClickListener(this));

        bindCommandService();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (commandService != null)
            commandService.refreshProgress();
    }

    public void updateItem(BaseOperation operation, int idx) {
        runOnUiThread(new ProgressItemUpdater(this, idx, operation));
    }

    public void refreshList() {
        runOnUiThread(new ProgressListRefresher(this));
    }

    private void bindCommandService() {
        bound = true;
        Intent intent = new Intent(this, CommandService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * A second call does nothing because bound is cleared first. If the service never connected,
     * there is no activity to detach, but the binding is still released.
     */
    public void unbindCommandService() {
        if (bound) {
            bound = false;
            if (commandService != null) {
                commandService.detachActivity(this);
            }
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onDestroy() {
        unbindCommandService();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.file_progress_item_ib_cancel) {
            // The row index is read from the button's tag and looked up in the adapter as is, so
            // it must still match the adapter's current order.
            int idx = (Integer) v.getTag();
            BaseOperation operation = adapter.getItem(idx);
            operation.cancel();
        }
    }

}
