/*
 * Wraps a java.io.File as a FileItem for a MediaStoreFileSystem, reading most attributes from disk
 * on first request and caching them in nullable fields so that later calls reuse the first answer.
 * Validity is decided once, in the constructor, either from the caller or from PathUtils checks on
 * the absolute path. The media helpers read image bounds through BitmapFactory and video size and
 * duration through MediaMetadataRetriever. They return an empty string when metadata is absent or
 * reading fails.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;

import junit.framework.Assert;

public class FileInfo extends FileItem
{
    /**
     * These formatters are static and shared by every instance. Each renders a millisecond count
     * as a UTC time of day, so the hour field counts elapsed hours.
     */
    static SimpleDateFormat longDurationFormat = new SimpleDateFormat("kk:mm:ss", Locale.US);
    static SimpleDateFormat shortDurationFormat = new SimpleDateFormat("mm:ss", Locale.US);

    static
    {
        // durations are formatted as dates from the epoch, so no zone offset may be added
        longDurationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        shortDurationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    protected File file;

    private String mimeType;
    /**
     * A null value marks an attribute as unread. Each getter fills it on its first call and never
     * refreshes it, so the object keeps describing the file as it was when first asked.
     */
    private Boolean directory;
    private Boolean exists;
    private Long size;
    private Long lastModified;
    private Boolean symlink;
    private boolean valid;

    /**
     * A non-null isValid is taken as given and skips the path checks. With null, the path must
     * pass PathUtils.isValidPath and then PathUtils.isOnSdcard to count as valid. A failure of the
     * first check is also logged to AnalyticsTracker.
     */
    public FileInfo(MediaStoreFileSystem mfs, File file, Boolean isValid)
    {
        super(mfs);

        // A null file fails here with a junit AssertionFailedError before any field is set.
        Assert.assertNotNull(file);
        this.file = file;
        this.valid = false;
        if (isValid != null)
        {
            this.valid = isValid;
        } else if (!PathUtils.isValidPath(file.getAbsolutePath()))
        {
            AnalyticsTracker.getInstance().logMessage("GLFLFI:" + AnalyticsTracker.getCallerName());
            valid = false;
        } else
        {
            valid = PathUtils.isOnSdcard(file.getAbsolutePath());
        }
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean isSymlink()
    {
        if (symlink == null)
        {
            updateSymlink(file);
        }
        return symlink.booleanValue();
    }

    /**
     * Only the parent is canonicalized, so links among the ancestors are resolved away. The two
     * forms then differ only when the last name is itself a link: /sdcard/pics linked to
     * /data/pics gives canon /sdcard/pics but a canonical form of /data/pics, so the result is
     * true. A root path has no parent and is used as it is.
     */
    private void updateSymlink(File f)
    {
        File canon;
        // Set before the try so that an IOException leaves false rather than null, which would
        // make isSymlink throw when it unboxes.
        symlink = false;

        try
        {

            if (f.getParent() == null)
            {
                canon = f;
            } else
            {
                File canonDir = f.getParentFile().getCanonicalFile();
                canon = new File(canonDir, f.getName());
            }

            symlink = !canon.getCanonicalFile().equals(canon.getAbsoluteFile());

        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void resolveMimeType()
    {
        // A null name and an unknown extension both fall back to application/octet-stream, so
        // getContentType never returns null.
        String extension = getSafeName();
        if (extension != null)
        {
            mimeType = FileUtils.getMimeType(extension);
            if (mimeType == null)
            {
                mimeType = "application/octet-stream";
            }
        } else
        {
            mimeType = "application/octet-stream";
        }
    }

    @Override
    public boolean isDirectory()
    {
        if (directory == null)
        {
            directory = file.isDirectory();
        }
        return directory;
    }

    @Override
    public String getFileId()
    {
        return file.getAbsolutePath();
    }

    @Override
    public File getFile()
    {
        return file;
    }

    @Override
    public String getRawName()
    {
        return file.getName();
    }

    @Override
    public String getRawPath()
    {
        return file.getAbsolutePath();
    }

    @Override
    public String getRawParentPath()
    {
        return file.getParent();
    }

    @Override
    public Long getLastModified()
    {
        if (lastModified == null)
        {
            lastModified = file.lastModified();
        }

        return lastModified;
    }

    @Override
    public long getSize()
    {
        if (size == null)
        {
            size = file.length();
        }

        return size;
    }

    @Override
    public int getItemCount()
    {
        // The count is not cached. File.list returns null for a non-directory or an unreadable
        // directory, which is reported as -1, while an empty directory gives 0.
        String[] list = file.list();
        return list != null ? list.length : -1;
    }

    @Override
    public boolean canRead()
    {
        return file.canRead();
    }

    @Override
    public boolean canWrite()
    {
        return file.canWrite();
    }

    @Override
    public boolean isHidden()
    {
        return file.isHidden();
    }

    @Override
    public String getContentType()
    {
        if (mimeType == null)
        {
            resolveMimeType();
        }

        return mimeType;
    }

    @Override
    public boolean exists()
    {
        if (exists == null)
        {
            exists = file.exists();
        }

        return exists;
    }

    @Override
    public int compareTo(FileItem o)
    {
        return compareByPath(o);
    }



    /**
     * File.compareTo orders the path names lexicographically. An argument that is not a FileInfo
     * makes the cast fail, and the method returns -1.
     */
    public int compareByPath(FileItem fileInfo)
    {
        int result = -1;
        try
        {
            result = file.compareTo(((FileInfo) fileInfo).file);
        } catch (ClassCastException cce)
        {
            // items that are not plain files keep -1
        }
        return result;
    }

    public String getImageDimensions()
    {
        final BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is decoded, so no pixel memory is allocated. When decoding fails the
        // bounds stay at -1, and an empty string is returned.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.getPath(), o);

        if (o.outWidth >= 0 && o.outHeight >= 0)
        {
            return o.outWidth + "x" + o.outHeight;
        } else
        {
            return "";
        }
    }

    public String getVideoDimensions()
    {
        String res = "";
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(this.getPath());
            // An audio-only file gives null here and returns the empty result. A missing or
            // non-numeric width or height throws NumberFormatException, which is caught below as a
            // RuntimeException.
            final String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (null == hasVideo)
            {
                retriever.release();
                return res;
            }
            final int widthI = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            final int heightI = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            res = widthI + "x" + heightI;
            retriever.release();
        } catch (final RuntimeException | IOException ex)
        {
            ex.printStackTrace();
            releaseQuietly(retriever);
        }

        return res;
    }

    public String getVideoDuration()
    {
        String res = "";
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(this.getPath());
            final String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A file with no duration, audio or video, gives an empty string.
            if (null == durationText)
            {
                retriever.release();
                return res;
            }
            final long duration = Long.parseLong(durationText);

            Date dates = new Date(duration);

            SimpleDateFormat format;
            // Durations longer than 3,600,000 ms use the hour format. For example, 90,000 ms gives
            // 01:30 and 3,725,000 ms gives 01:02:05.
            if (duration > 60 * 60 * 1000)
            {
                format = longDurationFormat;
            } else
            {
                format = shortDurationFormat;
            }

            String durationS = format.format(dates);
            res = durationS;
            retriever.release();
        } catch (final RuntimeException | IOException ex)
        {
            ex.printStackTrace();
            releaseQuietly(retriever);
        }

        return res;
    }

    /**
     * Used on the error path, where the retriever may already be released or may never have been
     * opened. Any failure from release is swallowed, so the caller still returns its result.
     */
    private static void releaseQuietly(MediaMetadataRetriever retriever)
    {
        try
        {
            retriever.release();
        } catch (final RuntimeException | IOException ex)
        {
            // already released, or nothing to release
        }
    }
}
