/*
 * Asks the user to confirm removing FTP, SFTP and SMB connections, then removes them in a
 * background task. The argument lists locations and keys are paired by index. The OK button starts
 * a RemoteDeleteTask, which removes each entry, reports each removal to RemoteDeleteCallback and
 * ends by reporting the total count.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.FtpProvider;
import com.cyvelia.explorerfile.filemanager.category.SftpFileSystem;
import com.cyvelia.explorerfile.filemanager.category.SmbFileSystem;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;

import java.util.List;

public class RemoteDeleteDialog extends BaseDialogFragment {
    private List<LocationType> locations;
    private List<Integer> keys;
    /**
     * Must be set before OK is tapped, since the task calls it unconditionally inside the loop and
     * in onPostExecute.
     */
    private RemoteDeleteCallback callback;

    public void setCallback(RemoteDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFreshCreate() {
        super.onFreshCreate();
        locations = (List<LocationType>) getArguments().getSerializable("locations");
        keys = getArguments().getIntegerArrayList("keys");
    }

    @Override
    public Dialog createDialog() {
        // The title counts entries; for example, two locations give the confirm_delete_items
        // quantity string for 2.
        int deleteSize = locations.size();
        Resources resources = getActivity().getResources();
        String infoMsg = resources.getQuantityString(R.plurals.confirm_delete_items_plurals,
                deleteSize, deleteSize);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        return builder.setTitle(infoMsg)
                .setPositiveButton(android.R.string.ok, new RemoteDeleteConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    class RemoteDeleteTask extends PriorityAsyncTask<Void, Void, Void> {
        /**
         * Read from getActivity() while the task is built, so the background loop does not need the
         * fragment.
         */
        Context appContext = RemoteDeleteDialog.this.getActivity().getApplicationContext();

        private int deletedCount = 0;
        private ProgressDialog progressDialog;

        public RemoteDeleteTask() {
            super(Priority.HIGH);
            // Built in the constructor, so the activity must exist when
            // RemoteDeleteConfirmListener creates the task, as it must for appContext above.
            progressDialog = new ProgressDialog(RemoteDeleteDialog.this.getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(RemoteDeleteDialog.this.getString(R.string.deleting));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // keys.get(order) throws if keys is shorter than locations; extra keys are ignored.
            for (int order = 0; order < locations.size(); order++) {
                LocationType type = locations.get(order);
                int deleteId = keys.get(order);

                if (LocationType.FTP == type) {
                    FtpProvider.getInstance(appContext).removeConnection(deleteId);
                    // Here the callback is invoked directly inside the loop, on the thread running
                    // doInBackground, rather than posted to a handler as DeleteConfirmDialog does.
                    callback.onItemDeleted(LocationType.FTP, deleteId);

                } else if (LocationType.SFTP == type) {
                    SftpFileSystem.getSettings(appContext).removeConnection(deleteId);
                    callback.onItemDeleted(LocationType.SFTP, deleteId);

                } else if (LocationType.SMB == type) {
                    SmbFileSystem.getInstance(appContext).removeConnection(deleteId);
                    callback.onItemDeleted(LocationType.SMB, deleteId);
                }

                // Counts every entry, so an unmatched type still adds one; after three entries
                // onItemsDeleted receives 3.
                deletedCount++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            callback.onItemsDeleted(deletedCount);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * onItemDeleted fires once per matched entry from the loop; onItemsDeleted fires once, after
     * the progress dialog is dismissed.
     */
    public interface RemoteDeleteCallback {
        public void onItemDeleted(LocationType type, int dbId);

        public void onItemsDeleted(int n);
    }
}
