package com.github.mjdev.libaums.fs;

import java.io.File;

/**
 * Stand-in for libaums' (com.github.mjdev.libaums) file system of a partition: here a folder on
 * this machine, whose disk gives the capacity and free space.
 */
public class FileSystem {
    private final File root;

    public FileSystem(File root) {
        this.root = root;
    }

    public UsbFile getRootDirectory() {
        return new UsbFile(root, null);
    }

    public long getCapacity() {
        return root.getTotalSpace();
    }

    public long getFreeSpace() {
        return root.getUsableSpace();
    }
}
