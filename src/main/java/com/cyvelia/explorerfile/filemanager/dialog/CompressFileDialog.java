/*
 * Asks for the name of a compressed file and hands a checked name to an
 * OnFileNameConfirmedListener. The text field starts with PasteStarter's current target name.
 * Pressing OK goes through CompressDialogShowListener and CompressOkClickListener, and Enter or
 * Done on the keyboard goes through CompressNameEditorActionListener. Both paths end in submit(),
 * which trims the text and rejects it if it is empty or if PathUtils flags illegal characters.
 * Only a name that passes both checks reaches the listener and closes the dialog. setListener must
 * be called before the user confirms.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.task.PasteStarter;

public class CompressFileDialog extends BaseDialogFragment {

    private EditText fileNameInput;
    private OnFileNameConfirmedListener listener;

    public void setListener(OnFileNameConfirmedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFreshCreate() {
        super.onFreshCreate();
    }

    @Override
    public Dialog createDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_compress_file);
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_compress_file_name, null, false);
        fileNameInput = (EditText) v
                .findViewById(R.id.compress_file_name_et_compress_file_name);
        // The prefill is read from the PasteStarter singleton at the moment the dialog is built,
        // so a later change there does not update the open field.
        fileNameInput.setText(PasteStarter.getInstance().getTargetName());
        fileNameInput
                .setOnEditorActionListener(new CompressNameEditorActionListener(this));
        builder.setView(v);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null);
        // The null handler is a placeholder. CompressDialogShowListener swaps in submit() on the
        // button view, so invalid input keeps the dialog open with a toast.
        builder.setPositiveButton(android.R.string.ok, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new CompressDialogShowListener(this, dialog));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    final void submit() {
        // Trimming comes first, so whitespace-only input counts as empty. For example, "   "
        // becomes "" and shows the empty-name toast, while " a.zip " is delivered as "a.zip".
        String name = fileNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), R.string.file_name_cannot_be_empty,
                    Toast.LENGTH_LONG).show();
        } else if (PathUtils.hasIllegalChars(name)) {
            Toast.makeText(getActivity(), getString(R.string.contains_special_characters),
                    Toast.LENGTH_LONG).show();
        } else {
            // With no listener set, a valid name is dropped and dismiss() is not called.
            if (listener != null) {
                listener.onFileNameConfirmed(name);
                dismiss();
            }
        }
    }

    public interface OnFileNameConfirmedListener {
        void onFileNameConfirmed(String name);
    }

}
