package com.cyvelia.explorerfile.filemanager.category;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbRandomAccessFile;
import jcifs.smb.SmbSession;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.i.FileEventListener;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.cyvelia.explorerfile.filemanager.exception.AccessDeniedException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class SmbFileSystem extends AbstractSearcher {
    private String baseUrl;
    private boolean connected;
    static TripleDesCipher cipher = new TripleDesCipher("CIPHER_KEY_PLACEHOLDER");
    static SmbConnectionStore instance;

    @Override
    public FileItem getFile(String str) {
        return toSmbFile(str);
    }

    public static SmbConnectionStore getInstance(Context context) {
        if (instance == null) {
            instance = new SmbConnectionStore(context.getApplicationContext());
        }
        return instance;
    }

    void setBaseUrl(String str) {
        baseUrl = str;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void release() {

    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void connect(Activity activity, android.support.v4.app.Fragment fragmentManager, ConnectionCallbacks.Callback callback) {
        try {
            new LogonTask(getContext(), this, callback, getDepth()).execute(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getThumbnailUri(FileItem smbFileEntry) {
        if ("Image".equals(smbFileEntry.getMimeType())) {
            return FileUtils.buildPrimaryUri(smbFileEntry);
        }
        return null;
    }

    @Override
    public InputStream openThumbnailStream(String str, String str2) {
        if (isConnected()) {
            try {
                return openInputStream(toSmbFile(str2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int getOrientation(String str, String str2) {
        return -1;
    }

    public SmbFileEntry toSmbFile(String str) {
        if (str == null) {
            AnalyticsTracker.getInstance().logMessage("SMBGFI!!!:" + AnalyticsTracker.getCallerInfo(1) + ":"
                    + AnalyticsTracker.getCallerInfo(2));
        }
        try {
            return new SmbFileEntry(this, new SmbFile(resolveUrl(str)));
        } catch (SmbException e) {
            e.printStackTrace();
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        }
        return new SmbFileEntry(this, str);
    }

    @Override
    public List<FileItem> listFiles(FileItem smbFileEntry) {
        try {
            Assert.assertTrue(smbFileEntry.isDirectory());
            try {
                SmbFile smbFile = new SmbFile(resolveUrl(smbFileEntry.getPath() + File.separator));
                List<FileItem> arrayList = new ArrayList<FileItem>();
                SmbFile[] children = smbFile.listFiles();
                if (children != null) {
                    for (SmbFile smbFile2 : children) {
                        arrayList.add(new SmbFileEntry(this, smbFile2));
                    }
                }
                return arrayList;
            } catch (MalformedURLException e) {
                throw new FileException(e);
            } catch (SmbAuthException e2) {
                // NT status 0xC0000022: access denied
                if (e2.getNtStatus() == -1073741790) {
                    throw new AccessDeniedException(e2);
                }
                throw new FileException(e2);
            } catch (SmbException e3) {
                throw new FileException(e3);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean createFile(String str) {
        try {
            new SmbFile(resolveUrl(str)).createNewFile();
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (SmbException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean makeDirectory(String str) {
        try {
            new SmbFile(resolveUrl(str)).mkdir();
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (SmbException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean move(FileItem smbFileEntry, FileItem smbFileEntry2, Cancelable cancelable, ProgressListener progressListener) {
        Assert.assertFalse(smbFileEntry2.hasItem());
        try {
            String path;
            SmbFile smbFile = new SmbFile(resolveUrl(smbFileEntry.getPath()));
            String path2 = smbFileEntry2.getPath();
            if (smbFile.isDirectory() && !path2.endsWith(File.separator)) {
                path = path2 + File.separator;
            } else {
                path = path2;
            }
            SmbFile smbFile2 = new SmbFile(resolveUrl(path));
            long size = smbFile.length();
            smbFile.renameTo(smbFile2);
            if (progressListener != null) {
                progressListener.onProgress(size, size);
            }
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (SmbException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean canRename(FileItem smbFileEntry) {
        return true;
    }

    @Override
    public void copy(FileItem smbFileEntry, FileItem smbFileEntry2, Cancelable cancelable, ProgressListener progressListener) {
        write(smbFileEntry2, openInputStream(smbFileEntry), smbFileEntry.getContentType(), smbFileEntry.getSize(), cancelable, progressListener);
    }

    @Override
    public boolean delete(FileItem smbFileEntry) {
        try {
            SmbFile smbFile;
            if (smbFileEntry.isDirectory()) {
                smbFile = new SmbFile(resolveUrl(smbFileEntry.getPath() + File.separator));
                // only empty directories are deleted
                if (smbFile.listFiles().length > 0) {
                    return false;
                }
            } else {
                smbFile = new SmbFile(resolveUrl(smbFileEntry.getPath()));
            }
            smbFile.delete();
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (SmbException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean supportsRecursiveDelete() {
        return false;
    }

    @Override
    public boolean deleteRecursively(FileItem smbFileEntry) {
        Assert.fail("not support delete file recursively");
        return false;
    }

    @Override
    public InputStream openInputStream(FileItem smbFileEntry) {
        return SmbInputStream.open(resolveUrl(smbFileEntry.getPath()));
    }

    @Override
    public void write(FileItem smbFileEntry, InputStream inputStream, String str, long size, Cancelable cancelable, ProgressListener progressListener) {
        try {
            Assert.assertFalse(smbFileEntry.hasItem());
            SmbFileOutputStream smbFileOutputStream = null;
            try {
                smbFileOutputStream = new SmbFileOutputStream(resolveUrl(smbFileEntry.getPath()));
                StreamUtils.copyStreamWithProgress(inputStream, smbFileOutputStream, size, cancelable, progressListener);
            } catch (IOException e) {
                throw new FileException(e);
            } finally {
                try {
                    if (smbFileOutputStream != null) {
                        smbFileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private String resolveUrl(String str) {
        return baseUrl + str;
    }

    @Override
    synchronized void search(String str, String str2, boolean recursive, ItemListListener itemListListener, Cancelable cancelable) {
        searchFolder(toSmbFile(str), str2, recursive, itemListListener, cancelable);
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class SmbInputStream extends InputStream {
        private long length;
        private long position;
        private SmbRandomAccessFile file;

        public SmbInputStream(SmbRandomAccessFile smbRandomAccessFile) throws SmbException {
            this.file = smbRandomAccessFile;
            this.length = this.file.length();
        }

        public static SmbInputStream open(String str) {
            try {
                try {
                    SmbFile smbFile = new SmbFile(str, "", (NtlmPasswordAuthentication) null, 1);
                    if (smbFile.exists()) {
                        return new SmbInputStream(new SmbRandomAccessFile(smbFile, "r"));
                    }
                    throw new FileException("SmbFile does not exist");
                } catch (IOException e) {
                    throw new FileException(e);
                }
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        @Override
        public int read() throws IOException {
            if (this.length - this.position == 0) {
                return -1;
            }
            try {
                int value = this.file.read();
                this.position++;
                return value;
            } catch (SmbException e) {
                // A read error fails the copy instead of ending the stream early.
                e.printStackTrace();
                throw e;
            }
        }

        @Override
        public int read(byte[] bArr) throws IOException {
            return read(bArr, 0, bArr.length);
        }

        @Override
        public int read(byte[] bArr, int i, int i2) throws IOException {
            try {
                if (this.length - this.position == 0) {
                    return -1;
                }
                int count = this.file.read(bArr, i, i2);
                this.position += (long) count;
                return count;
            } catch (SmbException e) {
                e.printStackTrace();
                throw e;
            }
        }

        @Override
        public void close() {
            try {
                this.file.close();
                super.close();
            } catch (SmbException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    private static class LogonTask extends PriorityAsyncTask<String, Void, Boolean> {
        ConnectionCallbacks.Callback listener;
        String domain;
        String host;
        String username;
        String password;
        SmbFileSystem smbServer;

        public LogonTask(Context context, SmbFileSystem smbFileSystem, ConnectionCallbacks.Callback callback, int i) {
            super(PriorityAsyncTask.Priority.HIGHER);
            this.smbServer = smbFileSystem;
            this.listener = callback;
            SharedPreferences sharedPreferences = context.getSharedPreferences("SMBPrefs", 0);
            this.domain = sharedPreferences.getString("domain_" + i, "");
            this.host = sharedPreferences.getString("host_" + i, "");
            this.username = sharedPreferences.getString("username_" + i, "anonymous");
            this.password = SmbFileSystem.cipher.decrypt(sharedPreferences.getString("password_" + i, ""));
        }

        public LogonTask(String str, String str2, String str3, String str4, String str5, ConnectionCallbacks.Callback callback) {
            super(PriorityAsyncTask.Priority.HIGHER);
            this.domain = str;
            this.host = str2;
            this.username = str3;
            this.password = str4;
            this.listener = callback;
        }

        @Override
        protected Boolean doInBackground(String... strArr) {
            String str = "";
            if (this.username.length() > 0 && !this.username.equals("anonymous")) {
                str = escapeUserInfo(this.username) + ":" + escapeUserInfo(this.password);
            }
            String str2 = "";
            if (this.domain.length() > 0) {
                str2 = escapeUserInfo(this.domain) + ";";
            }
            if (logon(this.domain, this.host, this.username, this.password)) {
                if (this.smbServer != null) {
                    this.smbServer.setConnected(true);
                    this.smbServer.setBaseUrl(String.format("%s%s%s@%s", new Object[]{LocationType.SMB.getPrefix() + "://", str2, str, this.host}));
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            if (this.listener != null) {
                this.listener.onConnectionStarted();
            }
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            if (this.listener != null) {
                this.listener.onResult(bool.booleanValue(), null);
            }
        }

        /** Percent-encodes the characters that would end or split the URL's user info; jcifs decodes them. */
        private static String escapeUserInfo(String text) {
            StringBuilder escaped = new StringBuilder();
            for (char c : text.toCharArray()) {
                if ("%@:;/?#".indexOf(c) >= 0) {
                    escaped.append(String.format("%%%02X", (int) c));
                } else {
                    escaped.append(c);
                }
            }
            return escaped.toString();
        }

        private boolean logon(String str, String str2, String str3, String str4) {
            try {
                SmbSession.logon(jcifs.UniAddress.getByName(str2, true), new NtlmPasswordAuthentication(str, str3, str4));
                return true;
            } catch (SmbAuthException e) {
                e.printStackTrace();
            } catch (UnknownHostException e2) {
                e2.printStackTrace();
            } catch (SmbException e3) {
                e3.printStackTrace();
            } catch (RuntimeException e4) {
                AnalyticsTracker.getInstance().logMessage("LOGON!!" + e4.getMessage());
            }
            return false;
        }
    }

    public static class SmbConnectionStore {
        Context context;

        public SmbConnectionStore(Context context) {
            this.context = context;
        }

        public List<BookmarkItem> listConnections() {
            List<BookmarkItem> arrayList = new ArrayList<BookmarkItem>();
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("SMBPrefs", 0);
            int i = sharedPreferences.getInt("count", 0);
            for (int i2 = 0; i2 < i; i2++) {
                String string = sharedPreferences.getString("host_" + i2, null);
                if (string != null) {
                    String string2 = sharedPreferences.getString("name_" + i2, null);
                    String string3 = sharedPreferences.getString("username_" + i2, "anonymous");
                    arrayList.add(new BookmarkItem(LocationType.SMB, i2, string2, string3));
                }
            }
            return arrayList;
        }

        public BookmarkItem getConnection(int i) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("SMBPrefs", 0);
            String string = sharedPreferences.getString("name_" + i, null);
            String string2 = sharedPreferences.getString("username_" + i, "anonymous");
            return new BookmarkItem(LocationType.SMB, i, string, string2);
        }

        public void removeConnection(int i) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("SMBPrefs", 0);
            sharedPreferences.edit().remove("name_" + i).remove("domain_" + i).remove("host_" + i).remove("username_" + i).remove("password_" + i).remove("name_" + i).commit();
        }

        void saveConnection(int i, String str, String str2, String str3, String str4, String str5) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("SMBPrefs", 0);
            int i2 = sharedPreferences.getInt("count", 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("domain_" + i, str).putString("host_" + i, str2).putString("username_" + i, str3).putString("password_" + i, SmbFileSystem.cipher.encrypt(str4)).putString("name_" + i, str5);
            if (i >= i2) {
                edit.putInt("count", i + 1);
            }
            edit.commit();
        }

        int getCount() {
            return this.context.getSharedPreferences("SMBPrefs", 0).getInt("count", 0);
        }

        public void connect(String str, String str2, String str3, String str4, String displayName, FileEventListener listener) {
            String strippedPath = this.stripLeadingSlashes(str2);
            new LogonTask(str, strippedPath, str3, str4, displayName, new SmbConnectionCallback(this, listener, str, strippedPath, str3, str4, displayName)).execute(new String[0]);
        }

        private String stripLeadingSlashes(String str) {
            if (str == null || !str.startsWith("//")) {
                return str;
            }
            return str.substring(2);
        }
    }
}
