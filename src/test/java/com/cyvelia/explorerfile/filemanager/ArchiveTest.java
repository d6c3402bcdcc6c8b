/*
 * Exercises zip handling from MainActivity on real files in main storage. It covers compressing a
 * selection, extracting here or into a folder named after the zip, and answering the file-clash
 * dialog. It also covers browsing a zip in the viewer, extracting from it and changing it. Before
 * each test the storage root is emptied, CommandService is bound, and an empty media store is
 * installed. Every file or entry written by the helpers holds its own name, so a read proves which
 * path was extracted. Each action ticks rows, picks from the bottom bar's menus and waits until
 * the service has no operation left or a clash dialog appears.
 */
package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.dialog;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.idle;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.names;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.tap;
import static com.cyvelia.explorerfile.filemanager.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.fragment.AbstractFileListFragment;
import com.cyvelia.explorerfile.filemanager.fragment.ArchiveFragment;
import com.cyvelia.explorerfile.filemanager.service.CommandService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Jobs 11-13: compress to zip, extract a zip, browse inside a zip; all from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    /**
     * Main storage's root, emptied and recreated before every test.
     */
    private File root;
    private MainActivity activity;
    /**
     * The bound CommandService; its list of operations being empty is how the tests know that a
     * compress, extract or delete has finished.
     */
    private CommandService service;

    @Before
    public void setUp() {
        // the location's root was fixed by this JVM's first test: it is emptied for each test
        root = new File(LocationType.MAINSTORAGE.getRootPath());
        delete(root);
        root.mkdirs();
        // The service is bound before startApp, so the activity's bind reaches this instance and
        // its operations can be polled.
        service = AppTestSupport.bindCommandService();
        AppTestSupport.mediaStore();
    }

    private static void delete(File file) {
        // Children are deleted first because a folder must be empty to be deleted; listFiles gives
        // null for a plain file or a missing path, which ends the recursion there.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until -1, then closes the stream, so each zip entry stream
        // passed in is closed here.
        for (int b = in.read(); b >= 0; b = in.read()) {
            out.write(b);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** Files (or zip entries) each holding its own name. */
    private static File zip(File file, String... names) throws Exception {
        // Entries are written in argument order with no directory entries, so folder d exists only
        // through the path "d/x.txt", whose content is "d/x.txt".
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes("UTF-8"));
        }
        out.close();
        return file;
    }

    private void files(String... names) throws Exception {
        for (String name : names) {
            // Parent folders are made first, so a nested name such as docs/one.txt can be written
            // into a fresh root.
            new File(root, name).getParentFile().mkdirs();
            Files.write(new File(root, name).toPath(), name.getBytes("UTF-8"));
        }
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<String>();
        ZipFile z = new ZipFile(zip);
        for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); ) {
            names.add(e.nextElement().getName());
        }
        z.close();
        // The names are sorted so that assertions do not depend on the order in which the zip
        // stores its entries.
        Collections.sort(names);
        return names;
    }

    private AbstractFileListFragment openStorage() throws Exception {
        activity = AppTestSupport.startApp();
        // Opening the location is asynchronous; current then polls until rows appear.
        activity.openBookmark(Bookmark.fromType(activity, LocationType.MAINSTORAGE), "test", false);
        return current();
    }

    private AbstractFileListFragment current() throws Exception {
        idle();
        final AbstractFileListFragment f = (AbstractFileListFragment) activity.getCurrentFragment();
        // Waits for at least one row, so the location must hold a file; an empty one makes waitFor
        // time out after 20 seconds.
        waitFor(() -> !names(f).isEmpty());
        return f;
    }

    /** Ticks the rows, then picks the item of the bottom bar's "more" menu. */
    private static void selectAndPick(AbstractFileListFragment f, int menuId, String... names) {
        for (String name : names) {
            tap(f, name, false);
        }
        AppTestSupport.click(f.getView(), R.id.bottom_menu_more);
        // performIdentifierAction returns true only when the menu handled the id, so this asserts
        // that the action was offered for this selection.
        assertTrue(f.getMoreMenu().getMenu().performIdentifierAction(menuId, 0));
        idle();
    }

    /** Presses the button of the shown dialog, then waits until the operation ends or asks about a clash. */
    private void press(String tag, int button) throws Exception {
        dialog(activity, tag).getButton(button).performClick();
        idle();
        // There are two ways out: the operation ends, or it pauses on a clash; in the second case
        // the test calls press again on "file_conflict_dialog".
        waitFor(() -> service.getOperations().isEmpty()
                || activity.getSupportFragmentManager().findFragmentByTag("file_conflict_dialog") != null);
    }

    /** Taps the zip in main storage; the system hands it (ACTION_VIEW) to the app's own viewer. */
    private AbstractFileListFragment openArchive(String name) throws Exception {
        tap(openStorage(), name, true);
        // The tap only records the ACTION_VIEW intent; handing it back to the running activity
        // through the controller makes that activity show the archive fragment.
        Intent view = shadowOf(activity).getNextStartedActivity();
        AppTestSupport.controller.newIntent(view);
        AbstractFileListFragment archive = current();
        assertTrue(archive instanceof ArchiveFragment);
        return archive;
    }

    private void compress(AbstractFileListFragment f, String name, String... names) throws Exception {
        selectAndPick(f, R.id.menu_compress, names);
        ((EditText) dialog(activity, "compressFileName").findViewById(R.id.compress_file_name_et_compress_file_name))
                .setText(name);
        press("compressFileName", DialogInterface.BUTTON_POSITIVE);
    }

    private void extract(AbstractFileListFragment f, String zipName, int mode) throws Exception {
        selectAndPick(f, R.id.menu_extract, zipName);
        AlertDialog d = dialog(activity, "extract");
        // the dialog's arguments name the archive: its title
        assertEquals(zipName, ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        d.getListView().performItemClick(null, mode, mode);
        idle();
        // The same two-way wait as in press: a clash leaves the operation pending, and the test
        // then answers the dialog.
        waitFor(() -> service.getOperations().isEmpty()
                || activity.getSupportFragmentManager().findFragmentByTag("file_conflict_dialog") != null);
    }

    @Test
    public void compressToZip() throws Exception {
        files("docs/one.txt", "a.txt", "b.txt");
        // Ticking the folder docs compresses it with its content, giving a "docs/" entry and
        // "docs/one.txt"; the typed name "pack" becomes pack.zip.
        compress(openStorage(), "pack", "docs", "a.txt", "b.txt");
        File zip = new File(root, "pack.zip");
        assertEquals(Arrays.asList("a.txt", "b.txt", "docs/", "docs/one.txt"), entries(zip));
        ZipFile z = new ZipFile(zip);
        assertEquals("docs/one.txt", read(z.getInputStream(z.getEntry("docs/one.txt"))));
        z.close();
    }

    /** An existing zip is replaced only after ConflictListener is answered (overwrite). */
    @Test
    public void compressAsksBeforeReplacingZip() throws Exception {
        files("a.txt", "b.txt");
        AbstractFileListFragment f = openStorage();
        compress(f, "pack", "a.txt");
        // Waits until pack.zip is listed and no operation runs, so the second compress ticks rows
        // of the reloaded list.
        AppTestSupport.waitForList(f, "pack.zip");
        compress(f, "pack", "b.txt");
        // The second compress stopped at the clash dialog, and until it is answered the old zip
        // still holds only a.txt.
        assertEquals(Arrays.asList("a.txt"), entries(new File(root, "pack.zip")));
        press("file_conflict_dialog", DialogInterface.BUTTON_POSITIVE);
        // The positive answer overwrites, so the zip now holds only the newly selected b.txt.
        assertEquals(Arrays.asList("b.txt"), entries(new File(root, "pack.zip")));
    }

    /** Extract here (0) and into a folder named after the zip (1), which is made even for a zip with no entries. */
    @Test
    public void extractZip() throws Exception {
        zip(new File(root, "arc.zip"), "d/x.txt", "y.txt");
        // an empty zip: just its end record
        Files.write(new File(root, "none.zip").toPath(), new byte[] {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        AbstractFileListFragment f = openStorage();
        // Mode 0 writes the entries straight into the root, creating folder d from the path
        // d/x.txt.
        extract(f, "arc.zip", 0);
        assertEquals("d/x.txt", read(new File(root, "d/x.txt")));
        assertEquals("y.txt", read(new File(root, "y.txt")));
        // the next tick goes on the reloaded list
        AppTestSupport.waitForList(f, "d", "y.txt");
        // Mode 1 writes the same entries under a new folder, arc, which is named after arc.zip
        // without its extension.
        extract(f, "arc.zip", 1);
        assertEquals("d/x.txt", read(new File(root, "arc/d/x.txt")));
        assertEquals("y.txt", read(new File(root, "arc/y.txt")));
        AppTestSupport.waitForList(f, "arc");
        // Extracting none.zip into its own folder must still create "none", although there is no
        // entry to write.
        extract(f, "none.zip", 1);
        assertTrue(new File(root, "none").isDirectory());
    }

    /** An existing file is asked about per entry (skip, then overwrite); "../x" is never written. */
    @Test
    public void extractAsksOnClashAndStaysInTarget() throws Exception {
        // Followed as a path, the entry "../x" would land in the root's parent; the last assertion
        // checks that nothing appears there.
        zip(new File(root, "arc.zip"), "../x", "y.txt");
        File mine = new File(root, "y.txt");
        Files.write(mine.toPath(), "mine".getBytes("UTF-8"));
        AbstractFileListFragment f = openStorage();
        extract(f, "arc.zip", 0);
        // The negative answer skips the clashing y.txt, so the existing content "mine" is kept.
        press("file_conflict_dialog", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("mine", read(mine));
        extract(f, "arc.zip", 0);
        // A second extract asks again; the positive answer overwrites y.txt with the entry's
        // content.
        press("file_conflict_dialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals("y.txt", read(mine));
        assertFalse(new File(root.getParentFile(), "x").exists());
    }

    @Test
    public void archiveViewer() throws Exception {
        zip(new File(root, "arc.zip"), "d/x.txt", "d/z.txt", "y.txt");
        final AbstractFileListFragment archive = openArchive("arc.zip");
        // Opening folder d inside the zip lists only its two entries, which the test polls for.
        tap(archive, "d", true);
        waitFor(() -> names(archive).equals(Arrays.asList("x.txt", "z.txt")));
        selectAndPick(archive, R.id.menu_extract, "x.txt");
        // Extracting from the viewer asks for a target folder through the "directory" dialog
        // instead of offering the here or folder choice.
        final AlertDialog choose = dialog(activity, "directory");
        final ListView dirs = (ListView) choose.findViewById(R.id.dialog_choose_extract_path_lv_directory);
        View up = choose.findViewById(R.id.dialog_choose_extract_path_ib_up);
        // back to the location list while a location still opens, and from an empty folder (Download, listed last)
        dirs.performItemClick(null, 0, 0);
        up.performClick();
        idle();
        // Download is created only now, so it is an existing but empty folder; opening it hides
        // the directory list, and going up shows the list again.
        new File(LocationType.DOWNLOAD.getRootPath()).mkdirs();
        final int download = dirs.getCount() - 1;
        dirs.performItemClick(null, download, download);
        waitFor(() -> dirs.getVisibility() == View.GONE);
        up.performClick();
        assertEquals(View.VISIBLE, dirs.getVisibility());
        // the folder chooser: main storage
        dirs.performItemClick(null, 0, 0);
        waitFor(() -> choose.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        press("directory", DialogInterface.BUTTON_POSITIVE);
        // Only the ticked x.txt is extracted, and it keeps its path d/ from inside the zip, while
        // z.txt stays out.
        assertEquals("d/x.txt", read(new File(root, "d/x.txt")));
        assertFalse(new File(root, "d/z.txt").exists());
    }

    /** A zip changed in the viewer is written anew when the viewer closes. */
    @Test
    public void archiveViewerUpdatesChangedZip() throws Exception {
        File zip = zip(new File(root, "arc.zip"), "d/x.txt", "y.txt");
        AbstractFileListFragment archive = openArchive("arc.zip");
        tap(archive, "y.txt", false);
        AppTestSupport.click(archive.getView(), R.id.bottom_menu_delete);
        final AlertDialog confirm = dialog(activity, "delete");
        // The delete dialog counts the files first; its OK button is enabled only after that.
        waitFor(() -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        press("delete", DialogInterface.BUTTON_POSITIVE);
        // Leaving the viewer is what writes the changed zip; the rewritten file holds a "d/"
        // directory entry and d/x.txt, and no y.txt.
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("d/", "d/x.txt"), entries(zip));
    }
}
