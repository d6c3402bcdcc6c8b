package com.cyvelia.explorerfile.filemanager.stream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Streams handed to the image loader when there is nothing to show.
 */
public class StreamProvider {

    /**
     * An empty stream: the image loader cannot decode it and keeps the default icon.
     */
    public static InputStream getFallbackStream() {
        return new ByteArrayInputStream(new byte[0]);
    }
}
