package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.a.p;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;

/**
 * Shows the entries of R.array.dialog_entry_remotes and forwards the tapped one to listener.
 */
public class RemoteChooserDialog extends android.support.v4.app.s {
    RemoteActionListener listener;

    @Override
    public void a(Activity activity) {
        super.a(activity);
        // Item clicks need this listener, and it is set only when the host is MainActivity.
        if (activity instanceof MainActivity) {
            listener = ((MainActivity) activity).z();
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        p.a_2 builder = new p.a_2(n()).a(true).a(R.string.dialog_title_choose_remote);
        builder.d(R.array.dialog_entry_remotes, new RemoteItemClickListener(this));
        Dialog dialog = builder.b();
        // Tapping outside the list closes it without a choice.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public interface RemoteActionListener {
        void onChoice0();

        void onChoice1();

        void onChoice2();

        void onChoice3();
    }
}
