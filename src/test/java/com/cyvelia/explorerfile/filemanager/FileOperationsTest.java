/*
 * Tests selection, copy, cut, paste, create, rename, delete, properties and paste name clashes on
 * real folders of main storage. open starts the app, binds the command service, sets up the media
 * store and opens main storage. browse then moves the fragment to a folder and waits until that
 * folder is listed. The activity and fragment are kept in fields for the helpers.
 * pasteOntoSameName builds a clash between a 3-byte and an 8-byte a.txt, so each clash test can
 * tell by length which content survived.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.FileProgressActivity;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.FileUtils;
import com.cyvelia.explorerfile.filemanager.fragment.AbstractFileListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

    /**
     * Both fields are set by open and used by every helper below, so open has to run first in each
     * test.
     */
    private MainActivity activity;
    private AbstractFileListFragment fragment;

    private static File write(File file, String text) throws IOException {
        // Makes any missing parent folders, then writes the text as UTF-8, so for the ASCII
        // strings used here the byte count equals the character count.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * A folder of main storage for this test. Main storage keeps the root path that it read first
     * (LocationType holds it), so every test of this class works under that one.
     */
    private static File folder(String name) {
        // Each test passes its own name, which keeps its files apart from those of other tests
        // under the same root.
        File dir = new File(LocationType.MAINSTORAGE.getRootPath(), name);
        dir.mkdirs();
        return dir;
    }

    /** MainActivity started, main storage opened in its tab, and the folder listed. */
    private void open(File dir) throws Exception {
        activity = AppTestSupport.startApp();
        AppTestSupport.bindCommandService();
        AppTestSupport.mediaStore();
        // Main storage is opened from a bookmark of the MAINSTORAGE type, and the current fragment
        // is then cast to AbstractFileListFragment for path changes and selection.
        activity.openBookmark(Bookmark.fromType(activity, LocationType.MAINSTORAGE), "test", false);
        AppTestSupport.idle();
        fragment = (AbstractFileListFragment) activity.getCurrentFragment();
        browse(dir);
    }

    private void browse(final File dir) throws Exception {
        // The wait holds only when the current path matches and the row count equals the folder's
        // entry count, so a folder holding an entry the list leaves out, such as the dot-prefixed
        // name in BrowseTest, would never match.
        fragment.onPathSelected(dir.getAbsolutePath());
        AppTestSupport.waitFor(() -> dir.getAbsolutePath().equals(fragment.getCurrentPath())
                && list().getCount() == dir.list().length);
    }

    private AbsListView list() {
        return AppTestSupport.fileList(fragment);
    }

    private void check(String... names) {
        for (String name : names) {
            // Each name is tapped with false, which these tests use to add that item to the
            // selection, one name at a time in the given order.
            AppTestSupport.tap(fragment, name, false);
        }
    }

    private void click(View root, int id) {
        AppTestSupport.click(root, id);
    }

    private AlertDialog dialog(String tag) {
        // Returns null when no fragment has the tag, so tests can assert that a dialog has closed;
        // only otherwise is AppTestSupport.dialog asked for it.
        return activity.getSupportFragmentManager().findFragmentByTag(tag) == null ? null
                : AppTestSupport.dialog(activity, tag);
    }

    /** Types the name into the open name dialog and presses OK. */
    private void enterName(String tag, String name) {
        ((EditText) dialog(tag).findViewById(R.id.file_name)).setText(name);
        // dialog(tag) is looked up again here, so the dialog has to still be showing for the click
        // to reach it.
        dialog(tag).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    @Test
    public void selectionMode() throws Exception {
        File dir = folder("select");
        write(new File(dir, "a.txt"), "a");
        write(new File(dir, "b.txt"), "b");
        write(new File(dir, "c.txt"), "c");
        open(dir);
        View bar = fragment.getView().findViewById(R.id.bottom_menu_layout);
        // The bottom bar stays hidden until an item is checked.
        assertEquals(View.GONE, bar.getVisibility());
        check("a.txt");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.findViewById(R.id.bottom_menu_rename).isEnabled());
        check("b.txt");
        // Rename is enabled with one checked item and disabled once two are checked.
        assertFalse(bar.findViewById(R.id.bottom_menu_rename).isEnabled());
        click(activity.getWindow().getDecorView(), R.id.menu_select_all);
        assertEquals(3, list().getCheckedItemCount());
        // The second select-all press clears every check, and with nothing checked the bar hides
        // again.
        click(activity.getWindow().getDecorView(), R.id.menu_select_all);
        assertEquals(0, list().getCheckedItemCount());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void copyAndPasteFiles() throws Exception {
        File root = folder("copyAndPasteFiles");
        File src = new File(root, "src");
        write(new File(src, "a.txt"), "alpha");
        write(new File(src, "b.txt"), "beta");
        write(new File(src, "c.txt"), "gamma");
        File dst = new File(root, "dst");
        dst.mkdirs();
        open(src);
        // Only a.txt and b.txt are checked, so c.txt must not reach dst.
        check("a.txt", "b.txt");
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.bottom_menu_layout).getVisibility());
        click(fragment.getView(), R.id.bottom_menu_copy);
        assertEquals(View.VISIBLE, activity.getPasteBar().getVisibility());
        browse(dst);
        click(activity.getPasteBar(), R.id.bottom_menu_paste);
        // 4 and 5 bytes are the lengths of beta and alpha, and two rows show that only the checked
        // files were pasted.
        AppTestSupport.waitFor(() -> new File(dst, "b.txt").length() == 4 && list().getCount() == 2);
        assertEquals(5, new File(dst, "a.txt").length());
        assertFalse(new File(dst, "c.txt").exists());
        // A copy leaves the source in place.
        assertTrue(new File(src, "a.txt").exists());
    }

    @Test
    public void cutAndPasteFolder() throws Exception {
        File root = folder("cutAndPasteFolder");
        write(new File(root, "docs/inner/x.txt"), "x");
        File dst = new File(root, "dst");
        dst.mkdirs();
        open(root);
        check("docs");
        click(fragment.getView(), R.id.bottom_menu_cut);
        browse(dst);
        click(activity.getPasteBar(), R.id.bottom_menu_paste);
        // The wait holds once docs is gone from root and dst lists one row, showing that the
        // folder moved together with its nested file.
        AppTestSupport.waitFor(() -> !new File(root, "docs").exists() && list().getCount() == 1);
        assertEquals(1, new File(dst, "docs/inner/x.txt").length());
        // The paste bar hides after a cut has been pasted.
        assertEquals(View.GONE, activity.getPasteBar().getVisibility());
    }

    @Test
    public void createFolderAndFile() throws Exception {
        File dir = folder("new");
        open(dir);
        shadowOf(activity).clickMenuItem(R.id.menu_new_folder);
        AppTestSupport.idle();
        // Creating a folder and creating a file both use the createFileName dialog tag.
        enterName("createFileName", "folder");
        AppTestSupport.waitFor(() -> new File(dir, "folder").isDirectory() && list().getCount() == 1);
        shadowOf(activity).clickMenuItem(R.id.menu_new_file);
        AppTestSupport.idle();
        // The name contains a comma and spaces, and the file must be created under exactly that
        // name.
        enterName("createFileName", "draft, v2.txt");
        AppTestSupport.waitFor(() -> new File(dir, "draft, v2.txt").isFile() && list().getCount() == 2);
    }

    @Test
    public void renameFile() throws Exception {
        File dir = folder("ren");
        write(new File(dir, "old.txt"), "text");
        open(dir);
        check("old.txt");
        click(fragment.getView(), R.id.bottom_menu_rename);
        // A name of a single space is refused: a toast appears, the dialog stays open and old.txt
        // is left as it was.
        enterName("rename", " ");
        assertEquals(activity.getString(R.string.file_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog("rename") != null && new File(dir, "old.txt").exists());
        enterName("rename", "new.txt");
        // 4 bytes is the length of the text "text", so the content moved along with the new name.
        AppTestSupport.waitFor(() -> new File(dir, "new.txt").length() == 4 && !new File(dir, "old.txt").exists());
    }

    @Test
    public void deleteFolderWithFiles() throws Exception {
        File root = folder("deleteFolderWithFiles");
        write(new File(root, "trash/a.txt"), "a");
        write(new File(root, "trash/sub/b.txt"), "b");
        open(root);
        check("trash");
        click(fragment.getView(), R.id.bottom_menu_delete);
        final Button ok = dialog("delete").getButton(DialogInterface.BUTTON_POSITIVE);
        // The OK button is awaited before it is used, and the folder must still exist until it is
        // pressed.
        AppTestSupport.waitFor(() -> ok.getVisibility() == View.VISIBLE);
        assertTrue(new File(root, "trash").exists());
        ok.performClick();
        AppTestSupport.waitFor(() -> !new File(root, "trash").exists());
    }

    @Test
    public void propertiesShowFolderTotals() throws Exception {
        File root = folder("propertiesShowFolderTotals");
        write(new File(root, "stats/a.txt"), "12345");
        write(new File(root, "stats/sub/b.txt"), "12345");
        open(root);
        check("stats");
        click(fragment.getView(), R.id.bottom_menu_more);
        assertTrue(fragment.getMoreMenu().getMenu().performIdentifierAction(R.id.menu_properties, 0));
        AppTestSupport.idle();
        final AlertDialog props = dialog("properties");
        final TextView size = props.findViewById(R.id.file_size);
        // a.txt and sub/b.txt hold 5 bytes each, giving the folder a total of 10; the expected
        // text joins the formatted size and the count string with a newline.
        String totals = FileUtils.formatFileSize(10) + "\n" + activity.getString(R.string.delete_file_count, 2, 2);
        AppTestSupport.waitFor(() -> size.getText().toString().equals(totals));
        assertEquals(activity.getString(R.string.filetype_folder),
                ((TextView) props.findViewById(R.id.file_type)).getText().toString());
    }

    /** Copies or cuts (command) src/a.txt ("new") onto dst, which holds an a.txt ("old text"): the paste stops at the clash. */
    private File pasteOntoSameName(File root, int command) throws Exception {
        write(new File(root, "src/a.txt"), "new");
        File dst = new File(root, "dst");
        write(new File(dst, "a.txt"), "old text");
        open(new File(root, "src"));
        check("a.txt");
        // command is a bottom-menu id, either R.id.bottom_menu_copy or R.id.bottom_menu_cut, as
        // passed by the callers.
        click(fragment.getView(), command);
        browse(dst);
        click(activity.getPasteBar(), R.id.bottom_menu_paste);
        // Returns only once the conflict dialog is shown, so callers can press its buttons
        // straight away.
        AppTestSupport.waitFor(() -> dialog("file_conflict_dialog") != null);
        return dst;
    }

    @Test
    public void pasteNameClashKeepsBothByRenaming() throws Exception {
        File dst = pasteOntoSameName(folder("clash"), R.id.bottom_menu_copy);
        // The neutral button keeps both files: the old 8-byte a.txt stays, and the 3-byte copy
        // gets the copy postfix in its name, placed before the extension.
        dialog("file_conflict_dialog").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestSupport.waitFor(() -> list().getCount() == 2);
        assertEquals(8, new File(dst, "a.txt").length());
        assertEquals(3, new File(dst, "a " + activity.getString(R.string.copy_postfix) + ".txt").length());
    }

    @Test
    public void pasteNameClashOverwritesByCopy() throws Exception {
        File root = folder("overwriteCopy");
        File dst = pasteOntoSameName(root, R.id.bottom_menu_copy);
        dialog("file_conflict_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button overwrites, so a.txt becomes 3 bytes, and an empty operation list
        // shows that the command service has finished.
        AppTestSupport.waitFor(() -> new File(dst, "a.txt").length() == 3 && AppTestSupport.commandService.getOperations().isEmpty());
        assertEquals(activity.getResources().getQuantityString(R.plurals.copied_items_plurals, 1, 1),
                ShadowToast.getTextOfLatestToast());
        // A copy that overwrites still keeps its source.
        assertTrue(new File(root, "src/a.txt").exists());
    }

    @Test
    public void pasteNameClashOverwritesByCut() throws Exception {
        File root = folder("overwriteCut");
        File dst = pasteOntoSameName(root, R.id.bottom_menu_cut);
        dialog("file_conflict_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A cut that overwrites removes its source.
        AppTestSupport.waitFor(() -> !new File(root, "src/a.txt").exists() && AppTestSupport.commandService.getOperations().isEmpty());
        assertEquals(3, new File(dst, "a.txt").length());
    }

    @Test
    public void cancelDuringNameClashClosesItsDialog() throws Exception {
        File dst = pasteOntoSameName(folder("cancelClash"), R.id.bottom_menu_copy);
        // The negative button of the progress dialog cancels the whole paste, which also closes
        // the pending conflict dialog.
        dialog("file_progress_dialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertEquals(activity.getString(R.string.paste_cancelled), ShadowToast.getTextOfLatestToast());
        assertNull(dialog("file_conflict_dialog"));
        // dst keeps only its original a.txt, so nothing was written for the cancelled copy.
        assertEquals("[a.txt]", java.util.Arrays.toString(dst.list()));
    }

    @Test
    public void hiddenPasteIsCancelledFromProgressList() throws Exception {
        File dst = pasteOntoSameName(folder("hidden"), R.id.bottom_menu_copy);
        // The positive button of the progress dialog hides that dialog while the clash is still
        // pending.
        dialog("file_progress_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertNull(dialog("file_progress_dialog"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The content intent of the first notification is used to open the progress list.
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        AppTestSupport.controller.pause(); // the progress list covers MainActivity and its clash dialog
        FileProgressActivity progress = Robolectric.buildActivity(FileProgressActivity.class, open).setup().get();
        AppTestSupport.idle();
        ListView operations = progress.findViewById(R.id.file_progress_lv_list);
        assertEquals(1, operations.getCount());
        // The cancel button of the first row stops the one pending operation.
        operations.getChildAt(0).findViewById(R.id.file_progress_item_ib_cancel).performClick();
        AppTestSupport.waitFor(() -> operations.getCount() == 0);
        assertEquals(activity.getString(R.string.paste_cancelled), ShadowToast.getTextOfLatestToast());
        assertEquals(1, dst.list().length);
        // Cancelling also removes the progress notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        AppTestSupport.controller.resume();
        AppTestSupport.idle();
        // Back in MainActivity, the conflict dialog is gone as well.
        assertNull(dialog("file_conflict_dialog"));
    }
}
