/*
 * Asks for the name of a new file or a new folder and hands a checked name to an
 * OnNewNameListener. The isDirectory argument is read in onFreshCreate and chooses both the
 * empty-name message and the dialog title. OK-button and keyboard handling are delegated to
 * DialogShowListener and EditorActionListener, and both are given this fragment. submit() trims
 * the input and rejects empty names or names that PathUtils flags, each with a toast. A valid name
 * goes to the listener and the dialog closes, but only when a listener has been set.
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

public class NewFileNameDialogFragment extends BaseDialogFragment {

    /**
     * Package-private, unlike the other fields, so classes in this package can reach the input
     * field.
     */
    EditText nameInput;
    private OnNewNameListener listener;
    private boolean isDirectory;
    private String emptyNameMessage;

    public void setListener(OnNewNameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFreshCreate() {
        super.onFreshCreate();
        // A missing isDirectory argument reads back as false, which gives the file wording.
        isDirectory = getArguments().getBoolean("isDirectory");
        if (isDirectory) {
            emptyNameMessage = getString(R.string.folder_name_cannot_be_empty);
        } else {
            emptyNameMessage = getString(R.string.file_name_cannot_be_empty);
        }
    }

    @Override
    public Dialog createDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(isDirectory ? R.string.dialog_title_new_folder
                        : R.string.dialog_title_new_file);
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_filename_input, null, false);
        nameInput = (EditText) v.findViewById(R.id.file_name);
        nameInput.setOnEditorActionListener(new EditorActionListener(this));
        builder.setView(v);
        builder.setNegativeButton(android.R.string.cancel, null);
        // The OK button gets only a placeholder here. The built dialog is handed to
        // DialogShowListener when it is shown.
        builder.setPositiveButton(android.R.string.ok, null);

        final AlertDialog dialog = builder.create();
        // Unlike the compress dialog, a touch outside does not cancel this one, so a half-typed
        // name is not lost by accident.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogShowListener(this, dialog));
        return dialog;
    }

    final void submit() {
        // Whitespace-only input trims to "" and gets the folder or file empty-name message chosen
        // in onFreshCreate.
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), emptyNameMessage, Toast.LENGTH_LONG)
                    .show();
        } else if (PathUtils.hasIllegalChars(name)) {
            Toast.makeText(getActivity(), getString(R.string.contains_special_characters),
                    Toast.LENGTH_LONG).show();
        } else {
            // With no listener set, a valid name is dropped and dismiss() is not called.
            if (listener != null) {
                listener.onNewName(name);
                dismiss();
            }
        }
    }

    public interface OnNewNameListener {
        void onNewName(String name);
    }

}
