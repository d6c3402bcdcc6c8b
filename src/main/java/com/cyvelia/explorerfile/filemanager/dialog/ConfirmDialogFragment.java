/*
 * Shows a two-button confirmation alert whose title, message and button labels are string resource
 * IDs. newInstance stores the IDs in the arguments Bundle. onAttach copies them into fields and
 * takes the host activity as the listener if it implements ConfirmDialogListener. createDialog
 * then builds the AlertDialog from those fields. Button clicks go through
 * ConfirmPositiveClickListener and ConfirmNegativeClickListener, and each of them calls the
 * listener only when one was found.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

public class ConfirmDialogFragment extends BaseDialogFragment {

    /**
     * Package-private so the two click listeners can read it. It stays null when the host activity
     * is not a ConfirmDialogListener, and then a button press just closes the dialog.
     */
    ConfirmDialogListener listener;
    int titleRes;
    int messageRes;
    int positiveRes;
    int negativeRes;

    public static ConfirmDialogFragment newInstance(int titleRes,
                                                    int messageRes, int positiveRes, int negativeRes) {
        Bundle args = new Bundle();
        // These keys must match the reads in onAttach(Activity). A missing key reads back as 0.
        args.putInt("TITLE", titleRes);
        args.putInt("MESSAGE", messageRes);
        args.putInt("POSITIVE", positiveRes);
        args.putInt("NEGATIVE", negativeRes);

        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reading the IDs on every attach restores them from the arguments after the fragment is
        // recreated.
        titleRes = getArguments().getInt("TITLE");
        messageRes = getArguments().getInt("MESSAGE");
        positiveRes = getArguments().getInt("POSITIVE");
        negativeRes = getArguments().getInt("NEGATIVE");

        if (activity instanceof ConfirmDialogListener) {
            listener = (ConfirmDialogListener) activity;
        }
    }

    /**
     * Public so a dialog can be built with a given context. createDialog() passes getActivity().
     */
    public Dialog createDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context);
        // These fields are filled in onAttach and are still 0 before it runs, so build the dialog
        // only after attachment.
        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setPositiveButton(positiveRes, new ConfirmPositiveClickListener(this));
        builder.setNegativeButton(negativeRes, new ConfirmNegativeClickListener(this));

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public Dialog createDialog() {
        return createDialog(getActivity());
    }

    public interface ConfirmDialogListener {
        void onPositive(ConfirmDialogFragment dialog);

        void onNegative(ConfirmDialogFragment dialog);
    }

}
