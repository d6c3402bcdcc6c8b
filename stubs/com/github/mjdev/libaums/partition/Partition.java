package com.github.mjdev.libaums.partition;

import com.github.mjdev.libaums.fs.FileSystem;

/**
 * Stand-in for libaums' (com.github.mjdev.libaums) partition of a USB stick: it holds the
 * partition's file system.
 */
public class Partition {
    private final FileSystem fileSystem;

    public Partition(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }
}
