/*
 * Copies an input stream into an output stream in chunks, with optional cancellation and progress
 * reporting. copyStream and copyStreamWithProgress both end in copyStreamWithBuffer: the first
 * passes an unknown total of -1 with no cancel source and no listener, the second supplies an
 * 8192-byte buffer. The result is the number of bytes written, and neither stream is closed here.
 */
package com.cyvelia.explorerfile.filemanager.category;

import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static long copyStream(InputStream in, OutputStream out)
            throws IOException {
        try {
            // With no cancel source the CancelledException can't be raised, so the -1 return only
            // satisfies the checked exception.
            return copyStreamWithProgress(in, out, -1, null, null);
        } catch (CancelledException ex) {
            return -1;
        }
    }

    public static long copyStreamWithProgress(InputStream in, OutputStream out, long totalSize, Cancelable cancelable, ProgressListener listener)
            throws CancelledException, IOException {
        return copyStreamWithBuffer(in, out, totalSize, new byte[8192], cancelable, listener);
    }

    public static long copyStreamWithBuffer(InputStream in, OutputStream out, long totalSize, byte[] buffer, Cancelable cancelable, ProgressListener listener)
            throws CancelledException, IOException {
        long nWrite = 0;
        int nread;
        // The loop ends when read returns 0 or -1.
        while ((nread = in.read(buffer)) > 0) {
            // Cancellation is checked after each read, so a chunk that has just been read is
            // dropped without being written.
            if (cancelable != null && cancelable.isCancelled()) {
                throw new CancelledException();
            }
            out.write(buffer, 0, nread);
            nWrite += nread;

            if (listener != null) {
                // The listener gets the running byte count and the total passed in, which is -1
                // when called through copyStream.
                listener.onProgress(nWrite, totalSize);
            }
        }
        return nWrite;
    }

}
