/*
 * Drives the photo pager over a list of file items. An in-memory cursor loader (id 100) turns the
 * list into rows for the pager, and every page bitmap comes from BitmapLoader. Video pages lose
 * zoom and pan and get a play button that opens an external player. Selecting a page queues
 * thumbnails for up to two neighbours on each side. reloadCursor sets a flag so that the next
 * finished cursor load notifies ImageViewerActivity, which closes its delete dialog.
 */
package com.cyvelia.explorerfile.filemanager.viewer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Toast;

import com.android.ex.photo.PhotoViewController;
import com.android.ex.photo.PhotoViewController.ActivityInterface;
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

public class ImagePagerController extends PhotoViewController {

    ThumbnailManager thumbnailCache;
    FileSource dataSource;
    /**
     * The same list object the activity keeps as imageFiles, so removals made in DeleteCallback
     * show up when the cursor is rebuilt.
     */
    List<FileItem> files;
    /**
     * Set only by reloadCursor, so the first load never calls back into the activity.
     */
    private boolean loading;

    public ImagePagerController(ActivityInterface callback, List<FileItem> files, FileSource dataSource) {
        super(callback);
        this.files = files;
        this.dataSource = dataSource;
        thumbnailCache = new ThumbnailManager(callback.getContext(), this.dataSource);
    }

    @Override
    public void onResume() {
        super.onResume();
        setFullScreen(false, false);
    }

    /**
     * Id 2 reads the cached thumbnail file for the URI, ids 1 and 3 decode the URI directly, and
     * any other id falls back to the library's loader.
     */
    @Override
    public Loader<com.android.ex.photo.loaders.PhotoBitmapLoaderInterface.BitmapResult> onCreateBitmapLoader(int id, Bundle args, String uri) {
        Loader<com.android.ex.photo.loaders.PhotoBitmapLoaderInterface.BitmapResult> loader;
        switch (id) {
            case 1:
                loader = new BitmapLoader(getActivity().getContext(), uri, false);
                break;
            case 2:
                loader = new BitmapLoader(getActivity().getContext(), uri, true);
                break;
            case 3:
                loader = new BitmapLoader(getActivity().getContext(), uri, false);
                break;
            default:
                loader = super.onCreateBitmapLoader(id, args, uri);
                break;
        }
        return loader;
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 100 is served from the file list; reloadCursor restarts this same id.
        return id == 100 ? new FileCursorLoader(getActivity().getContext(), files) : super.onCreateLoader(id, args);
    }
    @Override
    public void onFragmentVisible(com.android.ex.photo.fragments.PhotoViewFragment fragment) {
        super.onFragmentVisible(fragment);
        setupPlayButton(fragment);
    }
    @Override
    public void onFragmentPhotoLoadComplete(com.android.ex.photo.fragments.PhotoViewFragment fragment, boolean primary) {
        super.onFragmentPhotoLoadComplete(fragment, primary);
        if (primary) {
            setupPlayButton(fragment);
        } else {
            View button = fragment.getView().findViewById(R.id.control_play);
            button.setVisibility(View.GONE);
        }
    }
    private void setupPlayButton(com.android.ex.photo.fragments.PhotoViewFragment fragment) {
        View button = fragment.getView().findViewById(R.id.control_play);
        Uri uri = Uri.parse(fragment.getPhotoUri());
        if (isVideo(uri)) {
            // Image transforms are turned off so the video frame cannot be zoomed or panned behind
            // the play button.
            fragment.enableImageTransforms(false);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new PlayClickListener(this, uri));
        } else {
            button.setVisibility(View.GONE);
        }
    }
    void playVideo(Uri uri) {
        // The MIME type is looked up from the extension, so a file with a missing or unknown
        // extension gets whatever FileUtils returns for it.
        String mimeType = FileUtils.getMimeType(PathUtils.extension(uri.getPath()));
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        try {
            getActivity().getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity().getContext(), R.string.no_application, Toast.LENGTH_LONG).show();
        } catch (SecurityException e) {
            String message = e.getMessage();
            AnalyticsTracker.getInstance().logMessage("PV:" + message);
            Toast.makeText(getActivity().getContext(), R.string.error, Toast.LENGTH_LONG).show();
        }
    }
    private boolean isVideo(Uri uri) {
        return "Video".equals(FileTypeRegistry.getCategory(PathUtils.extension(uri.getPath())));
    }
    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Nearer pages are queued first. At position 0, for example, -1 and -2 are skipped by
        // isValidIndex and only 1 and 2 are preloaded.
        preloadItem(position - 1);
        preloadItem(position + 1);
        preloadItem(position - 2);
        preloadItem(position + 2);
    }

    private void preloadItem(int position) {
        if (isValidIndex(position)) {
            FileItem item = files.get(position);
            String uri = FileUtils.buildPrimaryUri(item);
            File file = ThumbnailManager.getCachedFile(getActivity().getContext(), uri);
            // A thumbnail is requested only when none is cached yet, so returning to a page does
            // not rebuild its thumbnails.
            if (file == null) {
                thumbnailCache.loadThumbnail(item);
            }
        }
    }

    private boolean isValidIndex(int position) {
        return position < files.size() && position >= 0;
    }

    /**
     * Moves the adapter's shared cursor to the pager's current item and reads that row's photo
     * URI, or returns null when the cursor is missing or closed.
     */
    public Uri getCurrentUri() {
        int currentItemPosition = mViewPager.getCurrentItem();
        Cursor currentCursor = mAdapter.getCursor();
        Uri currentUri = null;
        if (currentCursor != null && !currentCursor.isClosed()) {
            currentCursor.moveToPosition(currentItemPosition);
            currentUri = Uri.parse(mAdapter.getPhotoUri(currentCursor));
        }
        return currentUri;
    }

    public void reloadCursor() {
        loading = true;
        getActivity().getSupportLoaderManager().restartLoader(100, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        try{
            super.onLoadFinished(loader, data);
        }catch (java.lang.NoSuchMethodError e){
            AnalyticsTracker.getInstance().logMessage("IVOLF:" + e.getMessage());
        }
        if (loading) {
            loading = false;
            // The cast holds because ImageViewerActivity.createController() is what builds this controller.
            if (getActivity() != null) {
                ((ImageViewerActivity) getActivity()).onDataLoaded();
                updateActionBar();
            }

        }
    }
    @Override
    public void updateActionBar() {
        // The position is 1-based here; the subtitle reads "position of count" for several items
        // and shows the first file's name for a single item.
        final int position = mViewPager.getCurrentItem() + 1;
        final boolean cursorValid = mAlbumCount >= 0;

        if (mIsEmpty || !cursorValid || position <= 0) {
            mActionBarSubtitle = null;
        } else {
            if(mAlbumCount > 1){
                mActionBarSubtitle = getActivity().getResources().getString(R.string.photo_view_count, position,
                        mAlbumCount);
            }else{
            	FileItem file = files.get(0);
            	if(file != null){
            		mActionBarSubtitle = file.getName();
            	}else{
            		mActionBarSubtitle = "";
            	}
            }
        }
        setActionBarTitles(getActivity().getActionBarInterface());
    }
    /**
     * Builds the pager's cursor in memory with one row per file, so no content provider is
     * queried.
     */
    public static class FileCursorLoader extends CursorLoader {

        List<FileItem> files;

        public FileCursorLoader(Context context, List<FileItem> files) {
            super(context);
            this.files = files;
        }

        @Override
        public Cursor loadInBackground() {
            MatrixCursor matrixCursor = new MatrixCursor(com.android.ex.photo.provider.PhotoContract.PhotoQuery.PROJECTION);
            for (FileItem file : files) {
                addRow(matrixCursor, file);
            }
            return matrixCursor;
        }

        /**
         * Each item must be a FileInfo or the cast throws. The values go in the column order of
         * PhotoQuery.PROJECTION: the file URI, the name, the file URI again, the primary URI and
         * the size.
         */
        void addRow(MatrixCursor matrixCursor, FileItem file) {
            FileInfo fileInfo = (FileInfo) file;
            matrixCursor.newRow()
                    .add(Uri.fromFile(fileInfo.getFile())).add(fileInfo.getName())
                    .add(Uri.fromFile(fileInfo.getFile())).add(FileUtils.buildPrimaryUri(file))
                    .add( fileInfo.getSize());
        }
    }
}
