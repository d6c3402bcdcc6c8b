/*
 * Drives the main-storage file source end to end on a real folder under the storage root. The
 * factory builds the source, `open()` comes before any other call, and `close()` ends the test.
 * Each step checks its effect through the source and also directly with `java.io.File`. Steps run
 * in a fixed order because later ones depend on earlier ones: `c.txt` exists only after the
 * rename, and the sort checks use the two files still left.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSorter;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.exception.NotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The file-source core on main storage: list, read, create, rename, delete, its errors, and the sort orders. */
@RunWith(RobolectricTestRunner.class)
public class FileSourceTest {

    /**
     * Writes the text as UTF-8 bytes over any existing content, so an ASCII text's byte length
     * equals its character count; "bb" gives 2 bytes, which the size sort later relies on.
     */
    private static File write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * Keeps the items' order, so assertions on the string form check ordering as well as content.
     */
    private static List<String> names(List<FileItem> items) {
        List<String> names = new ArrayList<String>();
        for (FileItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void mainStorageThroughTheFactory() throws Exception {
        AppTestSupport.startApp();
        AppTestSupport.mediaStore();
        // A subfolder named core keeps the test's files apart from anything else under the storage
        // root.
        File root = new File(LocationType.MAINSTORAGE.getRootPath(), "core");
        root.mkdirs();
        write(new File(root, "b.txt"), "bb");
        write(new File(root, "a.txt"), "a");
        write(new File(root, ".hidden"), "h");

        // Built through the factory rather than directly, so the factory's choice of source for
        // MAINSTORAGE is exercised too.
        FileSource source = FileInfoLoaderFactory.create(LocationType.MAINSTORAGE, 0);
        source.open();
        FileItem folder = source.getFile(root.getPath());
        List<FileItem> all = source.listFiles(folder);
        // `listFiles` returns hidden entries as well, three here including `.hidden`; hiding
        // happens only through `withoutHidden`.
        assertEquals(3, all.size());
        List<String> shown = names(source.getFileSystem().withoutHidden(all));
        // Sorted before comparing, so the check does not depend on the order the listing returns.
        Collections.sort(shown);
        assertEquals("[a.txt, b.txt]", shown.toString());

        InputStream in = source.openInputStream(source.getFile(new File(root, "b.txt").getPath()));
        // `b.txt` holds "bb", so the first byte read is the char 'b'.
        assertEquals('b', in.read());
        in.close();

        assertTrue(source.createFolder(new File(root, "sub").getPath(), false));
        assertTrue(new File(root, "sub").isDirectory());
        // `rename` takes the existing item and an item for a target path that does not exist yet;
        // both trailing arguments are passed as null.
        assertTrue(source.rename(source.getFile(new File(root, "a.txt").getPath()),
                source.getFile(new File(root, "c.txt").getPath()), null, null));
        assertTrue(new File(root, "c.txt").isFile());
        assertFalse(new File(root, "a.txt").exists());
        assertTrue(source.delete(source.getFile(new File(root, "c.txt").getPath())));
        assertFalse(new File(root, "c.txt").exists());

        // a missing folder gives its FileException (root reads every folder, so no unreadable case here)
        try {
            source.listFiles(source.getFile(new File(root, "missing").getPath()));
            fail();
        } catch (NotFoundException expected) {
        }

        // sort orders: by name both ways, by size largest first
        List<FileItem> files = new ArrayList<FileItem>();
        // After the rename and delete, `b.txt` (2 bytes) and `.hidden` (1 byte) are the files
        // whose sizes are known.
        files.add(source.getFile(new File(root, "b.txt").getPath()));
        files.add(source.getFile(new File(root, ".hidden").getPath()));
        Collections.sort(files, FileSorter.forSortOrder("NameDown", false).getComparator());
        assertEquals("[b.txt, .hidden]", names(files).toString());
        // NameUp puts the dot-prefixed name first, matching character order where '.' comes before
        // 'b'; NameDown gives the reverse.
        Collections.sort(files, FileSorter.forSortOrder("NameUp", false).getComparator());
        assertEquals("[.hidden, b.txt]", names(files).toString());
        // SizeDown puts the 2-byte `b.txt` ahead of the 1-byte `.hidden`.
        Collections.sort(files, FileSorter.forSortOrder("SizeDown", false).getComparator());
        assertEquals("[b.txt, .hidden]", names(files).toString());
        source.close();
    }
}
