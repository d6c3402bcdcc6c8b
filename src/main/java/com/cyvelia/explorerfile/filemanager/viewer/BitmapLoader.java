/*
 * Loads the bitmap for one pager page in the background, either straight from the given path or
 * from a thumbnail file that ThumbnailManager has cached for that path. The file extension picks
 * how to decode: videos yield one frame through MediaMetadataRetriever, and everything else is
 * decoded as an image bounded by the library's maximum photo size, with one retry at 80% of that
 * size. The loader's own paths mark a failure with status 1.
 */
package com.cyvelia.explorerfile.filemanager.viewer;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.android.ex.photo.PhotoViewController;
import com.android.ex.photo.loaders.PhotoBitmapLoader;
import com.android.ex.photo.loaders.PhotoBitmapLoaderInterface;
import com.cyvelia.explorerfile.filemanager.FileManagerApp;
import com.cyvelia.explorerfile.filemanager.category.FileTypeRegistry;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.m.ThumbnailManager;

import java.io.File;

public class BitmapLoader extends PhotoBitmapLoader {
	/**
	 * Either a URI string to parse or, when useFileCache is set, the key passed to
	 * ThumbnailManager.getCachedFile.
	 */
	private String path;
    private boolean useFileCache;

    public BitmapLoader(Context context, String path, boolean useFileCache) {
        super(context, path);
       this.path = path;
        this.useFileCache = useFileCache;
    }

    /**
     * With no context or no path it returns an empty result with no bitmap and the status left at
     * its default.
     */
    @Override
    public PhotoBitmapLoaderInterface.BitmapResult loadInBackground() {
        PhotoBitmapLoaderInterface.BitmapResult bitmapResult = new PhotoBitmapLoaderInterface.BitmapResult();
        if (getContext() == null || path == null) {
            return bitmapResult;
        }
        try {
        	Uri uri;
        	// In cache mode the decode reads the cached file, so the category below comes from the
        	// cached file's extension, not the original's.
        	if(useFileCache){
        		File file = ThumbnailManager.getCachedFile(getContext(), path);
        		if(file == null){
        			// No cached file yet: hand back a transparent 1x1 placeholder
        			bitmapResult.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        			bitmapResult.bitmap.eraseColor(Color.TRANSPARENT);
        			bitmapResult.status = 0;
        			return bitmapResult;
        		}
        		uri = Uri.fromFile(file);
        	}else{
        		// uri.getPath() is used below both for the extension and, for videos, as the data
        		// source path.
        		uri = Uri.parse(path);
        	}
            String category = FileTypeRegistry.getCategory(PathUtils.extension(uri.getPath()));
            if("Image".equals(category)){
            	bitmapResult = loadImage(uri);
            }else if("Video".equals(category)){
            	bitmapResult = loadVideoFrame(uri);
            }else{
            	bitmapResult = loadImage(uri);
            }
        } catch (UnsupportedOperationException e) {
            bitmapResult.status = 1;
        }
        return bitmapResult;
    }
    
    /**
     * A negative time lets the retriever return whatever frame it considers representative rather
     * than one at a fixed time.
     */
    PhotoBitmapLoaderInterface.BitmapResult loadVideoFrame(Uri uri){
    	PhotoBitmapLoaderInterface.BitmapResult bitmapResult = new PhotoBitmapLoaderInterface.BitmapResult();
    	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
        	retriever.setDataSource(uri.getPath());
        	bitmapResult.bitmap = retriever.getFrameAtTime(-1);
        	bitmapResult.status = 0;
        	 // A null frame makes setDensity throw a NullPointerException, which is caught below
        	 // and gives status = 1.
        	 bitmapResult.bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        } catch (IllegalArgumentException ex) {
        	bitmapResult.status = 1;
        } catch (RuntimeException ex) {
        	bitmapResult.status = 1;
        } finally {
            // The release runs even after a failed decode so the retriever's native resources are
            // freed, and any error it throws is swallowed so it cannot replace the result already
            // built.
            try {
            	retriever.release();
            } catch (Exception ex) {
            }
        }
        return bitmapResult;
    }
    
    PhotoBitmapLoaderInterface.BitmapResult loadImage(Uri uri){
    	ContentResolver contentResolver = getContext().getContentResolver();
        PhotoBitmapLoaderInterface.BitmapResult bitmapResult = com.android.ex.photo.util.ImageUtils.createLocalBitmap(contentResolver, uri, PhotoViewController.sMaxPhotoSize);
        if (bitmapResult.bitmap == null) {
        	FileManagerApp.logError("Error loading bitmap : It could be OutOfMemoryError");
        	// Retry at a smaller size
        	bitmapResult = com.android.ex.photo.util.ImageUtils.createLocalBitmap(contentResolver, uri, PhotoViewController.sMaxPhotoSize * 8 / 10);
        	if (bitmapResult.bitmap != null) {
        		FileManagerApp.logError("Bitmap reloaded : "
        				+ bitmapResult.bitmap.getWidth() + "/"
        				+ bitmapResult.bitmap.getHeight());
                // Density is set only on a bitmap that exists; if the retry also fails, the null
                // bitmap is returned as is.
                bitmapResult.bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        	}
        }else{
        	 bitmapResult.bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        }
        return bitmapResult;
    }
}
