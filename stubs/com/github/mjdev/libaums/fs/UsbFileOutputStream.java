package com.github.mjdev.libaums.fs;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Stand-in for libaums' (com.github.mjdev.libaums) stream writing a UsbFile from its start.
 */
public class UsbFileOutputStream extends FilterOutputStream {
    public UsbFileOutputStream(UsbFile file) throws FileNotFoundException {
        super(new FileOutputStream(UsbFileInputStream.checkFile(file).file));
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
    }
}
