/*
 * Loads the whole content of the intent's Uri as UTF-8 into a single full-screen EditText and
 * keeps that loaded text as originalText, the baseline for saving. onCreate ends the activity when
 * there is no Uri or the read fails, so the other methods can rely on uri and originalText being
 * set. On back the current text is compared with the baseline and written over the Uri only when
 * the two differ.
 */
package com.cyvelia.explorerfile.filemanager.texteditor;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.EditText;

import com.cyvelia.explorerfile.filemanager.FileManagerApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain text editor for the Uri it is opened with (ACTION_VIEW, text/plain). Back writes the text
 * back to that Uri when it was changed.
 */
public class TextEditorActivity extends AppCompatActivity {
    private Uri uri;
    private EditText editText;
    private String originalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing Uri ends the activity before any view is built, so uri is never null in read,
        // save or onBackPressed.
        uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        setTitle(uri.getLastPathSegment());

        editText = new EditText(this);
        editText.setGravity(Gravity.TOP | Gravity.START);
        setContentView(editText);

        try {
            // The file is read again even after a configuration change, because onBackPressed
            // needs originalText as its baseline.
            originalText = read();
        } catch (IOException e) {
            FileManagerApp.logError("Cannot read " + uri + ": " + e);
            finish();
            return;
        }
        // The view restores an edited text itself after a configuration change.
        if (savedInstanceState == null) {
            editText.setText(originalText);
        }
    }

    private String read() throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are gathered in 8 KB chunks and decoded only once at the end, so a multi-byte
            // UTF-8 character split across two chunks still decodes correctly; the whole file is
            // held in memory.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void save(String text) throws IOException {
        // Mode "wt" truncates the target, so a shorter text leaves no tail of the old content
        // behind.
        OutputStream out = getContentResolver().openOutputStream(uri, "wt");
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    @Override
    public void onBackPressed() {
        String text = editText.getText().toString();
        if (!text.equals(originalText)) {
            try {
                save(text);
                originalText = text;
            } catch (IOException e) {
                // A failed save is only logged; the activity still goes back below.
                FileManagerApp.logError("Cannot save " + uri + ": " + e);
            }
        }
        super.onBackPressed();
    }
}
