/*
 * Each entry is a file or folder of the host, so lastModified keeps the host file system's
 * precision, while a FAT32 volume stores modification times only in two-second steps.
 */
package com.github.mjdev.libaums.fs;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for libaums' (com.github.mjdev.libaums) file or directory on a USB stick's file
 * system, kept as a file or folder in the folder that stands for the volume.
 */
public class UsbFile {
    File file;
    private UsbFile parent;

    UsbFile(File file, UsbFile parent) {
        this.file = file;
        this.parent = parent;
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public String getName() {
        return parent == null ? "" : file.getName();
    }

    /** Renames the entry within its directory. */
    public void setName(String newName) throws IOException {
        if (parent == null) {
            throw new IOException("the root directory has no name");
        }
        File renamed = new File(file.getParentFile(), checkName(newName));
        if (renamed.exists()) {
            throw new IOException("Item already exists: " + newName);
        }
        if (!file.renameTo(renamed)) {
            throw new IOException("cannot rename " + file.getName() + " to " + newName);
        }
        file = renamed;
    }

    public long lastModified() {
        return file.lastModified();
    }

    public long getLength() {
        return file.isDirectory() ? 0 : file.length();
    }

    /** The entries of this directory, in name order. */
    public UsbFile[] listFiles() throws IOException {
        File[] children = file.listFiles();
        if (children == null) {
            throw new IOException("not a directory: " + file.getName());
        }
        // Sorts by path name, whereas libaums returns entries in the order they are stored in the
        // directory on the volume, which need not be name order.
        Arrays.sort(children);
        UsbFile[] result = new UsbFile[children.length];
        for (int i = 0; i < children.length; i++) {
            result[i] = new UsbFile(children[i], this);
        }
        return result;
    }

    /** Creates an empty file in this directory. */
    public UsbFile createFile(String name) throws IOException {
        File created = newChild(name);
        if (!created.createNewFile()) {
            throw new IOException("cannot create " + name);
        }
        return new UsbFile(created, this);
    }

    public UsbFile createDirectory(String name) throws IOException {
        File created = newChild(name);
        if (!created.mkdir()) {
            throw new IOException("cannot create " + name);
        }
        return new UsbFile(created, this);
    }

    /** Moves the entry, under its name, into the directory destination. */
    public void moveTo(UsbFile destination) throws IOException {
        if (parent == null) {
            throw new IOException("cannot move the root directory");
        }
        File moved = destination.newChild(file.getName());
        if (!file.renameTo(moved)) {
            throw new IOException("cannot move " + file.getName());
        }
        file = moved;
        parent = destination;
    }

    /** Deletes the entry; a directory goes with all it holds. */
    public void delete() throws IOException {
        if (parent == null) {
            throw new IOException("cannot delete the root directory");
        }
        deleteTree(file);
    }

    private File newChild(String name) throws IOException {
        if (!file.isDirectory()) {
            throw new IOException("not a directory: " + file.getName());
        }
        File child = new File(file, checkName(name));
        if (child.exists()) {
            throw new IOException("Item already exists: " + name);
        }
        return child;
    }

    private static String checkName(String name) throws IOException {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            throw new IOException("bad name: " + name);
        }
        return name;
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("cannot delete " + file.getName());
        }
    }
}
