/*
 * Builds intents that hand files to other apps through the system share chooser, and one that
 * reopens an item inside MainActivity. Both share paths point the intent at a file URI. On
 * Lollipop and later they use the new-document flag, and on older releases they clear the task on
 * reset. When no app can handle the share, a toast replaces the crash.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileIntents {

    public static void share(Context context, FileItem file) {
        // The item's content type goes in as the MIME-type argument, which sendFile calls path.
        sendFile(context, file.getContentType(), file.getFile());
    }

    public static void sendFile(Context context, String path, File file) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // A null, empty or blank type such as "  " falls back to "application/octet-stream".
        intent.setType(path == null || path.trim().length() == 0 ? "application/octet-stream" : path);

        try {
            // The chooser carries the localized title; ActivityNotFoundException is caught and
            // shown as a long toast.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dialog_title_share)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_application, Toast.LENGTH_LONG).show();
        }
    }

    public static void sendFiles(Context context, List<FileItem> list) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> uris = new ArrayList<>();
        for (FileItem item : list) {
            // Every item is cast to FileInfo, so the list must hold only FileInfo items or a
            // ClassCastException is thrown.
            uris.add(Uri.fromFile(((FileInfo) item).getFile()));
        }
        intent.putExtra(Intent.EXTRA_STREAM, uris);
        // One MIME type is derived from the whole list, since a multiple send carries a single
        // type.
        intent.setType(FileUtils.getCommonMimeType(list));

        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dialog_title_share)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_application, Toast.LENGTH_LONG).show();
        }
    }

    public static void open(Context context, FileItem file) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.cyvelia.explorerfile.filemanager.OPEN_FILE");
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task, which then receives
        // the intent through onNewIntent instead of a new instance starting.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The data is the item's location URI, built from its type, depth and path.
        intent.setData(Uri.parse(file.getUriString()));
        context.startActivity(intent);
    }
}
