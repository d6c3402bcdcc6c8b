/*
 * Shows the properties of one file or folder, named by the location, key and file arguments read
 * in onCreate. onCreateDialog inflates the content view and starts LoadPropertiesTask. The task
 * opens a FileSource from FileInfoLoaderFactory, fetches the FileItem in the background, then
 * fills the type, date, permissions, hidden, path, icon and size rows, plus resolution or duration
 * rows for media. For a folder it also starts a DeleteScanTask whose DeleteCountListener keeps
 * rewriting sizeView with running totals. The helper methods all read fileItem, which the task
 * sets.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.DeleteScanTask;
import com.cyvelia.explorerfile.filemanager.category.FileInfo;
import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.async.DensityUtils;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.m.ThumbnailManager;

import java.util.ArrayList;
import java.util.List;

public class FilePropertiesDialog extends DialogFragment {

    /**
     * Package-private so that DeleteCountListener can update it during a folder scan.
     */
    TextView sizeView;

    private LocationType location;
    private int sourceKey;
    private String filePath;
    private FileItem fileItem;
    /**
     * Application context, used for strings and density conversion in code that runs after the
     * task finishes.
     */
    private Context appContext;
    private View contentView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Missing keys yield null for location and file and 0 for key, from the Bundle defaults.
        this.location = (LocationType) getArguments().getSerializable("location");
        this.sourceKey = getArguments().getInt("key");
        this.filePath = getArguments().getString("file");
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        appContext = getActivity().getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_file_properties, null);
        sizeView = (TextView) contentView.findViewById(R.id.file_size);
        // Loading starts before the dialog is built. onPostExecute fills views only when getDialog()
        // and getContext() are non-null.
        new LoadPropertiesTask().execute();
        AlertDialog dialog = builder.setView(contentView).setTitle(PathUtils.fileName(filePath)).setPositiveButton(
                android.R.string.ok, null).setCancelable(true).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setIcon(R.drawable.transparent);
        return dialog;
    }

    /**
     * Runs at HIGH priority and takes no parameters; the path comes from filePath.
     */
    class LoadPropertiesTask extends PriorityAsyncTask<String, Integer, FileItem> {

        FileSource loader;

        public LoadPropertiesTask() {
            super(PriorityAsyncTask.Priority.HIGH);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader is created and opened on the UI thread before doInBackground uses it, and
            // it is closed at the end of onPostExecute.
            loader = FileInfoLoaderFactory.create(location, sourceKey);
            loader.open();
        }

        @Override
        protected FileItem doInBackground(String... param) {
            // Only the lookup runs off the UI thread; its result is handed to onPostExecute.
            return loader.getFile(filePath);
        }

        @Override
        protected void onPostExecute(FileItem result) {
            fileItem = result;
            // Results are shown only when both getDialog() and getContext() are non-null;
            // loader.close() runs either way.
            if (getDialog() != null && getContext() != null) {
                View v = contentView;
                ((TextView) v.findViewById(R.id.file_type)).setText(resolveFileTypeLabel());
                ((TextView) v.findViewById(R.id.file_date)).setText(fileItem.getDateText());
                ((TextView) v.findViewById(R.id.file_permissions)).setText(buildPermissionText());
                ((TextView) v.findViewById(R.id.file_hidden)).setText(resolveHiddenLabel());
                ((TextView) v.findViewById(R.id.file_path)).setText(getPathText());
                // Icon edge in pixels for a 32 dp square, used for both the scaled bitmap and the
                // thumbnail load.
                int iconSize = DensityUtils.dpToPx(appContext, 32);
                Drawable drawable = fileItem.getIcon();
                // A bitmap icon is center-cropped and scaled to an iconSize square. A
                // BitmapDrawable with no bitmap leaves the transparent icon set in onCreateDialog,
                // and any other drawable is set as it is.
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(getContext().getResources(), ThumbnailUtils
                                .extractThumbnail(bitmap, iconSize, iconSize));
                        ((AlertDialog) getDialog()).setIcon(drawable);
                    }
                } else {
                    ((AlertDialog) getDialog()).setIcon(fileItem.getIcon());
                }
                (new ThumbnailManager(appContext, loader)).loadThumbnailDrawable(fileItem,
                        (AlertDialog) getDialog(), iconSize);
                // Folders and empty files show only the size text; a non-empty file also passes
                // its exact byte count to the file_size string.
                if (fileItem.isDirectory()) {
                    sizeView.setText(fileItem.getSizeText());
                } else if (fileItem.getSize() == 0L) {
                    sizeView.setText(fileItem.getSizeText());
                } else {
                    sizeView.setText(getString(R.string.file_size, fileItem.getSizeText(), Long.valueOf(fileItem.getSize())));
                }
                // Media rows apply only to items that are not folders and whose type
                // LocationType.isCategory accepts. The cast assumes such items are FileInfo.
                if (!fileItem.isDirectory() && isMediaFile()) {
                    FileInfo fileInfo = (FileInfo) fileItem;
                    if (fileItem.getMimeType() != null) {
                        // Images show resolution, videos show resolution and duration, and audio
                        // shows duration; other types add no rows.
                        if (fileItem.getMimeType().equals("Image")) {
                            contentView.findViewById(R.id.dialog_file_properties_ll_resolution)
                                    .setVisibility(View.VISIBLE);
                            ((TextView) contentView
                                    .findViewById(R.id.dialog_file_properties_tv_resolution))
                                    .setText(fileInfo.getImageDimensions());
                        } else if (fileItem.getMimeType().equals("Video")) {
                            contentView.findViewById(R.id.dialog_file_properties_ll_resolution)
                                    .setVisibility(View.VISIBLE);
                            ((TextView) contentView
                                    .findViewById(R.id.dialog_file_properties_tv_resolution))
                                    .setText(fileInfo.getVideoDimensions());
                            contentView.findViewById(R.id.dialog_file_properties_ll_duration)
                                    .setVisibility(View.VISIBLE);
                            ((TextView) contentView
                                    .findViewById(R.id.dialog_file_properties_tv_duration))
                                    .setText(fileInfo.getVideoDuration());
                        } else if (fileItem.getMimeType().equals("Audio")) {
                            contentView.findViewById(R.id.dialog_file_properties_ll_duration)
                                    .setVisibility(View.VISIBLE);
                            ((TextView) contentView
                                    .findViewById(R.id.dialog_file_properties_tv_duration))
                                    .setText(fileInfo.getVideoDuration());
                        }
                    }
                }
                if (fileItem.isDirectory()) {
                    // Count the folder's contents and total size in the background
                    List<FileItem> folders = new ArrayList<>();
                    // The scan gets a one-item list holding this folder and reports through
                    // DeleteCountListener, which rewrites sizeView as the totals grow.
                    folders.add(fileItem);
                    (new DeleteScanTask(loader, folders, new DeleteCountListener(
                            FilePropertiesDialog.this))).executeParallel();
                }
            }
            // Runs whether or not the views were filled, pairing with open() in onPreExecute.
            loader.close();
        }
    }

    /**
     * Maps the item's kind to a string resource id for the type row.
     */
    private int resolveFileTypeLabel() {
        if (fileItem.isDirectory()) {
            return R.string.filetype_folder;
        } else {
            return R.string.filetype_file;
        }
    }

    /**
     * Each granted permission is followed by a space, so read-only access gives the read label
     * plus one trailing space, and no permission gives an empty string.
     */
    private String buildPermissionText() {
        StringBuilder permissions = new StringBuilder();
        if (fileItem.canRead()) {
            permissions.append(appContext.getString(R.string.permission_read) + " ");
        }
        if (fileItem.canWrite()) {
            permissions.append(appContext.getString(R.string.permission_write) + " ");
        }
        return permissions.toString();
    }

    /**
     * Returns a string resource id for the hidden row.
     */
    private int resolveHiddenLabel() {
        if (fileItem.isHidden()) {
            return R.string.hidden_yes;
        } else {
            return R.string.hidden_no;
        }
    }

    /**
     * Shows the path as the loader reported it.
     */
    private String getPathText() {
        return fileItem.getPath();
    }

    /**
     * Decided by LocationType.isCategory on the item's type, not by its mime type.
     */
    private boolean isMediaFile() {
        return LocationType.isCategory(fileItem.getType());
    }
}
