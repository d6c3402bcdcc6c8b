/*
 * Unlike the service, whose item ids are opaque and stay with an item through renames and moves,
 * ids here are derived from the item's path. A rename, move or copy therefore yields a new id, and
 * an old id then answers 404 or names whatever now sits at that path.
 */
package com.google.drive.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Google Drive v2 REST service (www.googleapis.com/drive/v2/), which the real Drive
 * client (com.google.apis:google-api-services-drive v2) talks to once its root URL (the system
 * property "drive_root_url" read by GoogleDriveProvider) names this server. It listens on 127.0.0.1
 * only and keeps the account's files in a folder on this machine: a Drive folder is a directory, a
 * Drive file a file. The root's id is "root"; any other item's id is its path below the folder,
 * base64url-encoded. It answers only the calls that the app makes:
 * GET files/root and files/{id}; GET files?q='{id}' in parents [and title = '{name}'] and
 * trashed = false (paged by maxResults and pageToken); GET download/.../files/{id}?alt=media;
 * POST upload/.../files?uploadType=multipart; POST files (a new folder or empty file);
 * PUT files/{id} (title, parents); POST files/{id}/copy; DELETE files/{id}.
 * Errors are answered as the service answers them: a JSON "error" with its code.
 */
public class DriveStubServer {
    private static final String SERVICE_PATH = "/drive/v2/files";
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private static final String ROOT_ID = "root";
    private static final Pattern PARENT_QUERY = Pattern.compile(
            "'((?:[^'\\\\]|\\\\.)*)' in parents(?: and title = '((?:[^'\\\\]|\\\\.)*)')? and trashed = false");

    private final File folder;
    private final HttpServer server;

    private DriveStubServer(File folder) throws IOException {
        this.folder = folder.getCanonicalFile();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        this.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (DriveError e) {
                    // The service's error object also carries an "errors" array with a domain and
                    // a reason for each error, but here only code and message are sent.
                    JsonObject error = new JsonObject();
                    error.addProperty("code", e.code);
                    error.addProperty("message", e.getMessage());
                    JsonObject body = new JsonObject();
                    body.add("error", error);
                    send(exchange, e.code, body);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Starts a server on a free port of 127.0.0.1 over the folder (made when missing). */
    public static DriveStubServer start(File folder) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot make " + folder);
        }
        DriveStubServer stub = new DriveStubServer(folder);
        stub.server.start();
        return stub;
    }

    /** The root URL to give the Drive client. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException, DriveError {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/download" + SERVICE_PATH + "/") && "GET".equals(method) && "media".equals(query.get("alt"))) {
            File file = find(path.substring(("/download" + SERVICE_PATH + "/").length()));
            if (file.isDirectory()) {
                throw new DriveError(403, "Only files with binary content can be downloaded");
            }
            exchange.getResponseHeaders().set("Content-Type", mimeTypeOf(file));
            exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                copy(in, out);
            }
        } else if (path.equals("/upload" + SERVICE_PATH) && "POST".equals(method)) {
            if (!"multipart".equals(query.get("uploadType"))) {
                throw new DriveError(400, "Unsupported upload type");
            }
            upload(exchange);
        } else if (path.equals(SERVICE_PATH) && "GET".equals(method)) {
            list(exchange, query);
        } else if (path.equals(SERVICE_PATH) && "POST".equals(method)) {
            JsonObject metadata = readJson(exchange);
            File target = newChild(metadata);
            // Only an empty file or a folder is made, and the mimeType the client sends is not
            // kept. Every type reported later is guessed from the title's extension, or is the
            // folder or octet-stream type, whereas the service stores the mimeType it was given.
            boolean made = FOLDER_MIME_TYPE.equals(string(metadata, "mimeType")) ? target.mkdir() : target.createNewFile();
            if (!made) {
                throw new DriveError(500, "cannot make " + string(metadata, "title"));
            }
            send(exchange, 200, toJson(target));
        } else if (path.startsWith(SERVICE_PATH + "/")) {
            String rest = path.substring(SERVICE_PATH.length() + 1);
            if (rest.endsWith("/copy") && "POST".equals(method)) {
                File source = find(rest.substring(0, rest.length() - "/copy".length()));
                File target = newChild(readJson(exchange));
                // copyTree copies a folder with all it holds, while the service's copy call takes
                // files only and refuses folders.
                copyTree(source, target);
                send(exchange, 200, toJson(target));
            } else if ("GET".equals(method)) {
                send(exchange, 200, toJson(find(rest)));
            } else if ("PUT".equals(method)) {
                File source = find(rest);
                JsonObject metadata = readJson(exchange);
                if (!metadata.has("title")) {
                    metadata.addProperty("title", source.getName());
                }
                File target = metadata.has("parents") ? newChild(metadata)
                        : new File(source.getParentFile(), string(metadata, "title"));
                if (!target.equals(source) && (target.exists() || !source.renameTo(target))) {
                    throw new DriveError(500, "cannot move " + source.getName());
                }
                send(exchange, 200, toJson(target));
            } else if ("DELETE".equals(method)) {
                File file = find(rest);
                if (file.equals(folder)) {
                    throw new DriveError(403, "The root folder cannot be deleted");
                }
                deleteTree(file);
                exchange.sendResponseHeaders(204, -1);
            } else {
                throw new DriveError(405, "Method not allowed");
            }
        } else {
            throw new DriveError(404, "Not Found");
        }
    }

    private void list(HttpExchange exchange, Map<String, String> query) throws IOException, DriveError {
        String q = query.get("q");
        Matcher matcher = q == null ? null : PARENT_QUERY.matcher(q.trim());
        if (matcher == null || !matcher.matches()) {
            throw new DriveError(400, "Invalid Value: q");
        }
        File parent = find(unquote(matcher.group(1)));
        String title = matcher.group(2) != null ? unquote(matcher.group(2)) : null;
        File[] children = parent.listFiles();
        List<File> found = new ArrayList<>();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (title == null || title.equals(child.getName())) {
                    found.add(child);
                }
            }
        }
        // pageToken here is a plain offset into the name-sorted list, and nextPageToken is the
        // next offset; the service's tokens are opaque.
        int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 100;
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        JsonArray items = new JsonArray();
        for (int i = start; i < found.size() && i < start + max; i++) {
            items.add(toJson(found.get(i)));
        }
        JsonObject body = new JsonObject();
        body.addProperty("kind", "drive#fileList");
        body.add("items", items);
        if (start + max < found.size()) {
            body.addProperty("nextPageToken", String.valueOf(start + max));
        }
        send(exchange, 200, body);
    }

    /** A multipart/related body: the file's metadata (JSON), then its content. */
    private void upload(HttpExchange exchange) throws IOException, DriveError {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (boundary == null || !boundary.find()) {
            throw new DriveError(400, "Missing boundary");
        }
        byte[] body = readBody(exchange);
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            parts.add(Arrays.copyOfRange(body, headersEnd + 4, end));
            at = next;
        }
        if (parts.size() != 2) {
            throw new DriveError(400, "Bad multipart body");
        }
        JsonObject metadata = JsonParser.parseString(new String(parts.get(0), StandardCharsets.UTF_8)).getAsJsonObject();
        File target = newChild(metadata);
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(parts.get(1));
        }
        send(exchange, 200, toJson(target));
    }

    /** The new item that metadata names: its title in its first parent, which must not hold it yet. */
    private File newChild(JsonObject metadata) throws DriveError {
        String title = string(metadata, "title");
        JsonArray parents = metadata.has("parents") ? metadata.getAsJsonArray("parents") : null;
        File parent = parents != null && parents.size() > 0
                ? find(string(parents.get(0).getAsJsonObject(), "id")) : folder;
        // A missing or empty title is refused here, whereas the service names such an item
        // "Untitled".
        if (title == null || title.isEmpty() || title.contains("/") || !parent.isDirectory()) {
            throw new DriveError(400, "Invalid Value");
        }
        File target = new File(parent, title);
        if (target.exists()) {
            // The service would keep both under one title; this folder can't
            throw new DriveError(409, "An item titled " + title + " exists");
        }
        return target;
    }

    private File find(String id) throws DriveError {
        if (ROOT_ID.equals(id)) {
            return folder;
        }
        try {
            String relative = new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
            File file = new File(folder, relative).getCanonicalFile();
            if (file.exists() && file.getPath().startsWith(folder.getPath() + File.separator)) {
                return file;
            }
        } catch (IllegalArgumentException | IOException e) {
            // not an id of this drive
        }
        throw new DriveError(404, "File not found: " + id);
    }

    private String idOf(File file) {
        // The root is always reported with the id "root". The service accepts "root" only as an
        // alias and reports the root folder's own id, both for files/root and in parents.
        if (file.equals(folder)) {
            return ROOT_ID;
        }
        String relative = file.getPath().substring(folder.getPath().length() + 1).replace(File.separatorChar, '/');
        return Base64.getUrlEncoder().withoutPadding().encodeToString(relative.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject toJson(File file) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        json.addProperty("id", idOf(file));
        json.addProperty("title", file.equals(folder) ? "My Drive" : file.getName());
        json.addProperty("mimeType", mimeTypeOf(file));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        json.addProperty("modifiedDate", format.format(new Date(file.lastModified())));
        if (file.isFile()) {
            json.addProperty("fileSize", String.valueOf(file.length()));
            json.addProperty("downloadUrl", getRootUrl() + "download" + SERVICE_PATH.substring(1) + "/" + idOf(file) + "?alt=media");
        }
        JsonArray parents = new JsonArray();
        if (!file.equals(folder)) {
            JsonObject parent = new JsonObject();
            File parentFile = file.getParentFile();
            parent.addProperty("id", idOf(parentFile));
            parent.addProperty("isRoot", parentFile.equals(folder));
            parents.add(parent);
        }
        json.add("parents", parents);
        JsonObject labels = new JsonObject();
        labels.addProperty("restricted", false);
        labels.addProperty("hidden", false);
        labels.addProperty("trashed", false);
        labels.addProperty("starred", false);
        json.add("labels", labels);
        json.addProperty("explicitlyTrashed", false);
        return json;
    }

    private static String mimeTypeOf(File file) {
        if (file.isDirectory()) {
            return FOLDER_MIME_TYPE;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static String unquote(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The request's body; the client may send it gzipped, as the service allows. */
    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return readAll(in);
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.mkdir()) {
                throw new IOException("cannot make " + to);
            }
            File[] children = from.listFiles();
            for (File child : children != null ? children : new File[0]) {
                copyTree(child, new File(to, child.getName()));
            }
        } else {
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                copy(in, out);
            }
        }
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        for (File child : children != null ? children : new File[0]) {
            deleteTree(child);
        }
        if (!file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    /** An error that the service answers with its HTTP code. */
    private static class DriveError extends Exception {
        final int code;

        DriveError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
