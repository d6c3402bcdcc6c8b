package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.fragment.AbstractFileListFragment;
import com.cyvelia.explorerfile.filemanager.fragment.ArchiveFragment;
import com.cyvelia.explorerfile.filemanager.service.CommandService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
    private File root;
    private MainActivity activity;
    private CommandService service;

    @Before
    public void setUp() {
        // the location's root is fixed by the first test of this JVM: emptied for each test
        root = new File(LocationType.MAINSTORAGE.getRootPath());
        delete(root);
        root.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(CommandService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommandService.class),
                service.onBind(null));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            out.write(b);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** A zip holding each name with the name as its content. */
    private static File zip(File file, String... names) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes("UTF-8"));
        }
        out.close();
        return file;
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<String>();
        ZipFile z = new ZipFile(zip);
        for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); ) {
            names.add(e.nextElement().getName());
        }
        z.close();
        Collections.sort(names);
        return names;
    }

    private AbstractFileListFragment openStorage() throws Exception {
        activity = AppTestSupport.startApp();
        activity.openBookmark(Bookmark.fromType(activity, LocationType.MAINSTORAGE), "test", false);
        return current();
    }

    private AbstractFileListFragment current() throws Exception {
        AppTestSupport.idle();
        final AbstractFileListFragment f = (AbstractFileListFragment) activity.getCurrentFragment();
        AppTestSupport.waitFor(() -> list(f).getAdapter().getCount() > 0);
        return f;
    }

    private static ListView list(AbstractFileListFragment f) {
        return (ListView) f.getView().findViewById(R.id.list);
    }

    private static int row(AbstractFileListFragment f, String name) {
        ListView lv = list(f);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((FileItem) lv.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Checks the rows (selection mode), then picks the item of the bottom bar's "more" menu. */
    private static void selectAndPick(AbstractFileListFragment f, int menuId, String... names) {
        for (String name : names) {
            list(f).setItemChecked(row(f, name), true);
        }
        AppTestSupport.idle();
        f.getView().findViewById(R.id.bottom_menu_more).performClick();
        AppTestSupport.idle();
        assertTrue(f.getMoreMenu().getMenu().performIdentifierAction(menuId, 0));
        AppTestSupport.idle();
    }

    private AlertDialog dialog(String tag) {
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return d == null ? null : (AlertDialog) d.getDialog();
    }

    /** Waits until the operation has ended or asks about a clash. */
    private void waitForOperation() throws Exception {
        AppTestSupport.waitFor(() -> service.getOperations().isEmpty() || dialog("file_conflict_dialog") != null);
    }

    /** Taps the zip in main storage; the system hands it (ACTION_VIEW) to the app's own viewer. */
    private AbstractFileListFragment openArchive(String name) throws Exception {
        AbstractFileListFragment f = openStorage();
        list(f).performItemClick(null, row(f, name), 0);
        AppTestSupport.idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, activity, "performNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, view));
        AbstractFileListFragment archive = current();
        assertTrue(archive instanceof ArchiveFragment);
        return archive;
    }

    private void compress(AbstractFileListFragment f, String name, String... names) throws Exception {
        selectAndPick(f, R.id.menu_compress, names);
        AlertDialog d = dialog("compressFileName");
        ((EditText) d.findViewById(R.id.compress_file_name_et_compress_file_name)).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        waitForOperation();
    }

    private void extract(AbstractFileListFragment f, String zipName, int mode) throws Exception {
        selectAndPick(f, R.id.menu_extract, zipName);
        AlertDialog d = dialog("extract");
        // the dialog's arguments name the archive: its title
        assertEquals(zipName, ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        d.getListView().performItemClick(null, mode, mode);
        AppTestSupport.idle();
        waitForOperation();
    }

    @Test
    public void compressToZip() throws Exception {
        write(new File(root, "docs/one.txt"), "one");
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.txt"), "b");
        AbstractFileListFragment f = openStorage();
        compress(f, "pack", "docs", "a.txt", "b.txt");
        File zip = new File(root, "pack.zip");
        assertEquals(Arrays.asList("a.txt", "b.txt", "docs/", "docs/one.txt"), entries(zip));
        ZipFile z = new ZipFile(zip);
        assertEquals("one", read(z.getInputStream(z.getEntry("docs/one.txt"))));
        z.close();
    }

    @Test
    public void compressAsksBeforeReplacingZip() throws Exception {
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.txt"), "b");
        AbstractFileListFragment f = openStorage();
        compress(f, "pack", "a.txt");
        compress(f, "pack", "b.txt");
        // the zip exists: ConflictListener is asked; overwrite
        dialog("file_conflict_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        waitForOperation();
        assertEquals(Arrays.asList("b.txt"), entries(new File(root, "pack.zip")));
    }

    @Test
    public void extractZip() throws Exception {
        zip(new File(root, "arc.zip"), "d/x.txt", "y.txt");
        AbstractFileListFragment f = openStorage();
        extract(f, "arc.zip", 0);
        assertEquals("d/x.txt", read(new File(root, "d/x.txt")));
        assertEquals("y.txt", read(new File(root, "y.txt")));
        extract(f, "arc.zip", 1);
        assertEquals("d/x.txt", read(new File(root, "arc/d/x.txt")));
        assertEquals("y.txt", read(new File(root, "arc/y.txt")));
    }

    @Test
    public void extractAsksOnClashAndStaysInTarget() throws Exception {
        zip(new File(root, "arc.zip"), "../x", "y.txt");
        File mine = new File(root, "y.txt");
        write(mine, "mine");
        AbstractFileListFragment f = openStorage();
        extract(f, "arc.zip", 0);
        dialog("file_conflict_dialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        waitForOperation();
        assertEquals("mine", read(mine));
        assertFalse(new File(root.getParentFile(), "x").exists());
        extract(f, "arc.zip", 0);
        dialog("file_conflict_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        waitForOperation();
        assertEquals("y.txt", read(mine));
        assertFalse(new File(root.getParentFile(), "x").exists());
    }

    @Test
    public void archiveViewer() throws Exception {
        zip(new File(root, "arc.zip"), "d/x.txt", "d/z.txt", "y.txt");
        final AbstractFileListFragment archive = openArchive("arc.zip");
        list(archive).performItemClick(null, row(archive, "d"), 0);
        AppTestSupport.waitFor(() -> list(archive).getAdapter().getCount() == 2);
        selectAndPick(archive, R.id.menu_extract, "x.txt");
        AlertDialog choose = dialog("directory");
        choose.findViewById(R.id.dialog_choose_extract_path_lv_directory);
        ((ListView) choose.findViewById(R.id.dialog_choose_extract_path_lv_directory)).performItemClick(null, 0, 0);
        AppTestSupport.waitFor(() -> choose.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        waitForOperation();
        assertEquals("d/x.txt", read(new File(root, "d/x.txt")));
        assertFalse(new File(root, "d/z.txt").exists());
    }

    @Test
    public void archiveViewerUpdatesChangedZip() throws Exception {
        File zip = zip(new File(root, "arc.zip"), "d/x.txt", "y.txt");
        AbstractFileListFragment archive = openArchive("arc.zip");
        list(archive).setItemChecked(row(archive, "y.txt"), true);
        AppTestSupport.idle();
        archive.getView().findViewById(R.id.bottom_menu_delete).performClick();
        AppTestSupport.idle();
        AlertDialog confirm = dialog("delete");
        AppTestSupport.waitFor(() -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        waitForOperation();
        // closing the viewer writes the zip anew
        activity.onBackPressed();
        AppTestSupport.idle();
        assertEquals(Arrays.asList("d/", "d/x.txt"), entries(zip));
    }
}
