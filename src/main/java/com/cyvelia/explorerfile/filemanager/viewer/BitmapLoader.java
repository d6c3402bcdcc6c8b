package com.cyvelia.explorerfile.filemanager.viewer;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.android.ex.photo.c.a_2;
import com.android.ex.photo.c.b_2;
import com.android.ex.photo.g;
import com.cyvelia.explorerfile.filemanager.FileManagerApp;
import com.cyvelia.explorerfile.filemanager.category.FileTypeRegistry;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.m.ThumbnailManager;

import java.io.File;

/**
 * Loads the bitmap for one pager item. With useFileCache the source is the thumbnail cache;
 * otherwise the path is parsed as a URI. For videos it returns a frame.
 */
public class BitmapLoader extends a_2 {
	private String path;
    private boolean useFileCache;

    public BitmapLoader(Context context, String path, boolean useFileCache) {
        super(context, path);
       this.path = path;
        this.useFileCache = useFileCache;
    }

    @Override
    public b_2.a_2 h() {
        b_2.a_2 bitmapResult = new b_2.a_2();
        // A missing context or path returns the empty result.
        if (m() == null || path == null) {
            return bitmapResult;
        }
        try {
        	Uri uri;
        	if(useFileCache){
        		File file = ThumbnailManager.getCachedFile(m(), path);
        		if(file == null){
        			// No cached file yet: hand back a transparent 1x1 placeholder
        			bitmapResult.b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        			bitmapResult.b.eraseColor(Color.TRANSPARENT);
        			bitmapResult.c = 0;
        			return bitmapResult;
        		}
        		uri = Uri.fromFile(file);
        	}else{
        		uri = Uri.parse(path);
        	}
            // The category comes from the file extension only, and anything that is not "Video" is
            // decoded as an image.
            String category = FileTypeRegistry.getCategory(PathUtils.extension(uri.getPath()));
            if("Image".equals(category)){
            	bitmapResult = loadImage(uri);
            }else if("Video".equals(category)){
            	bitmapResult = loadVideoFrame(uri);
            }else{
            	bitmapResult = loadImage(uri);
            }
        } catch (UnsupportedOperationException e) {
            bitmapResult.c = 1;
        }
        return bitmapResult;
    }
    
    b_2.a_2 loadVideoFrame(Uri uri){
    	b_2.a_2 bitmapResult = new b_2.a_2();
    	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
        	retriever.setDataSource(uri.getPath());
        	// A negative time lets MediaMetadataRetriever return any representative frame.
        	bitmapResult.b = retriever.getFrameAtTime(-1);
        	bitmapResult.c = 0;
        	 // A null frame makes setDensity throw a NullPointerException, which is caught below
        	 // and gives c = 1.
        	 bitmapResult.b.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        } catch (IllegalArgumentException ex) {
        	bitmapResult.c = 1;
        } catch (RuntimeException ex) {
        	bitmapResult.c = 1;
        } finally {
            try {
            	// release runs on every path, and its own exception is swallowed so it cannot
            	// replace the result.
            	retriever.release();
            } catch (RuntimeException ex) {
            }
        }
        return bitmapResult;
    }
    
    b_2.a_2 loadImage(Uri uri){
    	ContentResolver contentResolver = m().getContentResolver();
        b_2.a_2 bitmapResult = com.android.ex.photo.e.b_2.a(contentResolver, uri, g.e_3);
        if (bitmapResult.b == null) {
        	FileManagerApp.logError("Error loading bitmap : It could be OutOfMemoryError");
        	// Retry at a smaller size
        	bitmapResult = com.android.ex.photo.e.b_2.a(contentResolver, uri, g.e_3 * 8 / 10);
        	if (bitmapResult.b != null) {
        		FileManagerApp.logError("Bitmap reloaded : "
        				+ bitmapResult.b.getWidth() + "/"
        				+ bitmapResult.b.getHeight());
                bitmapResult.b.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        	}
        }else{
        	 // Both success paths tag the bitmap with DENSITY_DEFAULT (160).
        	 bitmapResult.b.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        }
        return bitmapResult;
    }
}
