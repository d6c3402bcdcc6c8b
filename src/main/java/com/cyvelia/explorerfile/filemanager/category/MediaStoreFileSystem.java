/*
 * Serves a local file system that also provides thumbnails and keeps the MediaStore index in step
 * with file changes. Thumbnails come from MediaStore thumbnail rows or album art when it exists,
 * otherwise from the file, a decoded frame or embedded art, and a placeholder stream is used when
 * nothing loads. File operations use java.io directly unless needsDocumentAccess selects the
 * document route, which maps paths under the SD card root to document URIs built from a tree URI
 * saved in shared preferences. Successful moves, deletes and writes delete stale MediaStore rows
 * and rescan the new paths. loadImageThumbnail must run for a path before getOrientation, because
 * getOrientation reads the flag it stores.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.FileManagerApp;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.apps.ApkIconReader;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.cyvelia.explorerfile.filemanager.m.UriImageDownloader;
import com.cyvelia.explorerfile.filemanager.exception.AccessDeniedException;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.exception.NotFoundException;
import com.cyvelia.explorerfile.filemanager.storage.DocumentsHelper;
import com.cyvelia.explorerfile.filemanager.storage.PremiumFeatures;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;

import android.support.v4.app.Fragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

/**
 * The instance holds per-path thumbnail state and the once-only log flags, so the same object
 * should serve both thumbnail loading and orientation lookups.
 */
public class MediaStoreFileSystem extends AbstractSearcher {
    // image path -> whether a MediaStore thumbnail was used for it
    HashMap<String, Boolean> orientationCache = new HashMap<>();
    /**
     * Each flag starts false and is set the first time its matching error is logged, so every
     * analytics message below is sent at most once per instance, however often the failure recurs.
     */
    boolean stateWarned = false;
    boolean argWarned = false;
    boolean unsupportedWarned = false;
    boolean sqlWarned = false;
    boolean uriWarned = false;
    boolean docUriWarned = false;
    boolean deleteWarned = false;

    @Override
    public String getThumbnailUri(FileItem item) {
        // A null item gives null rather than an exception; any other item's URI comes from
        // FileUtils.buildPrimaryUri.
        return item == null ? null : FileUtils.buildPrimaryUri(item);
    }

    @Override
    public InputStream openThumbnailStream(String path, String mimeType) {
        InputStream is = null;
        // The file that is looked up and loaded is the one named by the mimeType argument, and the
        // same value is passed to every loader below.
        FileInfo item = (FileInfo) this.getFile(mimeType);
        String mime = item.getContentType();

        // A type is chosen when either the content type prefix or the registry category from the
        // file name matches, and audio is tested before video and video before image. A file whose
        // content type is "video/…" but whose name maps to "Audio" therefore goes to the album-art
        // path.
        if (mime.startsWith("audio") || "Audio".equals(FileTypeRegistry.getCategory(item.getSafeName()))) {
            is = this.loadAudioAlbumArt(mimeType);
        } else if (mime.startsWith("video") || "Video".equals(FileTypeRegistry.getCategory(item.getSafeName()))) {
            is = this.loadVideoThumbnail(mimeType);
        } else if (mime.startsWith("image") || "Image".equals(FileTypeRegistry.getCategory(item.getSafeName()))) {
            is = this.loadImageThumbnail(mimeType);
        } else if (mime.equals("application/vnd.android.package-archive")) {
            is = ApkIconReader.readIcon(this.getContext(), mimeType);
        } else {
            is = this.loadImageFile(mimeType);
        }

        // Every loader can return null (missing file, no art, failed lookup), so the placeholder
        // ensures callers always get a readable stream.
        if (is == null) {
            is = UriImageDownloader.createPlaceholderStream();
        }

        return is;
    }

    @Override
    public int getOrientation(String path, String mimeType) {
        // -1 is the result for non-images, for images with no recorded thumbnail, and for EXIF
        // read errors.
        int orientation = -1;
        FileItem item = this.getFile(mimeType);
        String mime = item.getContentType();

        try {
            if (mime.startsWith("image")) {
                // The EXIF tag is read only when loadImageThumbnail recorded true for this path,
                // meaning a separate MediaStore thumbnail was served. A missing entry, or false,
                // leaves -1.
                Boolean valid = this.orientationCache.get(mimeType);
                if (valid != null && valid.booleanValue()) {
                    ExifInterface exif = new ExifInterface(mimeType);
                    // The tag is read from the original image, not from the thumbnail, and an
                    // image without the tag yields the library's undefined value (0) rather than
                    // -1.
                    orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED);
                }
            }

            return orientation;
        } catch (FileNotFoundException fnfex) {
            ;
        } catch (IOException ioex) {
            ;
        }

        return -1;
    }

    /**
     * Returns null if the file can't be opened, which the thumbnail callers pass on as null.
     */
    private InputStream openBufferedFile(String path) {
        InputStream is = null;

        try {
            // A 32 KB buffer is used, and the wrapper reports the file's length as its content
            // length, which the image loader can read as the stream's size.
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(path), 32768);
            is = new ContentLengthInputStream(bis, (int) new File(path).length());
        } catch (FileNotFoundException fex) {
        }

        return is;
    }

    protected InputStream loadAudioAlbumArt(String path) {
        InputStream is = null;
        String albumArt = null;
        String selection = "_data = ?";
        String[] selectionArgs = new String[]{path};
        // The first lookup finds the audio row whose _data equals the path and takes its album_id
        // from column 0.
        String albumID = this.queryFirstColumn(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"album_id", "_data"}, selection, selectionArgs, false);
        if (albumID != null) {
            // The second lookup accepts only album rows that have album art, so a non-null
            // albumArt is the art file path from column 0.
            selection = "_id = ? AND album_art IS NOT NULL";
            selectionArgs = new String[]{albumID};
            albumArt = this.queryFirstColumn(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"album_art", "album"}, selection, selectionArgs, false);
        }

        // An album-art path counts only if it is non-empty and the file still exists; otherwise
        // the picture embedded in the audio file is tried.
        if (albumArt != null && !albumArt.isEmpty() && (new File(albumArt)).exists()) {
            is = this.openBufferedFile(albumArt);
        } else {
            byte[] data = null;
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();

            try {
                mmr.setDataSource(path);
                data = mmr.getEmbeddedPicture();
            } catch (IllegalArgumentException iex) {
                FileManagerApp.logError("Can't retrieve metadata from audio file : " + path);
            } catch (RuntimeException rex) {
                FileManagerApp.logError("Can't retrieve metadata from audio file : " + path);
            } finally {
                // release is always called, even after a failed setDataSource, and its own
                // failures are ignored so that they can't hide the result.
                try {
                    mmr.release();
                } catch (RuntimeException | IOException rex) {
                    ;
                }
            }

            is = data == null ? null : new ByteArrayInputStream(data);
        }

        return is;
    }

    private InputStream loadVideoThumbnail(String path) {
        InputStream is = null;
        // A MediaStore thumbnail file is preferred; a frame is decoded from the video only when
        // there is none.
        String thumbPath = this.findThumbnailPath(path, true);
        if (thumbPath == null) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
            if (bitmap == null) {
                // When no frame can be extracted, a 64x64 opaque black image is used, so a stream is
                // always returned.
                bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.BLACK);
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 doesn't lower the output quality.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            is = new ByteArrayInputStream(bos.toByteArray());
        } else {
            is = this.openBufferedFile(thumbPath);
        }

        return is;
    }

    protected InputStream loadImageThumbnail(String path) {
        String thumbPath = this.findThumbnailPath(path, false);
        if (thumbPath == null) {
            // Records whether a thumbnail replaced the image, which getOrientation depends on.
            this.orientationCache.put(path, false);
        } else {
            this.orientationCache.put(path, true);
            // From here on path names the thumbnail file, so the stream is the thumbnail and the
            // original image is not opened.
            path = thumbPath;
        }

        return this.openBufferedFile(path);
    }

    private InputStream loadImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded; on failure BitmapFactory leaves outWidth and outHeight at
        // -1, which selects the placeholder below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth >= 0 && options.outHeight >= 0 ? this.openBufferedFile(path) : UriImageDownloader.createPlaceholderStream();
    }

    private String findThumbnailPath(String path, boolean video) {
        Uri baseUri;
        Uri thumbUri;
        String baseKey;
        // Images and videos use the same two-step lookup; only the tables and the thumbnail column
        // that refers to the media row differ.
        if (video) {
            baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            thumbUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
            baseKey = "video_id";
        } else {
            baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            thumbUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
            baseKey = "image_id";
        }

        String selection = "_data = ?";
        String[] selectionArgs = new String[]{path};
        // Step one finds the media row for the exact _data path and returns its _id.
        String baseID = this.queryFirstColumn(baseUri, new String[]{"_id", "_data"}, selection, selectionArgs, false);
        String result = null;
        if (baseID != null) {
            selection = baseKey + " = ?";
            selectionArgs = new String[]{baseID};
            // Step two asks for column 1 (_data) of the first thumbnail row, and only if that file
            // exists on disk.
            result = this.queryFirstColumn(thumbUri, new String[]{"_id", "_data"}, selection, selectionArgs, true);
        }

        // An empty path is turned into null, so callers need to test only for null.
        return result != null && !result.isEmpty() ? result : null;
    }

    /**
     * Only the first row is read. Without checkExists the result is column 0; with checkExists it
     * is column 1, returned only when that file exists, so a stale row gives null.
     */
    private String queryFirstColumn(Uri baseUri, String[] cols, String selection, String[] selectionArgs, boolean checkExists) {
        if (baseUri == null) {
            return null;
        } else {
            Cursor cursor = null;
            String result = null;

            try {
                cursor = this.getContext().getContentResolver().query(baseUri, cols, selection, selectionArgs, null);
                // A null cursor or an empty result both give null; the finally block still closes
                // any cursor that was opened.
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }

                result = cursor.getString(0);
                if (checkExists) {
                    result = cursor.getString(1);
                    File file = new File(result);
                    if (file.exists()) {
                        return result;
                    }

                    return null;
                }

                return result;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }
    }

    @Override
    public FileItem getFile(String path) {
        // The third FileInfo argument is null here, whereas listFiles passes the parent's isValid
        // result to each child.
        return new FileInfo(this, new File(path), (Boolean) null);
    }

    @Override
    public List<FileItem> listFiles(FileItem item) throws FileException {
        // The two failures are told apart: NotFoundException for a missing path and a plain
        // FileException for a non-directory.
        if (!item.exists()) {
            AnalyticsTracker.getInstance().logMessage("LLISTCH0:");
            throw new NotFoundException();
        } else if (!item.isDirectory()) {
            AnalyticsTracker.getInstance().logMessage("LLISTCH1:" + item.isDirectory() + ":" + item.exists());
            throw new FileException("file is not directory");
        } else {
            File[] files;
            try {
                files = ((FileInfo) item).getFile().listFiles();
            } catch (OutOfMemoryError oom) {
                AnalyticsTracker.getInstance().logMessage("LLISTCH2: OOM");
                throw new FileException(oom);
            }
            List<FileItem> list = new ArrayList<>();
            if (files != null) {
                // The parent's isValid result is read once and passed to every child, so all
                // entries inherit the parent's routing decision in needsDocumentAccess.
                boolean isValid = ((FileInfo) item).isValid();

                for (File file : files) {
                    FileInfo fsi = new FileInfo(this, file, isValid ? Boolean.TRUE : Boolean.FALSE);
                    list.add(fsi);
                }
            }

            // Because && binds tighter than ||, access is denied when listing returned null, or
            // when the list is empty and the directory is unreadable. An empty readable directory
            // returns an empty list.
            if (files == null || list.size() == 0 && !((FileInfo) item).getFile().canRead()) {
                throw new AccessDeniedException();
            } else {
                return list;
            }
        }
    }

    @Override
    public boolean createFile(String path) {
        boolean result = false;
        File dst = new File(path);
        // An existing path always yields false, on both routes.
        if (!dst.exists()) {
            FileItem dstItem = this.getFile(path);
            if (this.needsDocumentAccess(dstItem)) {
                // On the document route the document is created by resolveDocumentUri itself, so a
                // non-null URI means the file now exists.
                Uri uri = this.resolveDocumentUri(path, false);
                if (uri != null) {
                    result = true;
                }
            } else {
                try {
                    result = dst.createNewFile();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }

        return result;
    }

    @Override
    public boolean makeDirectory(String path) {
        File dst = new File(path);
        // An existing path yields false; otherwise the directory is made either by mkdir or, on
        // the document route, by hasDocumentUri, which creates the directory through
        // resolveDocumentUri.
        return dst.exists() ? false : (!this.needsDocumentAccess(this.getFile(path)) ? dst.mkdir() : this.hasDocumentUri(path));
    }

    @Override
    public boolean move(FileItem src, FileItem dst, Cancelable c, ProgressListener l) {
        // Assert throws if the destination already exists, so callers must pick a free name first.
        Assert.assertFalse(dst.exists());
        boolean result = true;
        if (this.needsDocumentAccess(src)) {
            result = this.moveViaDocuments(src, dst, c, l);
        } else {
            long fileSize = src.getSize();
            File file = ((FileInfo) src).getFile();
            // On success progress is reported once as fully done, since a rename has no
            // intermediate steps; on failure nothing is reported and no index update happens.
            result = file.renameTo(((FileInfo) dst).getFile());
            if (result) {
                if (l != null) {
                    l.onProgress(fileSize, fileSize);
                }

                // The source's MediaStore row is removed before the destination is scanned, so the
                // index doesn't keep both paths.
                this.notifyMediaRemoved(((FileInfo) src).getFile());
                this.notifyMediaAdded(dst);
            }
        }

        return result;
    }

    @Override
    public boolean canRename(FileItem item) {
        // Only java.io items can be renamed in place; document-route items go through
        // moveViaDocuments.
        return !this.needsDocumentAccess(item);
    }

    @Override
    public void copy(FileItem src, FileItem dst, Cancelable c, ProgressListener l) throws CancelledException, FileException {
        // write closes this stream in its finally block, so ownership passes to write and copy
        // never closes it itself.
        InputStream is = this.openInputStream(src);
        this.write(dst, is, src.getContentType(), src.getSize(), c, l);
    }

    @Override
    public boolean delete(FileItem item) {
        String dstPath = item.getPath();
        File dst = new File(dstPath);
        FileItem dstItem = this.getFile(dstPath);
        boolean result = true;
        if (!this.needsDocumentAccess(dstItem)) {
            // File.delete removes only files and empty directories; this class reports no
            // recursive delete support.
            result = dst.delete();
        } else {
            result = this.deleteDocument(this.getContext(), dst);
        }

        // The index is updated only after a successful delete, so a failed delete leaves the
        // MediaStore row in place.
        if (result) {
            this.notifyMediaRemoved(dst);
        }

        return result;
    }

    @Override
    public boolean supportsRecursiveDelete() {
        return false;
    }

    @Override
    public boolean deleteRecursively(FileItem file) {
        // Callers must check supportsRecursiveDelete, which returns false; calling this throws an
        // assertion error.
        Assert.fail("not support delete file recursively");
        return false;
    }

    void notifyMediaRemoved(File file) {
        // The row is deleted first and the path is then rescanned, but the rescan only happens for
        // previewable names (see scanMediaFile).
        this.deleteMediaEntry(this.getContext(), file);
        scanMediaFile(this.getContext(), file);
    }

    int deleteMediaEntry(Context context, File file) {
        int count = 0;
        Uri baseUri = MediaStore.Files.getContentUri("external");
        ContentResolver cr = context.getContentResolver();

        String path;
        try {
            // MediaStore may hold either form of the path, so the canonical one is tried first,
            // with the absolute one as a fallback when canonicalisation fails.
            path = file.getCanonicalPath();
        } catch (IOException ioex) {
            path = file.getAbsolutePath();
        }

        try {
            count = cr.delete(baseUri, "_data=?", new String[]{path});
            // If no row matched, the absolute path is tried when it differs; for example
            // "/x/y/../a.jpg" canonicalises to "/x/a.jpg". The returned count reflects only the
            // first delete.
            if (count == 0) {
                String absPath = file.getAbsolutePath();
                if (!absPath.equals(path)) {
                    cr.delete(baseUri, "_data=?", new String[]{absPath});
                }
            }
        } catch (IllegalStateException ise) {
            if (!this.stateWarned) {
                this.stateWarned = true;
                AnalyticsTracker.getInstance().logMessage("MED0:" + ise.getMessage());
            }
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            if (!this.argWarned) {
                this.argWarned = true;
                AnalyticsTracker.getInstance().logMessage("MED1:" + iae.getMessage());
            }
        } catch (UnsupportedOperationException uoe) {
            uoe.printStackTrace();
            if (!this.unsupportedWarned) {
                this.unsupportedWarned = true;
                AnalyticsTracker.getInstance().logException(uoe, "MED2:" + uoe.getMessage());
            }
        } catch (SQLiteException sqe) {
            sqe.printStackTrace();
            if (!this.sqlWarned) {
                this.sqlWarned = true;
                AnalyticsTracker.getInstance().logException(sqe, "MED3:" + sqe.getMessage());
            }
        }

        return count;
    }

    void notifyMediaAdded(FileItem item) {
        // Only FileInfo items carry a java.io File to scan; null or other types are ignored.
        if (item != null && item instanceof FileInfo) {
            scanMediaFile(this.getContext(), ((FileInfo) item).getFile());
        }

    }

    static void scanMediaFile(Context context, File file) {
        // The scan is started without a callback and runs asynchronously, so the index may update
        // after this returns.
        if (FileTypeRegistry.isPreviewable(file.getName())) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }

    }

    @Override
    public InputStream openInputStream(FileItem item) throws FileException {
        InputStream is = null;

        try {
            is = new FileInputStream(item.getPath());
            return is;
        } catch (FileNotFoundException fnfex) {
            throw new FileException(fnfex);
        }
    }

    public OutputStream openOutputStream(String path, String mimeType) throws FileNotFoundException {
        FileItem dstItem = this.getFile(path);
        // On the java.io route the stream rescans the file when closed. On the document route the
        // result may be null when the document can't be created or mapped.
        return !this.needsDocumentAccess(dstItem) ? new MediaScanOutputStream(this.getContext(), path) : this.openDocumentOutput(path);
    }

    @Override
    public void write(FileItem dst, InputStream is, String mime, long fileSize, Cancelable c, ProgressListener l) throws CancelledException, FileException {
        Assert.assertFalse(dst.exists());
        // Document-route destinations are handed off entirely, and writeViaDocuments closes the
        // input stream as well.
        if (this.needsDocumentAccess(dst)) {
            this.writeViaDocuments(dst, is, fileSize, c, l);
            return;
        }

        BufferedOutputStream bos = null;

        try {
            // Opening the FileOutputStream creates or truncates the file; the 8 KB buffer is
            // flushed by the close in the finally block.
            bos = new BufferedOutputStream(new FileOutputStream(dst.getPath()), 8192);
            StreamUtils.copyStreamWithProgress(is, bos, fileSize, c, l);
            this.notifyMediaAdded(dst);
        } catch (IOException ioex) {
            throw new FileException(ioex);
        } finally {
            try {
                if (bos != null) {
                    // Both streams are closed whether the copy succeeded, was cancelled or failed,
                    // so the caller must not reuse the input stream.
                    bos.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException closeEx) {
                closeEx.printStackTrace();
            }

        }

    }

    @Override
    void search(String mountPoint, String term, boolean showHidden, ItemListListener listener, Cancelable cancelable) {
        FileItem workDir = this.getFile(mountPoint);
        // The search starts at the mount point and walks it with the inherited searchFolder, using
        // the same options and cancel handle.
        searchFolder(workDir, term, showHidden, listener, cancelable);
    }

    @Override
    public void connect(Activity activity, Fragment parent, Callback cb) {
        // No access prompt is needed here, so the start and the success are reported at once.
        cb.onConnectionStarted();
        cb.onResult(true, null);
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isConnected() {
        // There is no session to open or lose, so the connection is always reported as up.
        return true;
    }

    private Uri resolveDocumentUri(String path, boolean isDirectory) {
        // The document is created under the parent's document URI, so the parent must already
        // exist and lie under the saved tree.
        File parent = new File(PathUtils.parentPath(path));
        String fileName = PathUtils.fileName(path);
        Uri uri = null;
        if (parent != null && parent.exists()) {
            Uri parentDocUri = this.getDocumentUri(parent);
            if (parentDocUri != null) {
                // The same lookup serves both kinds; the flag selects createDirectory or
                // createDocument.
                if (isDirectory) {
                    try {
                        uri = DocumentsHelper.createDirectory(this.getContext().getContentResolver(), parentDocUri, fileName);
                    } catch (SecurityException swe) {
                        if (!this.uriWarned) {
                            this.uriWarned = true;
                            String msg = swe.getMessage();
                            AnalyticsTracker.getInstance().logMessage("CDF1:" + msg);
                        }
                    }
                } else {
                    String ext = PathUtils.extension(path);
                    String mimeType = FileUtils.getMimeType(ext);
                    // An extension with no known MIME type falls back to an empty string.
                    if (mimeType == null) {
                        mimeType = "";
                    }

                    try {
                        uri = DocumentsHelper.createDocument(this.getContext().getContentResolver(), parentDocUri, mimeType, fileName);
                    } catch (SecurityException swe) {
                        if (!this.docUriWarned) {
                            this.docUriWarned = true;
                            String msg = swe.getMessage();
                            AnalyticsTracker.getInstance().logMessage("CDF2:" + msg);
                        }
                    }
                }
            }
        }

        return uri;
    }

    Uri getDocumentUri(File file) {
        Uri uri = null;
        Context context = this.getContext();
        // Without a saved tree URI every file maps to null, and callers on the document route then
        // fail.
        String secondaryRootUri = getSecondaryRootUri(context);
        if (!TextUtils.isEmpty(secondaryRootUri)) {
            String secondaryRootPath = LocationType.SDCARD.getRootPath();
            Uri rootUri = Uri.parse(secondaryRootUri);
            String rootDocId = DocumentsHelper.getTreeDocumentId(rootUri);
            // The SD card root maps to the tree's root document ID.
            if (file.getAbsolutePath().equals(secondaryRootPath)) {
                uri = DocumentsHelper.buildDocumentUri(rootUri, rootDocId);
            } else if (PathUtils.isChildPath(secondaryRootPath, file.getAbsolutePath())) {
                // A file below the root gets its relative path, without a leading separator,
                // appended as is to the root document ID. For a root ID R and file
                // <root>/DCIM/a.jpg the ID is R + "DCIM/a.jpg". Paths outside the root stay null.
                String relative = PathUtils.relativeTo(secondaryRootPath, file.getAbsolutePath());
                relative = PathUtils.stripLeadingSeparator(relative);
                uri = DocumentsHelper.buildDocumentUri(rootUri, rootDocId + relative);
            }
        }

        return uri;
    }

    private boolean hasDocumentUri(String path) {
        // This creates the directory as a side effect; it does more than check for an existing
        // URI.
        return this.resolveDocumentUri(path, true) != null;
    }

    private boolean deleteDocument(Context context, File file) {
        Uri uri = this.getDocumentUri(file);
        if (uri == null) {
            return false;
        } else {
            boolean result = false;

            try {
                result = DocumentsHelper.deleteDocument(context.getContentResolver(), uri);
            } catch (SecurityException swe) {
                String msg = swe.getMessage();
                // Long permission messages are cut to 85 characters before logging.
                if (msg != null && msg.length() > 85) {
                    msg = msg.substring(0, 85);
                }

                if (!this.deleteWarned) {
                    this.deleteWarned = true;
                    AnalyticsTracker.getInstance().logMessage("CDF3:" + msg);
                }
            }

            return result;
        }
    }

    private boolean moveViaDocuments(FileItem src, FileItem dst, Cancelable c, ProgressListener l) {
        boolean result = false;
        long fileSize = src.getSize();
        String srcParent = src.getParentPath();
        String dstParent = dst.getParentPath();
        Context context = this.getContext();
        // A same-parent move is a rename through the document provider, which needs no copy.
        if (srcParent.equals(dstParent)) {
            File file = ((FileInfo) src).getFile();
            Uri uri = this.getDocumentUri(file);
            if (uri == null) {
                return result;
            }

            Uri renamedUri = DocumentsHelper.renameDocument(context.getContentResolver(), uri, dst.getName());
            if (renamedUri != null) {
                result = true;
                this.notifyMediaRemoved(((FileInfo) src).getFile());
                this.notifyMediaAdded(dst);
            }
        } else if (src.isDirectory()) {
            // A directory can't be moved to another parent here; this throws an assertion error.
            Assert.fail("Not supported : doesSupportMoveFileToDifferentParent() == false");
        } else {
            try {
                // Other files are copied and then the source is deleted; the result follows the
                // source delete, so a failed delete returns false with both files present.
                this.copy(src, dst, c, l);
                result = this.delete(src);
            } catch (CancelledException ccex) {
                // On cancellation or a copy failure the partial destination is removed and result
                // stays false, so the exception is not passed on.
                this.delete(dst);
            } catch (FileException intex) {
                this.delete(dst);
            }
        }

        // Completion is reported once, after the copy's own progress, only when the move
        // succeeded.
        if (result && l != null) {
            l.onProgress(fileSize, fileSize);
        }

        return result;
    }

    private void writeViaDocuments(FileItem dst, InputStream is, long fileSize, Cancelable c, ProgressListener l) throws CancelledException, FileException {
        BufferedOutputStream bos = null;
        Uri docUri = null;

        try {
            File dstParent = new File(PathUtils.parentPath(dst.getPath()));
            if (dstParent != null && dstParent.exists()) {
                // Resolving the URI creates the empty document, which is then filled through the
                // content resolver.
                docUri = this.resolveDocumentUri(dst.getPath(), false);
                if (docUri == null) {
                    throw new FileException("Local documentFile returns null");
                }

                OutputStream os = this.getContext().getContentResolver().openOutputStream(docUri);
                bos = new BufferedOutputStream(os, 8192);
                StreamUtils.copyStreamWithProgress(is, bos, fileSize, c, l);
                this.notifyMediaAdded(dst);
                return;
            }

            throw new FileException("Dst parent not found");
        } catch (IOException ioex) {
            throw new FileException(ioex);
        } catch (IllegalArgumentException iae) {
            if (docUri != null) {
                AnalyticsTracker.getInstance().logMessage("LOWDF1:" + docUri.toString());
            } else {
                AnalyticsTracker.getInstance().logMessage("LOWDF2:");
            }

            throw new FileException(iae);
        } finally {
            try {
                // As in write, both streams are closed on every outcome, including the early
                // throws above.
                if (bos != null) {
                    bos.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException closeEx) {
                closeEx.printStackTrace();
            }

        }

    }

    private OutputStream openDocumentOutput(String path) throws FileNotFoundException {
        File dst = new File(path);
        if (!dst.exists()) {
            // A missing file is first created as a document, through createFile; if that fails,
            // null is returned rather than an exception.
            boolean result = this.createFile(path);
            if (!result) {
                return null;
            }
        }

        Uri docUri = this.getDocumentUri(dst);
        OutputStream os = null;
        if (docUri != null) {
            os = this.getContext().getContentResolver().openOutputStream(docUri);
        }

        return os;
    }

    public static String getSecondaryRootUri(Context context) {
        // The tree URI is stored under the key secondaryRootUri in a private preferences file;
        // null means none was ever saved.
        SharedPreferences pref = context.getSharedPreferences("pref_secondary", Context.MODE_PRIVATE);
        return pref.getString("secondaryRootUri", null);
    }

    public static void saveSecondaryRootUri(Context context, Uri treeUri) {
        SharedPreferences pref = context.getSharedPreferences("pref_secondary", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("secondaryRootUri", treeUri.toString());
        // commit writes synchronously, so a following getSecondaryRootUri sees the new value.
        editor.commit();
    }

    public static boolean isSecondaryRoot(Context context, Uri uri) {
        android.support.v4.provider.DocumentFile documentFile = android.support.v4.provider.DocumentFile.fromTreeUri(context, uri);
        return isSdcardRoot(documentFile);
    }

    private static boolean isSdcardRoot(android.support.v4.provider.DocumentFile documentFile) {
        String name = PathUtils.fileName(LocationType.SDCARD.getRootPath());
        // The tree counts as the SD card root only if it is a directory with no parent and its
        // name equals the last segment of the SD root path.
        return documentFile != null && documentFile.isDirectory() && documentFile.getParentFile() == null && documentFile.getName().equals(name);
    }

    public static boolean requiresDocumentAccess(Context context) {
        // True when premium features are on and no saved tree URI still resolves to the SD card
        // root, so access must be granted again.
        return PremiumFeatures.isEnabled() && !hasSavedSecondaryRoot(context);
    }

    private static boolean hasSavedSecondaryRoot(Context context) {
        String uriString = getSecondaryRootUri(context);
        // A saved but no longer valid URI counts the same as none, since it must pass
        // isSecondaryRoot.
        return TextUtils.isEmpty(uriString) ? false : isSecondaryRoot(context, Uri.parse(uriString));
    }

    private boolean needsDocumentAccess(FileItem fi) {
        // The item is cast to FileInfo, so every item passed here must be one; null never takes
        // the document route.
        return fi != null && PremiumFeatures.isEnabled() && ((FileInfo) fi).isValid();
    }

    /**
     * Wraps a file output stream so that closing it triggers a media scan of the written file.
     */
    static class MediaScanOutputStream extends DelegatingOutputStream {
        Context context;
        String path;

        MediaScanOutputStream(Context context, String path) throws FileNotFoundException {
            super(new FileOutputStream(path));
            this.context = context;
            this.path = path;
        }

        @Override
        public void close() throws IOException {
            // The data is closed and flushed before the scan starts, so the scanner reads the
            // complete file.
            super.close();
            MediaStoreFileSystem.scanMediaFile(this.context, new File(this.path));
        }
    }
}
