package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.a.p;

/**
 * Yes/no dialog built from four string resource ids passed in the arguments. Clicks go to the host
 * activity only if it implements ConfirmDialogListener.
 */
public class ConfirmDialogFragment extends BaseDialogFragment {

    ConfirmDialogListener listener;
    int titleRes;
    int messageRes;
    int positiveRes;
    int negativeRes;

    public static ConfirmDialogFragment newInstance(int titleRes,
                                                    int messageRes, int positiveRes, int negativeRes) {
        Bundle args = new Bundle();
        // These keys must match the reads in a(Activity). A missing key reads back as 0.
        args.putInt("TITLE", titleRes);
        args.putInt("MESSAGE", messageRes);
        args.putInt("POSITIVE", positiveRes);
        args.putInt("NEGATIVE", negativeRes);

        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.g(args);
        return fragment;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        titleRes = k().getInt("TITLE");
        messageRes = k().getInt("MESSAGE");
        positiveRes = k().getInt("POSITIVE");
        negativeRes = k().getInt("NEGATIVE");

        // With any other host the listener stays null, and both buttons do nothing beyond their
        // default.
        if (activity instanceof ConfirmDialogListener) {
            listener = (ConfirmDialogListener) activity;
        }
    }

    /**
     * Public so a dialog can be built with a given context. createDialog() passes n().
     */
    public Dialog createDialog(Context context) {
        p.a_2 builder = new p.a_2(
                context);
        builder.a(titleRes);
        builder.b(messageRes);
        builder.a(positiveRes, new ConfirmPositiveClickListener(this));
        builder.b(negativeRes, new ConfirmNegativeClickListener(this));

        p dialog = builder.b();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public Dialog createDialog() {
        return createDialog(n());
    }

    public interface ConfirmDialogListener {
        void onPositive(ConfirmDialogFragment dialog);

        void onNegative(ConfirmDialogFragment dialog);
    }

}
