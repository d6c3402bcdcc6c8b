package com.onedrive.sdk.extensions;

import android.net.Uri;

import com.onedrive.sdk.core.ClientException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Part of the OneDrive stand-in only (the SDK has no such class): the drive of the signed-in
 * account, kept in a folder on this machine named by the system property "onedrive.stub.root"
 * (default: "onedrive-stub" under java.io.tmpdir). An item's id is its path below the root ("/"
 * for the root, "/a/b.txt"); errors are ClientExceptions named after the service's error codes.
 */
public final class LocalDrive {
    static final String ROOT_ID = "/";
    private static final String PARENT_PATH_PREFIX = "/drive/root:";

    private final java.io.File root = rootFolder();

    static java.io.File rootFolder() {
        return new java.io.File(System.getProperty("onedrive.stub.root",
                new java.io.File(System.getProperty("java.io.tmpdir"), "onedrive-stub").getPath()));
    }

    /** The account is the folder: its name is the account's name. */
    public static String accountName() {
        return rootFolder().getName();
    }

    public static String accountId() {
        // Hashes the folder's absolute path into up to eight hex digits, with the mask keeping it
        // non-negative, so another path gives another account id, unlike an id the service
        // assigns.
        return Long.toHexString(rootFolder().getAbsolutePath().hashCode() & 0xffffffffL);
    }

    /** The id of the item at path below the item id. */
    static String childId(String id, String path) {
        String joined = id.endsWith("/") ? id + path : id + "/" + path;
        return normalize(joined);
    }

    /**
     * Drops empty segments: "a//b/" gives "/a/b", and "" or "///" gives the root id "/".
     */
    private static String normalize(String id) {
        StringBuilder path = new StringBuilder();
        for (String name : id.split("/")) {
            if (!name.isEmpty()) {
                path.append('/').append(name);
            }
        }
        return path.length() == 0 ? ROOT_ID : path.toString();
    }

    private static String parentId(String id) {
        return normalize(id.substring(0, id.lastIndexOf('/') + 1));
    }

    Item getItem(String id) {
        return toItem(normalize(id), existing(id));
    }

    List<Item> getChildren(String id) {
        java.io.File folder = existing(id);
        java.io.File[] files = folder.listFiles();
        if (files == null) {
            throw new ClientException("invalidRequest: not a folder: " + id, null);
        }
        Arrays.sort(files);
        List<Item> children = new ArrayList<Item>();
        for (java.io.File file : files) {
            children.add(toItem(childId(id, file.getName()), file));
        }
        return children;
    }

    Item create(String parentId, String name, boolean folder) {
        java.io.File parent = existing(parentId);
        String id = childId(parentId, checkName(name));
        java.io.File file = file(id);
        if (file.exists()) {
            throw new ClientException("nameAlreadyExists: " + id, null);
        }
        try {
            if (!parent.isDirectory() || !(folder ? file.mkdir() : file.createNewFile())) {
                throw new ClientException("generalException: cannot create " + id, null);
            }
        } catch (IOException e) {
            throw new ClientException("generalException: cannot create " + id, e);
        }
        return toItem(id, file);
    }

    Item update(String id, Item change) {
        java.io.File source = existing(id);
        if (normalize(id).equals(ROOT_ID)) {
            throw new ClientException("invalidRequest: the root cannot be changed", null);
        }
        String parent = change.parentReference != null && change.parentReference.id != null
                ? normalize(change.parentReference.id) : parentId(normalize(id));
        String name = change.name != null ? checkName(change.name) : source.getName();
        String targetId = childId(parent, name);
        if (targetId.equals(normalize(id))) {
            return toItem(targetId, source);
        }
        if (!existing(parent).isDirectory()) {
            throw new ClientException("invalidRequest: not a folder: " + parent, null);
        }
        if ((targetId + "/").startsWith(normalize(id) + "/")) {
            throw new ClientException("invalidRequest: cannot move a folder into itself", null);
        }
        java.io.File target = file(targetId);
        if (target.exists()) {
            throw new ClientException("nameAlreadyExists: " + targetId, null);
        }
        if (!source.renameTo(target)) {
            throw new ClientException("generalException: cannot move " + id, null);
        }
        return toItem(targetId, target);
    }

    /**
     * Removes the files outright, where the service moves a deleted item to its recycle bin;
     * deleteTree clears children first because File.delete fails on a non-empty folder.
     */
    void delete(String id) {
        java.io.File file = existing(id);
        if (normalize(id).equals(ROOT_ID)) {
            throw new ClientException("invalidRequest: the root cannot be deleted", null);
        }
        deleteTree(file);
    }

    InputStream openContent(String id) {
        java.io.File file = existing(id);
        if (file.isDirectory()) {
            throw new ClientException("invalidRequest: a folder has no content: " + id, null);
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new ClientException("itemNotFound: " + id, e);
        }
    }

    Item putContent(String id, byte[] content) {
        String normalized = normalize(id);
        java.io.File file = file(normalized);
        if (normalized.equals(ROOT_ID) || file.isDirectory()) {
            throw new ClientException("nameAlreadyExists: a folder is at " + id, null);
        }
        java.io.File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new ClientException("generalException: cannot create the folder of " + id, null);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new ClientException("generalException: cannot write " + id, e);
        }
        return toItem(normalized, file);
    }

    /** The file of an id; ids leaving the root are refused. */
    private java.io.File file(String id) {
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new ClientException("generalException: cannot create the drive folder " + root, null);
        }
        String normalized = normalize(id);
        for (String name : normalized.split("/")) {
            if (name.equals("..") || name.equals(".")) {
                throw new ClientException("invalidRequest: bad path " + id, null);
            }
        }
        return normalized.equals(ROOT_ID) ? root : new java.io.File(root, normalized.substring(1));
    }

    private java.io.File existing(String id) {
        java.io.File file = file(id);
        if (!file.exists()) {
            throw new ClientException("itemNotFound: " + id, null);
        }
        return file;
    }

    private static String checkName(String name) {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..") || name.indexOf('/') >= 0) {
            throw new ClientException("invalidRequest: bad name " + name, null);
        }
        return name;
    }

    private static Item toItem(String id, java.io.File file) {
        // Only the id, name, time, size, parent and file or folder facet are set; deleted,
        // remoteItem and thumbnails always stay null here.
        Item item = new Item();
        item.id = id;
        item.name = id.equals(ROOT_ID) ? "root" : file.getName();
        item.lastModifiedDateTime = Calendar.getInstance();
        item.lastModifiedDateTime.setTimeInMillis(file.lastModified());
        item.size = size(file);
        if (!id.equals(ROOT_ID)) {
            String parent = parentId(id);
            item.parentReference = new ItemReference();
            item.parentReference.id = parent;
            item.parentReference.path = PARENT_PATH_PREFIX + (parent.equals(ROOT_ID) ? "" : Uri.encode(parent, "/"));
        }
        if (file.isDirectory()) {
            String[] children = file.list();
            item.folder = new Folder();
            item.folder.childCount = children != null ? children.length : 0;
        } else {
            String mimeType = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
            item.file = new File();
            item.file.mimeType = mimeType != null ? mimeType : "application/octet-stream";
        }
        return item;
    }

    private static long size(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (java.io.File child : children) {
            size += size(child);
        }
        return size;
    }

    private static void deleteTree(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                deleteTree(child);
            }
        }
        if (!file.delete()) {
            throw new ClientException("generalException: cannot delete " + file.getName(), null);
        }
    }
}
