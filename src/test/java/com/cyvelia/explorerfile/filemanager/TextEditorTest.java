/*
 * Opens a text file from main storage through the app and edits it. The tap must start
 * TextEditorActivity, which the test builds from the recorded intent. The test checks the editor's
 * title and loaded text, replaces the text, and presses back; the file on disk must then hold the
 * new text.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.texteditor.TextEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TextEditorTest {

    /** A tapped .txt file opens in the editor with its text; the edit is saved on back. */
    @Test
    public void textEditor() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "note.txt");
        FileOutputStream out = new FileOutputStream(file);
        // The 18-byte draft is longer than the 5-byte "final" saved later, so the exact match at
        // the end also shows that the file is truncated rather than overwritten in place with the
        // old tail left.
        out.write("first draft, long".getBytes("UTF-8"));
        out.close();
        final MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.openHomeTile(activity, LocationType.MAINSTORAGE);
        AppTestSupport.waitFor(() -> AppTestSupport.names(activity.getCurrentFragment()).contains("note.txt"));
        AppTestSupport.tap(activity.getCurrentFragment(), "note.txt", true);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextEditorActivity.class.getName(), intent.getComponent().getClassName());
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
        assertEquals("note.txt", AppTestSupport.actionBarTitle(editor));
        // The text field is found as the window's focused view, so the editor must give it focus
        // on start.
        EditText text = (EditText) editor.findViewById(android.R.id.content).getRootView().findFocus();
        assertEquals("first draft, long", text.getText().toString());
        text.setText("final");
        editor.onBackPressed();
        assertEquals("final", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
