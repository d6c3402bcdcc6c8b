/*
 * Keeps a directory size table for each storage location type. startAnalysis records used space
 * and walks the volume tree. Each directory's direct file bytes are added to its own relative path
 * and to every ancestor. finishAnalysis removes the table and reports how much used space dropped.
 * While a table exists, getSize answers directory sizes from it, and addSizes and subtractSize
 * keep it current. isOverThreshold checks fullness without any table.
 */
package com.cyvelia.explorerfile.filemanager;

import android.content.Context;
import android.text.TextUtils;

import com.cyvelia.explorerfile.filemanager.category.FileInfo;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.exception.FileException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import junit.framework.Assert;

public class StorageAnalyzer {

    public static StorageAnalyzer getInstance() {
        if (instance == null) {
            instance = new StorageAnalyzer();
        }
        return instance;
    }

    // scan a storage volume:
    // a) get the volume root
    // b) record its used space
    // c) walk its directory tree and store each path and size in a map


    HashMap<LocationType,AnalysisState> sizesByPath = new HashMap<LocationType, AnalysisState>();
    private static StorageAnalyzer instance;
    /**
     * Used-space percentage above which isOverThreshold returns true.
     */
    private int thresholdPercent = 95;

    StorageAnalyzer() {

    }


    public int getThresholdPercent() {
        return thresholdPercent;
    }

    public void startAnalysis(FileSource fileSource) {

        final LocationType type = fileSource.getLocationType();

        // An existing table is reused rather than cleared, so starting twice adds the same bytes a
        // second time.
        if (!sizesByPath.containsKey(type)) {
            sizesByPath.put(type, new AnalysisState());
        }

        beginAnalysis(sizesByPath.get(type), fileSource);
        AnalyticsTracker.getInstance().event("analysis","start_analysis").withParam("loc",type.getName()).send();
    }

    /**
     * True between startAnalysis and finishAnalysis for that type.
     */
    public boolean isAnalyzing(LocationType type) {
        return sizesByPath.containsKey(type);
    }

    public void finishAnalysis(LocationType type) {
        final AnalysisState remove = sizesByPath.remove(type);
        // difference is the number of bytes freed since the analysis started
        if (remove != null) {
            final long availableSpace = getUsedSpace(remove.root);
            // Used space at start minus used space now: 20 GB then 18 GB gives 2 GB, and the
            // result is negative when usage grew. Nothing is reported if no analysis was running.
            final long diff = remove.totalBytes - availableSpace;

            AnalyticsTracker.getInstance().event("analysis","finish_analysis").withParam("loc",type.getName()).withValue(diff).send();
            FileManagerApp.logDebug("In Analysis, file deleted :"+diff);
        }

    }




    // this function relies on a previously computed file tree
    public void addSizes(FileSource fileSource, FileItem work) {
        // Requires a running analysis for the item's type, since the state is used without a null
        // check; re-adding an item counts its bytes twice.
        AnalysisState analysis = sizesByPath.get(work.getType());

        final HashMap<String, Long> size = analysis.sizesByPath;
        computeSizes(size, fileSource, work);

    }

    public void subtractSize(FileSource fileSource, FileItem work, long l) {
        AnalysisState analysis = sizesByPath.get(work.getType());
        final HashMap<String, Long> size = analysis.sizesByPath;

        // Walks from the item's key up to "/", lowering each existing entry by l; missing entries
        // are skipped, not created.
        String key = getSizeKey(work);
        while (true) {

            Long aLong = size.get(key);
            if (aLong != null) {
                size.put(key, aLong - l);
            }
            if ("/".equals(key)) {
                return;
            }
            key = PathUtils.parentPath(key);
        }
    }

    public void beginAnalysis(AnalysisState analysis, FileSource source) {
        final LocationType locationType = source.getLocationType();
        final String rootPath = locationType.getRootPath();

        // The root must be a FileInfo, because getUsedSpace casts it to reach the java.io.File.
        analysis.root = source.getFile(rootPath);

        analysis.totalBytes = getUsedSpace(analysis.root);
        computeSizes(analysis.sizesByPath, source, analysis.root);

    }

    private long getUsedSpace(FileItem root) {
        long availableSpace;
        final File rootFile = ((FileInfo) root).getFile();
        // Total minus usable bytes: 64 GB total with 10 GB usable gives 54 GB.
        availableSpace = rootFile.getTotalSpace() - rootFile.getUsableSpace();
        return availableSpace;
    }

    private String getSizeKey(FileItem work) {
        return PathUtils.toRelativePath(work.getType(), work.getPath(), true);
    }

    public long getSize(FileItem file) {
        // Directories come from the table and count as 0 when no analysis covers them; files
        // report their own size.
        if(file.isDirectory()) {
            return getInstance().getCachedSize(file);
        }
        return   file.getSize();
    }

    public long getCachedSize(FileItem work) {

        AnalysisState analysis = sizesByPath.get(work.getType());

        // A missing analysis or a missing path entry both yield 0 instead of an error.
        if (analysis == null) {
            return 0;
        }

        Long aLong = analysis.sizesByPath.get(getSizeKey(work));
        if(aLong != null) {
            return aLong;
        }
        return 0;

    }

    /**
     * Walks depth first with an explicit stack. Each directory sums only its direct files and
     * pushes its subdirectories, which add their own sums later. For example, /a holding a 10-byte
     * file and /a/b holding a 5-byte file leave /a/b=5, /a=15 and /=15.
     */
    private void computeSizes(HashMap<String, Long> size, FileSource source, FileItem work) {
        // walk the tree, adding sizes to each relative path and its parents


        Stack<FileItem> toCheck = new Stack<FileItem>();

        toCheck.push(work);


        while (toCheck.size() > 0) {

            long totalSize = 0;
            FileItem item = toCheck.pop();

            String key;
            if (item.isDirectory()) {
                try {

                    final List<FileItem> fileItems = source.listFiles(item);
                    if (fileItems != null) {
                        for (FileItem child : fileItems) {
                            if (child.isDirectory()) {
                                toCheck.push(child);
                            } else {
                                totalSize += child.getSize();
                            }
                        }
                    }
                } catch (FileException e) {
                    // If listing fails, the directory's key is still updated, with the 0 summed so
                    // far.
                    FileManagerApp.logError("getDirectorySize Error!");
                }

                key = getSizeKey(item);
            } else {
                totalSize += item.getSize();
                // A plain file given as the start item charges its bytes to its parent's key.
                key = PathUtils.parentPath(getSizeKey(item));
            }

            Long aLong;

            // Carries the sum up through each ancestor; the loop ends only when the key becomes
            // "/".
            while (true) {

                aLong = size.get(key);
                if (aLong != null) {
                    size.put(key, aLong + totalSize);
                } else {
                    size.put(key, totalSize);
                }

                if ("/".equals(key)) {
                    break;
                }
                key = PathUtils.parentPath(key);

            }
        }
    }



    /**
     * Per-type state: the volume root, its used bytes at start, and relative directory paths
     * mapped to accumulated bytes.
     */
    static class AnalysisState {
        FileItem root;
        HashMap<String,Long> sizesByPath = new HashMap<String, Long>();
        long totalBytes = 0;
    }

    public long totalSize(List<FileItem> list) {
        // A null list fails the assertion; directories add only their cached size.
        Assert.assertNotNull(list);
        long totalSize = 0;
        for (FileItem item : list) {
            totalSize += getSize(item);
        }
        return totalSize;
    }


    public long getTotalSpace(FileItem item) {
        Assert.assertNotNull(item);
        // Only a volume root item is accepted, and it must be a FileInfo.
        Assert.assertTrue(PathUtils.isRootItem(item));
        return ((FileInfo) item).getFile().getTotalSpace();
    }

    public void init(Context applicationContext) {

    }

    public boolean isMainStorageOverThreshold() {
        return isOverThreshold(LocationType.MAINSTORAGE.getRootPath());
    }
    public boolean isSdcardOverThreshold() {
        return isOverThreshold(LocationType.SDCARD.getRootPath());
    }
    public boolean isOverThreshold(String path){
        // An empty path gives false. With 100 GB total and 4 GB usable, usage is 96%, above the
        // default 95. A missing path reports 0 total space, 0/0 is NaN, and the comparison is
        // false.
        if(TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);

        long totalSpace = f.getTotalSpace();
        long used = (totalSpace-f.getUsableSpace());

        float ratio = used/(float)totalSpace;

        return ratio*100>thresholdPercent;

    }
}
