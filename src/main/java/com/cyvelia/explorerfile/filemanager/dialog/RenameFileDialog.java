/*
 * Builds the rename dialog for the path held by ExtractManager and reports a validated new name
 * through RenameCallback. createDialog prefills the input either with the whole path or with the
 * name minus its extension, installs the keyboard and on-show listeners, and leaves OK without a
 * handler. Both the keyboard action and the later OK handler end in submitName, which validates
 * the input, rebuilds the full name and hands it to the callback.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.task.ExtractManager;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;

public class RenameFileDialog extends BaseDialogFragment {
    private TextView extensionLabel;
    EditText nameInput;
    private RenameCallback callback;
    // When true the whole name is edited; otherwise the extension is shown separately and appended.
    private boolean useFullName;

    public interface RenameCallback {
        void onNameChosen(String name);
    }

    @Override // com.cyvelia.explorerfile.filemanager.dialog.BaseDialogFragment
    public void onFreshCreate() {
        super.onFreshCreate();
    }

    @Override // com.cyvelia.explorerfile.filemanager.dialog.BaseDialogFragment
    public Dialog createDialog() {
        // The target path comes from the ExtractManager singleton rather than from fragment
        // arguments, so it must be set there before the dialog is created.
        String targetPath = ExtractManager.getInstance().getTargetPath();
        String extension = PathUtils.extension(targetPath);
        LocationType currentState = ExtractManager.getInstance().getCurrentState();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_rename_file);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_filename_input, null, false);
        this.nameInput = (EditText) view.findViewById(R.id.file_name);
        this.extensionLabel = (TextView) view.findViewById(R.id.file_extension);
        // The whole name is edited unless the state is a media type or NEW_FILES; canExtract()
        // overrides that check and forces whole-name editing as well.
        if ((!LocationType.isMedia(currentState) && currentState != LocationType.NEW_FILES) || ExtractManager.getInstance().canExtract()) {
            this.useFullName = true;
            this.nameInput.setText(ExtractManager.getInstance().getTargetPath());
        } else {
            this.useFullName = false;
            // In split mode the field gets PathUtils.removeExtension of the path, and the label
            // shows a dot followed by PathUtils.extension of it.
            this.nameInput.setText(PathUtils.removeExtension(targetPath));
            this.extensionLabel.setVisibility(View.VISIBLE);
            TextView textView = this.extensionLabel;
            textView.setText("." + extension);
        }
        // Enter or the IME done action in the field submits without going through the OK button.
        this.nameInput.setOnEditorActionListener(new NameEditorActionListener(this));
        builder.setCancelable(true);
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, null);
        // The OK button gets no listener here; RenameDialogShowListener installs the real one once the
        // dialog is shown.
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        // The show listener needs the created AlertDialog itself so that it can reach the positive
        // button.
        dialog.setOnShowListener(new RenameDialogShowListener(this, dialog));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Trims the input, then rejects empty names or names with illegal characters with a toast and
     * returns without dismiss() or the callback.
     */
    public void submitName() {
        String name = this.nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), R.string.file_name_cannot_be_empty, Toast.LENGTH_LONG).show();
        } else if (PathUtils.hasIllegalChars(name)) {
            Toast.makeText(getActivity(), getString(R.string.contains_special_characters), Toast.LENGTH_LONG).show();
        } else {
            if (!this.useFullName) {
                // The label text, dot included, is appended to the typed base name; for example, a
                // label of .mp3 with input track gives track.mp3.
                name = name + this.extensionLabel.getText().toString();
            }
            // Without a callback the name is dropped and dismiss() is not called.
            if (this.callback != null) {
                this.callback.onNameChosen(name);
                dismiss();
            }
        }
    }

    /**
     * Replaces any earlier callback; submitName reads this field at the moment of submission.
     */
    public void setCallback(RenameCallback renameCallback) {
        this.callback = renameCallback;
    }
}
