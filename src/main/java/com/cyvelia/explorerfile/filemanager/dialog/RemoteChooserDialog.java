/*
 * Shows a cancelable list of remote connection kinds, read from a string array, and forwards the
 * pick to a RemoteActionListener taken from the host activity. RemoteItemClickListener maps each
 * row position to one of the listener's four callbacks.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;

public class RemoteChooserDialog extends android.support.v4.app.DialogFragment {
    RemoteActionListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a MainActivity host supplies the listener; for any other host it is left unset.
        if (activity instanceof MainActivity) {
            listener = ((MainActivity) activity).getRemoteActionListener();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(true).setTitle(R.string.dialog_title_choose_remote);
        // Row positions follow the string array's order, and RemoteItemClickListener turns them
        // into callbacks.
        builder.setItems(R.array.dialog_entry_remotes, new RemoteItemClickListener(this));
        Dialog dialog = builder.create();
        // Tapping outside closes the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public interface RemoteActionListener {
        void onSmbChosen();

        void onSftpChosen();

        void onFtpsChosen();

        void onFtpChosen();
    }
}
