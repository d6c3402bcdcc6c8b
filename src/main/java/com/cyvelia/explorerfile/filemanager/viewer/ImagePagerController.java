package com.cyvelia.explorerfile.filemanager.viewer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.b.h;
import android.support.v4.b.l;
import android.view.View;
import android.widget.Toast;

import com.android.ex.photo.g;
import com.android.ex.photo.g.a_2;
import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.FileInfo;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.category.FileTypeRegistry;
import com.cyvelia.explorerfile.filemanager.category.FileUtils;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.m.ThumbnailManager;

import java.io.File;
import java.util.List;

/**
 * Controller for ImageViewerActivity. It supplies bitmap loaders, a cursor built from the file
 * list, a play button for videos and the title text.
 */
public class ImagePagerController extends g {

    ThumbnailManager thumbnailCache;
    FileSource dataSource;
    List<FileItem> files;
    private boolean loading;

    public ImagePagerController(a_2 callback, List<FileItem> files, FileSource dataSource) {
        super(callback);
        this.files = files;
        this.dataSource = dataSource;
        thumbnailCache = new ThumbnailManager(callback.q(), this.dataSource);
    }

    @Override
    public void a() {
        super.a();
        a(false, false);
    }

    @Override
    public l<com.android.ex.photo.c.b_2.a_2> a(int id, Bundle args, String uri) {
        l<com.android.ex.photo.c.b_2.a_2> loader;
        // Ids 1 and 3 load from the path directly and id 2 from the thumbnail cache. Any other id
        // goes to the superclass.
        switch (id) {
            case 1:
                loader = new BitmapLoader(g().q(), uri, false);
                break;
            case 2:
                loader = new BitmapLoader(g().q(), uri, true);
                break;
            case 3:
                loader = new BitmapLoader(g().q(), uri, false);
                break;
            default:
                loader = super.a(id, args, uri);
                break;
        }
        return loader;
    }
    @Override
    public l<Cursor> a(int id, Bundle args) {
        // Id 100 is the file-list cursor, the same id reloadCursor restarts.
        return id == 100 ? new FileCursorLoader(g().q(), files) : super.a(id, args);
    }
    @Override
    public void a(com.android.ex.photo.b.a_2 fragment) {
        super.a(fragment);
        setupPlayButton(fragment);
    }
    @Override
    public void a(com.android.ex.photo.b.a_2 fragment, boolean primary) {
        super.a(fragment, primary);
        if (primary) {
            setupPlayButton(fragment);
        } else {
            View button = fragment.x().findViewById(R.id.control_play);
            button.setVisibility(View.GONE);
        }
    }
    private void setupPlayButton(com.android.ex.photo.b.a_2 fragment) {
        View button = fragment.x().findViewById(R.id.control_play);
        Uri uri = Uri.parse(fragment.d());
        if (isVideo(uri)) {
            fragment.b(false);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new PlayClickListener(this, uri));
        } else {
            button.setVisibility(View.GONE);
        }
    }
    /**
     * Uses ACTION_VIEW with the MIME type taken from the extension. No handler shows
     * no_application; a SecurityException is logged and shows a generic error.
     */
    void playVideo(Uri uri) {
        String mimeType = FileUtils.getMimeType(PathUtils.extension(uri.getPath()));
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        try {
            g().q().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(g().q(), R.string.no_application, Toast.LENGTH_LONG).show();
        } catch (SecurityException e) {
            String message = e.getMessage();
            AnalyticsTracker.getInstance().logMessage("PV:" + message);
            Toast.makeText(g().q(), R.string.error, Toast.LENGTH_LONG).show();
        }
    }
    private boolean isVideo(Uri uri) {
        return "Video".equals(FileTypeRegistry.getCategory(PathUtils.extension(uri.getPath())));
    }
    @Override
    public void b(int position) {
        super.b(position);
        // Prefetches thumbnails two pages either side: at page 5 that is 4, 6, 3 and 7. Indices
        // out of range are skipped.
        preloadItem(position - 1);
        preloadItem(position + 1);
        preloadItem(position - 2);
        preloadItem(position + 2);
    }

    private void preloadItem(int position) {
        if (isValidIndex(position)) {
            FileItem item = files.get(position);
            String uri = FileUtils.buildPrimaryUri(item);
            File file = ThumbnailManager.getCachedFile(g().q(), uri);
            // Only items with no cached file start a thumbnail load.
            if (file == null) {
                thumbnailCache.loadThumbnail(item);
            }
        }
    }

    private boolean isValidIndex(int position) {
        return position < files.size() && position >= 0;
    }

    public Uri getCurrentUri() {
        // Reads the URI from the cursor row at the pager's current index. It is null when the
        // cursor is missing or closed.
        int currentItemPosition = j.getCurrentItem();
        Cursor currentCursor = l.d();
        Uri currentUri = null;
        if (currentCursor != null && !currentCursor.isClosed()) {
            currentCursor.moveToPosition(currentItemPosition);
            currentUri = Uri.parse(l.b(currentCursor));
        }
        return currentUri;
    }

    public void reloadCursor() {
        // The flag makes the next cursor delivery close the dialog and refresh the title.
        loading = true;
        g().h().b(100, null, this);
    }

    @Override
    public void a(l<Cursor> loader, Cursor data) {
        try{
            super.a(loader, data);
        }catch (java.lang.NoSuchMethodError e){
            AnalyticsTracker.getInstance().logMessage("IVOLF:" + e.getMessage());
        }
        if (loading) {
            loading = false;
            // The cast holds because ImageViewerActivity.m() is what builds this controller.
            if (g() != null) {
                ((ImageViewerActivity) g()).onDataLoaded();
                d();
            }

        }
    }
    @Override
    public void d() {
        // One-based for display: pager index 2 passes 3 to photo_view_count.
        final int position = j.getCurrentItem() + 1;
        final boolean cursorValid = f_3 >= 0;

        if (g_3 || !cursorValid || position <= 0) {
            p_2 = null;
        } else {
            if(f_3 > 1){
                p_2 = g().getResources().getString(R.string.photo_view_count, position,
                        f_3);
            }else{
            	// With a single item the title is the first file's name, or empty when that entry
            	// is null.
            	FileItem file = files.get(0);
            	if(file != null){
            		p_2 = file.getName();
            	}else{
            		p_2 = "";
            	}
            }
        }
        a(g().r());
    }
    /**
     * One row per FileItem in list order, so a row index equals both the list index and the page
     * index.
     */
    public static class FileCursorLoader extends h {

        List<FileItem> files;

        public FileCursorLoader(Context context, List<FileItem> files) {
            super(context);
            this.files = files;
        }

        @Override
        public Cursor h() {
            MatrixCursor matrixCursor = new MatrixCursor(com.android.ex.photo.d.a_2.a_3.a);
            for (FileItem file : files) {
                addRow(matrixCursor, file);
            }
            return matrixCursor;
        }

        void addRow(MatrixCursor matrixCursor, FileItem file) {
            // Every item must be a FileInfo, or the cast throws. Values are positional and fill
            // the projection's columns in order.
            FileInfo fileInfo = (FileInfo) file;
            matrixCursor.newRow()
                    .add(Uri.fromFile(fileInfo.getFile2())).add(fileInfo.getName())
                    .add(Uri.fromFile(fileInfo.getFile2())).add(FileUtils.buildPrimaryUri(file))
                    .add( fileInfo.getSize());
        }
    }
}
