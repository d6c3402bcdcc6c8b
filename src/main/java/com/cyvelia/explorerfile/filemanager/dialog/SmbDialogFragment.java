/*
 * Scans the local network for SMB servers and shares, lists them, and reports the user's choice to
 * an OnPathSelectedListener supplied by MainActivity. onCreateDialog builds the views, an adapter
 * over the shared items list, and an SMB FileSource. onStart attaches handlers for the
 * manual-input and rescan buttons and calls reload(), which starts a LoadSmbTask. That task runs
 * scanNetwork() through jcifs and then replaces items, refreshes the adapter, and switches between
 * the list and the empty view. fileProvider.begin() is called before each scan, and end() is
 * called from both onPostExecute and onCancelled. Tapping a row passes its SmbFileEntry, and the
 * manual-input button passes null.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.category.SmbFileEntry;
import com.cyvelia.explorerfile.filemanager.category.SmbFileSystem;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;

import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class SmbDialogFragment extends android.support.v4.app.DialogFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Package-private so SmbPositiveClickListener can call it. It is set only when the host
     * activity is a MainActivity.
     */
    OnPathSelectedListener listener;
    private ListView listView;
    private TextView emptyView;
    /**
     * Holds the most recent scan. reload() cancels an unfinished one before replacing it, and
     * onDestroy() cancels it as well.
     */
    private LoadSmbTask loadTask;
    /**
     * The same list object backs the adapter. It is cleared and refilled only in onPostExecute,
     * followed by notifyDataSetChanged().
     */
    private List<SmbFileEntry> items;
    private SmbListAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Built once per dialog. Its file system is needed for every SmbFileEntry made in createItem,
     * and begin() and end() wrap each scan.
     */
    private FileSource fileProvider;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            listener = ((MainActivity) activity).getPathSelectedListener();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_choose_smb, null);

        listView = (ListView) contentView
                .findViewById(R.id.dialog_choose_smb_lv_smb);
        emptyView = (TextView) contentView
                .findViewById(R.id.dialog_choose_smb_tv_empty);
        progressBar = (ProgressBar) contentView
                .findViewById(R.id.dialog_choose_smb_pb_loading);

        fileProvider = FileInfoLoaderFactory.create(LocationType.SMB,
                0);
        items = new ArrayList<SmbFileEntry>();
        adapter = new SmbListAdapter(getActivity(), items);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The buttons get null handlers here. The positive and neutral buttons get their click
        // handling in onStart(), on the dialog's button views.
        builder.setPositiveButton(R.string.dialog_button_manual_input, null);
        builder.setNeutralButton(R.string.dialog_button_rescan, null);
        builder.setNegativeButton(R.string.dialog_button_cancel, null);

        return builder.setView(contentView)
                .setTitle(R.string.dialog_title_choose_local_network).create();
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            // Setting listeners on the button views replaces AlertDialog's default handling, so
            // manual input and rescan no longer dismiss the dialog. The negative button keeps its
            // default behavior and closes the dialog.
            d.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new SmbPositiveClickListener(this));
            d.getButton(DialogInterface.BUTTON_NEUTRAL)
                    .setOnClickListener(new SmbRescanClickListener(this));
        }

        // Each run of onStart() starts a new scan and drops any unfinished one.
        reload();
    }

    final void reload() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel();
        }
        // The progress bar is shown here and hidden only in onPostExecute. A cancelled scan
        // therefore leaves the bar visible until a later scan finishes.
        showProgress();
        loadTask = new LoadSmbTask();
        loadTask.execute();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * After each call exactly one of the list and the empty text is visible.
     */
    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Lists the shares of every server on the local network; a server whose
     * shares cannot be listed is added as a single entry instead.
     */
    private List<SmbFileEntry> scanNetwork() {
        // Failures are only logged, never thrown. A failed network browse gives null.
        List<SmbFileEntry> result = new ArrayList<SmbFileEntry>();
        try {
            jcifs.smb.SmbFile domain = new jcifs.smb.SmbFile("smb://");
            jcifs.smb.SmbFile servers[] = domain.listFiles();
            for (int i = 0, sl = servers.length; i < sl; i++) {
                try {
                    jcifs.smb.SmbFile shares[] = servers[i].listFiles();
                    for (int j = 0, sh = shares.length; j < sh; j++) {
                        SmbFileEntry item = createItem(shares[j], false);
                        if (item != null) {
                            result.add(item);
                        }
                    }
                } catch (jcifs.smb.SmbAuthException ex) {
                    ex.printStackTrace();
                    SmbFileEntry item = createItem(servers[i], true);
                    if (item != null) {
                        result.add(item);
                    }
                } catch (jcifs.smb.SmbException e) {
                    // Any other failure skips only this server, and the loop continues with the
                    // next one.
                    e.printStackTrace();
                }

            }
        } catch (jcifs.smb.SmbException e) {
            // A failure at the top level aborts the whole scan with null. onPostExecute treats
            // null as a network problem and shows the check-network toast.
            e.printStackTrace();
            return null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    // A server entry is kept only if another address is found for its host.
    private SmbFileEntry createItem(jcifs.smb.SmbFile smbFile, boolean isServer) {
        try {
            // The entry is built before the server check, so a server that finds no suitable
            // address just drops this object and returns null.
            SmbFileEntry item = new SmbFileEntry(
                    (SmbFileSystem) fileProvider.getFileSystem(),
                    smbFile);
            if (isServer) {
                // The URL's host string is looked up through NetBIOS, and the loop picks a name
                // that differs from that string.
                String name = smbFile.getURL().getHost();
                for (jcifs.netbios.NbtAddress address : jcifs.netbios.NbtAddress
                        .getAllByAddress(name)) {
                    // The first address whose getHostName() differs from the host name and whose
                    // isGroupAddress() is false wins. Later matches are ignored.
                    if (!address.getHostName().equals(name) && !address.isGroupAddress()) {
                        // The adapter displays getHost() as the row text, so this name is what the
                        // user sees for an unlistable server.
                        item.setHost(address.getHostName());
                        return item;
                    }
                }
            } else {
                return item;
            }
        } catch (jcifs.smb.SmbException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The adapter holds only SmbFileEntry objects, so the row's entry is passed on as a
        // FileItem.
        listener.onPathSelected(adapter.getItem(position));
    }

    public interface OnPathSelectedListener {
        void onPathSelected(FileItem item);
    }

    /**
     * Runs one scan at Priority.HIGHER: begin() in onPreExecute, scanNetwork() in doInBackground,
     * and end() in whichever finishing callback runs.
     */
    private class LoadSmbTask extends
            PriorityAsyncTask<Void, Void, List<SmbFileEntry>> {

        public LoadSmbTask() {
            super(Priority.HIGHER);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fileProvider.begin();
        }

        @Override
        protected List<SmbFileEntry> doInBackground(Void... params) {
            return scanNetwork();
        }

        @Override
        protected void onPostExecute(List<SmbFileEntry> results) {
            fileProvider.end();
            // null means the top-level listing failed. An empty list means the scan worked but
            // found nothing, which shows the empty view without a toast.
            if (results != null) {
                items.clear();
                items.addAll(results);
                adapter.notifyDataSetChanged();
                // Moves the selection back to the first row so the fresh results are shown from
                // the top.
                listView.setSelectionAfterHeaderView();
                if (items.size() > 0) {
                    setEmptyState(false);
                } else {
                    setEmptyState(true);
                }
            } else {
                setEmptyState(true);
                Toast.makeText(getActivity(),
                        R.string.check_network,
                        Toast.LENGTH_LONG).show();
            }
            // The progress bar is hidden on both the success path and the failure path.
            hideProgress();
        }

        @Override
        protected void onCancelled(List<SmbFileEntry> results) {
            // Only the file source is closed here. items, the views and the progress bar keep
            // whatever state they had.
            fileProvider.end();
        }

    }

    private class SmbListAdapter extends ArrayAdapter<SmbFileEntry> {

        private Context context;

        public SmbListAdapter(Context context, List<SmbFileEntry> items) {
            // getView inflates choose_path_item itself, so the layout argument passed to the base
            // class is not used for rows.
            super(context, 0, items);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            FileItem item = getItem(position);

            ViewHolder holder;
            // New rows store their ViewHolder as the view tag, and recycled rows read it back
            // instead of looking the child views up again.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.choose_path_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.bind(item);

            return view;

        }

        class ViewHolder {

            private ImageView icon;
            private TextView pathText;

            /**
             * The path this row last displayed. It is null until the first bind.
             */
            private String boundPath;

            public ViewHolder(View view) {
                bindViews(view);
            }

            private void bindViews(View view) {
                icon = (ImageView) view
                        .findViewById(R.id.choose_path_item_iv_icon);
                pathText = (TextView) view
                        .findViewById(R.id.choose_path_item_iv_path);
            }

            void bind(FileItem item) {
                // Rebinding is skipped when a recycled row already shows the same path, so
                // scrolling back to the same share leaves the icon and text as they are. The cast
                // holds because the adapter is built over a list of SmbFileEntry.
                if (item != null
                        && (boundPath == null || !boundPath.equals(item.getPath()))) {
                    boundPath = item.getPath();
                    icon.setImageResource(LocationType.SMB
                            .getSmallIconResId());
                    SmbFileEntry smbEntry = (SmbFileEntry) item;
                    pathText.setText(smbEntry.getHost());
                }
            }

        }

    }

}
