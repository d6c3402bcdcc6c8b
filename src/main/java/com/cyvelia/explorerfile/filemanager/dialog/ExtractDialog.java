/*
 * Offers extract options for an archive as a three-item list and passes the chosen position to
 * ExtractModeClickListener. The title is the archive's file name when extracting everything, or a
 * count of the selected items otherwise. The second entry is rewritten to name the folder the
 * extraction would use.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;

import java.io.File;

public class ExtractDialog extends BaseDialogFragment {
    private boolean extractAll;
    private int selectedCount;
    private String title;
    private String fileName;

    @Override
    public void onFreshCreate() {
        super.onFreshCreate();
        String filePath = getArguments().getString("filePath");
        fileName = PathUtils.fileName(filePath);
        // extractAll defaults to true and selectedCount defaults to 0 when getArguments() lacks them.
        extractAll = getArguments().getBoolean("extractAll", true);
        selectedCount = getArguments().getInt("selectedItemSize", 0);

        if (extractAll) {
            title = fileName;
        } else {
            // For example, selectedCount 4 gives the num_items quantity string for 4.
            title = getResources().getQuantityString(R.plurals.num_items_plurals, selectedCount, selectedCount);
        }
    }

    @Override
    public Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String[] items = getResources().getStringArray(R.array.extract_menu);
        String itemNameWithout = PathUtils.removeExtension(fileName);
        // Overwrites the array's second entry with the name minus its extension plus a separator,
        // so extract_menu must have at least two entries.
        items[1] = getString(R.string.extract_to_file_name, itemNameWithout + File.separator);

        builder.setAdapter(new ArrayAdapter<String>(builder.getContext(),
                R.layout.select_dialog_item_material, items), new ExtractModeClickListener(this));

        return builder.setTitle(title).create();
    }

    /**
     * Positions 0, 1 and 2 of extract_menu map to HERE, AUTO and CHOOSE in
     * ExtractModeClickListener, so reordering the array changes which mode each row selects.
     */
    public enum ExtractMode {
        HERE, AUTO, CHOOSE
    }
}
