package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;

/**
 * Base for activities that expose their title, subtitle and content view through abstract methods.
 */
abstract public class BaseActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    public android.support.v7.app.ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }

    /**
     * @param subtitle the subtitle to set
     */
    public abstract void setSubtitleText(String subtitle);

    /**
     * @param title the title to set
     */
    public abstract void setTitleText(String title);

    public abstract View getContentView();

    /** The bar with the paste and cancel-paste buttons. */
    public abstract View getPasteBar();

    /** Goes to the home screen; reason says what asked for it. */
    public abstract void openPath(String reason);

    /** Goes to the home screen in a tab of its own. */
    public abstract void openPathInTab(String reason);

}
