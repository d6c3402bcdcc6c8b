/*
 * Builds its controller in onCreate through the overridable createController() and passes onCreate
 * and onResume to it. The controller reaches the action bar through a wrapper that does nothing
 * when the theme gives no support action bar.
 */
package com.android.ex.photo;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Stand-in for the AOSP photo viewer's (com.android.ex.photo) activity: it shows the photos of
 * a cursor one page each, driven by the controller that createController() builds.
 */
public class PhotoViewActivity extends AppCompatActivity implements PhotoViewController.ActivityInterface {
    private PhotoViewController mController;
    private final ActionBarInterface mActionBar = new ActionBarWrapper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mController = createController();
        mController.onCreate(savedInstanceState);
    }

    protected PhotoViewController createController() {
        return new PhotoViewController(this);
    }

    @Override
    public PhotoViewController getController() {
        return mController;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mController.onResume();
    }

    /** Up closes the viewer. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public ActionBarInterface getActionBarInterface() {
        return mActionBar;
    }

    /** Passes to the support action bar, if the theme gives one. */
    private class ActionBarWrapper implements ActionBarInterface {
        @Override
        public void setTitle(CharSequence title) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        }

        @Override
        public void setSubtitle(CharSequence subtitle) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(subtitle);
            }
        }

        @Override
        public void show() {
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
        }

        @Override
        public void hide() {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
    }
}
