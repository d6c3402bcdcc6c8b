package com.android.ex.photo.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.android.ex.photo.fragments.PhotoViewFragment;
import com.android.ex.photo.provider.PhotoContract;

/**
 * Stand-in for the AOSP photo viewer's (com.android.ex.photo) pager adapter: one
 * PhotoViewFragment per row of the photo cursor.
 */
public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    private Cursor mCursor;

    public PhotoPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /** Shows the rows of cursor instead. */
    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }

    /** The full-size image of the cursor's current row. */
    public String getPhotoUri(Cursor cursor) {
        return getString(cursor, PhotoContract.PhotoViewColumns.CONTENT_URI);
    }

    @Override
    public int getCount() {
        return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        if (!mCursor.moveToPosition(position)) {
            return null;
        }
        return PhotoViewFragment.newInstance(getPhotoUri(mCursor),
                getString(mCursor, PhotoContract.PhotoViewColumns.THUMBNAIL_URI), position);
    }

    /** Pages are rebuilt whenever the cursor changes. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }
}
