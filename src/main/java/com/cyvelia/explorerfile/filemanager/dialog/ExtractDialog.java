package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Dialog;
import android.support.v7.a.p;
import android.widget.ArrayAdapter;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;

import java.io.File;

/**
 * Offers three extract targets for an archive. The title is the file name when extracting all,
 * otherwise the selected-item count.
 */
public class ExtractDialog extends BaseDialogFragment {
    private boolean extractAll;
    private int selectedCount;
    private String title;
    private String fileName;

    @Override
    public void onFreshCreate() {
        super.onFreshCreate();
        String filePath = k().getString("filePath");
        fileName = PathUtils.fileName(filePath);
        // extractAll defaults to true and selectedCount defaults to 0 when k() lacks them.
        extractAll = k().getBoolean("extractAll", true);
        selectedCount = k().getInt("selectedItemSize", 0);

        if (extractAll) {
            title = fileName;
        } else {
            title = o().getQuantityString(R.plurals.num_items_plurals, selectedCount, selectedCount);
        }
    }

    @Override
    public Dialog createDialog() {
        p.a_2 builder = new p.a_2(n());

        String[] items = o().getStringArray(R.array.extract_menu);
        String itemNameWithout = PathUtils.removeExtension(fileName);
        // extract_menu needs at least two entries. Index 1 must stay the AUTO entry in
        // ExtractModeClickListener; it shows the name without extension plus File.separator.
        items[1] = a(R.string.extract_to_file_name, new Object[]{itemNameWithout + File.separator});

        builder.a(new ArrayAdapter<String>(builder.a(),
                R.layout.select_dialog_item_material, items), new ExtractModeClickListener(this));

        return builder.a(title).b();
    }

    public enum ExtractMode {
        HERE, AUTO, CHOOSE
    }
}
