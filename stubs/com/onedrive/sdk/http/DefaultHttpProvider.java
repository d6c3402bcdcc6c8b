package com.onedrive.sdk.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemCollectionPage;
import com.onedrive.sdk.extensions.ItemReference;
import com.onedrive.sdk.serializer.DefaultSerializer;
import com.onedrive.sdk.serializer.ISerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the OneDrive SDK's DefaultHttpProvider (com.onedrive.sdk is not served): instead of
 * calling the service, it answers each request from the drive folder on this machine. Items are
 * addressed as the SDK's URLs address them: the drive URL, then "root" or "items/{id}", then
 * optionally ":/{path}:", then optionally "/children" or "/content". An item's id is its path below
 * the folder ("root" for the folder itself). The Live profile ("https://apis.live.net/v5.0/me")
 * names the account after the folder. Failures are ClientExceptions whose message starts with the
 * service's error code.
 */
public class DefaultHttpProvider implements IHttpProvider {
    private static final String PROFILE_URL = "https://apis.live.net/v5.0/me";
    private static final String ROOT_ID = "root";
    private static final String ROOT_PATH = "/drive/root:";
    private static final String ITEMS = "items/";

    private final File root;
    private final String driveUrl;
    private final ISerializer serializer = new DefaultSerializer();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DefaultHttpProvider(File root, String driveUrl) {
        this.root = root;
        this.driveUrl = driveUrl;
    }

    @Override
    public <Result, BodyType> void send(IHttpRequest request, final ICallback<Result> callback,
            Class<Result> resultClass, BodyType serializable) {
        final Result result;
        try {
            result = send(request, resultClass, serializable);
        } catch (final ClientException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.failure(e);
                }
            });
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.success(result);
            }
        });
    }

    @Override
    public <Result, BodyType> Result send(IHttpRequest request, Class<Result> resultClass, BodyType serializable) {
        String url = request.getRequestUrl().toString();
        HttpMethod method = request.getHttpMethod();
        if (url.equals(PROFILE_URL) && method == HttpMethod.GET) {
            return serializer.deserializeObject(profile().toString(), resultClass);
        }
        if (!url.startsWith(driveUrl + "/")) {
            throw error("invalidRequest", method + " " + url);
        }
        String rest = url.substring(driveUrl.length() + 1);
        File target;
        if (rest.equals(ROOT_ID) || rest.startsWith(ROOT_ID + ":") || rest.startsWith(ROOT_ID + "/")) {
            target = root;
            rest = rest.substring(ROOT_ID.length());
        } else if (rest.startsWith(ITEMS)) {
            int end = ITEMS.length();
            while (end < rest.length() && rest.charAt(end) != '/' && rest.charAt(end) != ':') {
                end++;
            }
            target = byId(Uri.decode(rest.substring(ITEMS.length(), end)));
            rest = rest.substring(end);
        } else {
            throw error("invalidRequest", method + " " + url);
        }
        if (rest.startsWith(":/")) {
            int end = rest.indexOf(':', 2);
            if (end < 0) {
                throw error("invalidRequest", method + " " + url);
            }
            target = below(target, Uri.decode(rest.substring(2, end)));
            rest = rest.substring(end + 1);
        }
        return resultClass.cast(answer(method, target, rest, serializable));
    }

    private Object answer(HttpMethod method, File target, String segment, Object body) {
        if (segment.isEmpty()) {
            switch (method) {
                case GET:
                    return toItem(existing(target));
                case PATCH:
                    return update(existing(target), (Item) body);
                case DELETE:
                    delete(existing(target));
                    return null;
                default:
                    break;
            }
        } else if (segment.equals("/children")) {
            switch (method) {
                case GET:
                    return listChildren(existingFolder(target));
                case POST:
                    return create(existingFolder(target), (Item) body);
                default:
                    break;
            }
        } else if (segment.equals("/content")) {
            switch (method) {
                case GET:
                    return read(existing(target));
                case PUT:
                    return write(target, (byte[]) body);
                default:
                    break;
            }
        }
        throw error("invalidRequest", method + " " + idOf(target) + segment);
    }

    /** The account: its name is the folder's, its id comes from the folder's path. */
    private JsonObject profile() {
        JsonObject json = new JsonObject();
        json.addProperty("id", Integer.toHexString(root.getPath().hashCode()));
        json.addProperty("name", root.getName());
        return json;
    }

    private File byId(String id) {
        return ROOT_ID.equals(id) ? root : below(root, id);
    }

    /** The file at the relative path below folder; paths that climb out of the drive are refused. */
    private File below(File folder, String relativePath) {
        if (("/" + relativePath + "/").contains("/../")) {
            throw error("invalidRequest", relativePath);
        }
        return new File(folder, relativePath);
    }

    private String idOf(File file) {
        return file.equals(root) ? ROOT_ID : file.getPath().substring(root.getPath().length() + 1);
    }

    private File existing(File file) {
        if (!file.exists()) {
            throw error("itemNotFound", idOf(file));
        }
        return file;
    }

    private File existingFolder(File file) {
        if (!existing(file).isDirectory()) {
            throw error("invalidRequest", idOf(file) + " is not a folder");
        }
        return file;
    }

    private File[] children(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            throw error("accessDenied", idOf(folder));
        }
        Arrays.sort(children);
        return children;
    }

    private Item toItem(File file) {
        Item item = new Item();
        item.id = idOf(file);
        item.name = file.equals(root) ? ROOT_ID : file.getName();
        item.size = sizeOf(file);
        Calendar modified = Calendar.getInstance();
        modified.setTimeInMillis(file.lastModified());
        item.lastModifiedDateTime = modified;
        if (!file.equals(root)) {
            File parent = file.getParentFile();
            item.parentReference = new ItemReference();
            item.parentReference.id = idOf(parent);
            item.parentReference.path = parent.equals(root) ? ROOT_PATH
                    : ROOT_PATH + "/" + Uri.encode(idOf(parent), "/");
        }
        if (file.isDirectory()) {
            item.folder = new Folder();
            item.folder.childCount = children(file).length;
        } else {
            item.file = new com.onedrive.sdk.extensions.File();
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            item.file.mimeType = mimeType != null ? mimeType : "application/octet-stream";
        }
        return item;
    }

    /** A file's length; a folder's is the total of what it holds, as the service gives it. */
    private long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        for (File child : children(file)) {
            size += sizeOf(child);
        }
        return size;
    }

    /** Renames and/or moves file as change's name and parentReference.id say. */
    private Item update(File file, Item change) {
        if (file.equals(root)) {
            throw error("invalidRequest", "the root can't be renamed or moved");
        }
        File parent = change.parentReference != null && change.parentReference.id != null
                ? existingFolder(byId(change.parentReference.id)) : file.getParentFile();
        File destination = new File(parent, change.name != null ? change.name : file.getName());
        if (!destination.equals(file)) {
            if (destination.exists()) {
                throw error("nameAlreadyExists", idOf(destination));
            }
            if (!file.renameTo(destination)) {
                throw error("generalException", "can't move " + idOf(file) + " to " + idOf(destination));
            }
        }
        return toItem(destination);
    }

    /** Deletes the item and all it holds. */
    private void delete(File file) {
        if (file.equals(root)) {
            throw error("invalidRequest", "the root can't be deleted");
        }
        if (file.isDirectory()) {
            for (File child : children(file)) {
                delete(child);
            }
        }
        if (!file.delete()) {
            throw error("accessDenied", "can't delete " + idOf(file));
        }
    }

    private ItemCollectionPage listChildren(File folder) {
        List<Item> items = new ArrayList<>();
        for (File child : children(folder)) {
            items.add(toItem(child));
        }
        return new ItemCollectionPage(items, null);
    }

    /** Makes a folder, or an empty file, named as newItem in folder. */
    private Item create(File folder, Item newItem) {
        if (newItem == null || newItem.name == null) {
            throw error("invalidRequest", "no name for the new item in " + idOf(folder));
        }
        File file = below(folder, newItem.name);
        if (file.exists()) {
            throw error("nameAlreadyExists", idOf(file));
        }
        try {
            if (newItem.folder != null ? !file.mkdir() : !file.createNewFile()) {
                throw error("generalException", "can't make " + idOf(file));
            }
        } catch (IOException e) {
            throw new ClientException("generalException: can't make " + idOf(file), e);
        }
        return toItem(file);
    }

    private FileInputStream read(File file) {
        if (file.isDirectory()) {
            throw error("invalidRequest", idOf(file) + " is a folder");
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new ClientException("accessDenied: " + idOf(file), e);
        }
    }

    /** Writes content to file, making it in its folder when missing. */
    private Item write(File file, byte[] content) {
        if (file.isDirectory()) {
            throw error("nameAlreadyExists", idOf(file) + " is a folder");
        }
        existingFolder(file.getParentFile());
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                output.write(content);
            } finally {
                output.close();
            }
        } catch (IOException e) {
            throw new ClientException("generalException: can't write " + idOf(file), e);
        }
        return toItem(file);
    }

    private static ClientException error(String code, String message) {
        return new ClientException(code + ": " + message, null);
    }
}
