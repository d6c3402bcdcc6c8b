/*
 * Asks the user to confirm removing a list of Dropbox, Google Drive and OneDrive connections, then
 * removes them in a background task. onFreshCreate reads two parallel lists from the arguments.
 * createDialog builds the title from their count, and the OK button starts a DeleteTask through
 * DeleteConfirmListener. The task removes each entry in order and posts a per-item notification
 * through the handler. When the loop ends it reports the total to DeleteCallback. locations and
 * keys are paired by index, so both must describe the same entries in the same order.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.DropboxFileSystem;
import com.cyvelia.explorerfile.filemanager.category.GoogleDriveProvider;
import com.cyvelia.explorerfile.filemanager.category.OneDriveProvider;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;

import java.util.List;

public class DeleteConfirmDialog extends BaseDialogFragment {
    /**
     * Entry i pairs with keys.get(i); doInBackground walks both lists together by position.
     */
    private List<LocationType> locations;
    private List<Integer> keys;
    /**
     * Bound to the looper of the thread that creates the dialog; doInBackground posts through it
     * so each onItemDeleted runs on that thread instead of the worker thread.
     */
    private Handler handler = new Handler();
    /**
     * Package-visible so the Notify runnables reach it through getOwner(); it must be set before
     * OK is tapped, since onPostExecute and the runnables call it unconditionally.
     */
    DeleteCallback callback;

    public void setCallback(DeleteCallback callback){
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
        // The title counts entries; for example, three locations give the confirm_delete_items
        // quantity string for 3.
        int deleteSize = locations.size();
        Resources resources = getActivity().getResources();
        String infoMsg = resources.getQuantityString(R.plurals.confirm_delete_items_plurals,
                deleteSize, deleteSize);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        return builder.setTitle(infoMsg)
                .setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    class DeleteTask extends PriorityAsyncTask<Void, Void, Void> {
        private int deletedCount = 0;
        private ProgressDialog progressDialog;
        /**
         * Taken from getActivity() while the task is constructed, so doInBackground never calls
         * getActivity() itself.
         */
        private Context appContext = DeleteConfirmDialog.this.getActivity().getApplicationContext();

        public DeleteTask() {
            super(Priority.HIGH);
            // Built in the constructor, so the activity must exist when DeleteConfirmListener
            // creates the task, just as for appContext above.
            progressDialog = new ProgressDialog(DeleteConfirmDialog.this.getActivity());
        }

        // Lets the notify runnables reach the enclosing dialog
        DeleteConfirmDialog getOwner() {
            return DeleteConfirmDialog.this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(DeleteConfirmDialog.this.getString(R.string.deleting));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // keys.get(order) throws if keys is shorter than locations; extra keys are ignored.
            for (int order = 0; order < locations.size(); order++) {
                LocationType type = locations.get(order);
                int deleteId = keys.get(order);

                if (LocationType.DROPBOX == type) {
                    DropboxFileSystem.getInstance(appContext).removeAccount(deleteId);
                    handler.post(new NotifyDropboxDeletedRunnable(this,deleteId));

                } else if (LocationType.GOOGLEDRIVE == type) {
                    GoogleDriveProvider.getInstance(appContext).removeConnection(deleteId);
                    handler.post(new NotifyGoogleDriveDeletedRunnable(this,deleteId));

                } else if (LocationType.ONEDRIVE == type) {
                    OneDriveProvider.getInstance(appContext).removeConnection(deleteId);
                    handler.post(new NotifyOneDriveDeletedRunnable(this,deleteId));
                }

                // Counts every entry, including a type that matches none of the branches, so after
                // a full loop deletedCount equals locations.size().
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
     * Receives one onItemDeleted per removed entry with its type and key, then one onItemsDeleted
     * with the count.
     */
    public interface DeleteCallback {
        public void onItemDeleted(LocationType type, int dbId);
        public void onItemsDeleted(int n);
    }
}
