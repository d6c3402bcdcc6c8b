package com.android.ex.photo;

/**
 * Stand-in for the AOSP photo viewer's (com.android.ex.photo) view of the activity's action bar.
 */
public interface ActionBarInterface {
    void setTitle(CharSequence title);

    void setSubtitle(CharSequence subtitle);

    void show();

    void hide();
}
