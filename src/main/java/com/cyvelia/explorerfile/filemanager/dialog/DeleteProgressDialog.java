/*
 * Shows a delete confirmation that first scans the files queued on DeleteLauncher, then lets the
 * user confirm. createDialog inflates the layout, wires ConfirmClickListener to OK and starts a
 * DeleteScanTask. That task's DeleteScanCallback fills the count, size and info texts and reveals
 * the buttons. onStart hides both buttons until the scan finishes, and onDetach cancels the scan.
 * The views, items and callback are package-visible so those helper classes can reach them.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.task.DeleteLauncher;
import com.cyvelia.explorerfile.filemanager.category.DeleteScanTask;
import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;

import java.util.List;

public class DeleteProgressDialog extends BaseDialogFragment {
    /**
     * Kept so onDetach can cancel it; stays null until createDialog runs.
     */
    private DeleteScanTask scanTask;
    private FileSource fileItemInfo;
    List<FileItem> items;
    TextView infoText, countText, sizeText;
    Button positiveButton, negativeButton;

    /**
     * Called by ConfirmClickListener on the OK tap; if it stays null, the tap only closes the
     * dialog.
     */
    ConfirmCallback callback;

    @Override
    public void onFreshCreate() {
        super.onFreshCreate();
        // items is the shared list held by DeleteLauncher. The scan and the confirmation text
        // both read it.
        items = DeleteLauncher.getInstance().getFiles();
        // Built from the location type and integer key passed as arguments, and handed to the scan
        // together with items.
        fileItemInfo = FileInfoLoaderFactory.create((LocationType) getArguments().getSerializable("location"),
                getArguments().getInt("location_key"));
    }

    @Override
    public Dialog createDialog() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_delete, null, false);

        infoText = (TextView) view.findViewById(R.id.delete_tv_info);
        countText = (TextView) view.findViewById(R.id.delete_tv_count);
        sizeText = (TextView) view.findViewById(R.id.delete_tv_size);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_delete_file);

        // Placeholder text shown until onScanFinished replaces it with the confirmation message.
        infoText.setText(R.string.dialog_msg_prepare_delete);

        builder.setCancelable(true);
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setPositiveButton(android.R.string.ok, new ConfirmClickListener(this));

        // The callback receives this fragment, so it writes into the views and buttons this
        // fragment holds.
        scanTask = new DeleteScanTask(fileItemInfo, items, new DeleteScanCallback(this));
        scanTask.executeParallel();

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) getDialog();

        // The null checks make the hiding happen once only. Later calls to onStart() therefore do not
        // hide buttons that the finished scan has already revealed.
        if (positiveButton == null) {
            positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setVisibility(View.GONE);
        }


        if (negativeButton == null) {
            negativeButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        // Stops the scan when onDetach() runs, so it does no further work for a dialog being torn down.
        if (scanTask != null) {
            scanTask.cancel();
        }

        super.onDetach();
    }

    public void setCallback(ConfirmCallback callback){
        this.callback = callback;
    }

    public interface ConfirmCallback {
        void onConfirmed(boolean result);
    }
}
