package com.github.mjdev.libaums.fs;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;

/**
 * Stand-in for libaums' (com.github.mjdev.libaums) stream reading a UsbFile.
 */
public class UsbFileInputStream extends FilterInputStream {
    public UsbFileInputStream(UsbFile file) throws FileNotFoundException {
        super(new FileInputStream(checkFile(file).file));
    }

    static UsbFile checkFile(UsbFile file) {
        if (file.isDirectory()) {
            throw new UnsupportedOperationException("cannot open a directory as a stream");
        }
        return file;
    }
}
