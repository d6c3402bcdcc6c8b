package com.android.ex.photo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.ex.photo.adapters.PhotoPagerAdapter;
import com.android.ex.photo.fragments.PhotoViewFragment;
import com.android.ex.photo.loaders.PhotoBitmapLoader;
import com.android.ex.photo.loaders.PhotoBitmapLoaderInterface.BitmapResult;
import com.android.ex.photo.provider.PhotoContract;

/**
 * Stand-in for the AOSP photo viewer's (com.android.ex.photo) controller: it builds the pager,
 * loads the photo list (loader 100) into the adapter, opens at the intent's "photo_index" and
 * keeps the action bar titles and the full-screen state. Subclasses supply other loaders.
 */
public class PhotoViewController implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {
    /** Loader id of the photo list. */
    public static final int LOADER_PHOTO_LIST = 100;
    /** Intent extra: the content URI of the photo list, read by the default list loader. */
    public static final String EXTRA_PHOTOS_URI = "photos_uri";
    /** Intent extra: the page to open at. */
    public static final String EXTRA_PHOTO_INDEX = "photo_index";
    /** Leaving full screen by a tap returns to it after this long. */
    private static final long FULL_SCREEN_DELAY_MS = 5000;

    /** The largest side a photo is decoded at: the longer side of the screen. */
    public static int sMaxPhotoSize;

    protected ViewPager mViewPager;
    protected PhotoPagerAdapter mAdapter;
    /** Photos in the list, -1 until it is loaded. */
    protected int mAlbumCount = -1;
    protected boolean mIsEmpty = true;
    protected String mActionBarSubtitle;

    private final ActivityInterface mActivity;
    private int mInitialIndex;
    private boolean mFullScreen;
    private final Runnable mEnterFullScreen = new Runnable() {
        @Override
        public void run() {
            setFullScreen(true, false);
        }
    };

    public PhotoViewController(ActivityInterface activity) {
        mActivity = activity;
    }

    public ActivityInterface getActivity() {
        return mActivity;
    }

    public void onCreate(Bundle savedInstanceState) {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        sMaxPhotoSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        mInitialIndex = mActivity.getIntent().getIntExtra(EXTRA_PHOTO_INDEX, 0);

        FrameLayout root = new FrameLayout(mActivity.getContext());
        root.setBackgroundColor(Color.BLACK);
        mViewPager = new ViewPager(mActivity.getContext());
        mViewPager.setId(ViewCompat.generateViewId());
        mAdapter = new PhotoPagerAdapter(mActivity.getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        root.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mActivity.setContentView(root);

        mActivity.getSupportLoaderManager().initLoader(LOADER_PHOTO_LIST, null, this);
    }

    public void onResume() {
        setFullScreen(mFullScreen, false);
    }

    /** Loads one image of a page; uri is the photo or its thumbnail. */
    public Loader<BitmapResult> onCreateBitmapLoader(int id, Bundle args, String uri) {
        return new PhotoBitmapLoader(mActivity.getContext(), uri);
    }

    /** The photo list is the intent's "photos_uri" queried with PhotoQuery.PROJECTION. */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String photosUri = mActivity.getIntent().getStringExtra(EXTRA_PHOTOS_URI);
        if (id != LOADER_PHOTO_LIST || photosUri == null) {
            return null;
        }
        return new CursorLoader(mActivity.getContext(), Uri.parse(photosUri),
                PhotoContract.PhotoQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() != LOADER_PHOTO_LIST) {
            return;
        }
        mAlbumCount = data != null ? data.getCount() : -1;
        mIsEmpty = mAlbumCount <= 0;
        mAdapter.swapCursor(data);
        if (mInitialIndex >= 0 && !mIsEmpty) {
            mViewPager.setCurrentItem(Math.min(mInitialIndex, mAlbumCount - 1), false);
            mInitialIndex = -1;
        }
        updateActionBar();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == LOADER_PHOTO_LIST) {
            mAdapter.swapCursor(null);
        }
    }

    /** Called when a page becomes the one shown and has its view. */
    public void onFragmentVisible(PhotoViewFragment fragment) {
        updateActionBar();
    }

    /** Called when a page's full image has loaded (success) or failed to. */
    public void onFragmentPhotoLoadComplete(PhotoViewFragment fragment, boolean success) {
        if (!success && fragment.getUserVisibleHint()) {
            setFullScreen(false, false);
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateActionBar();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Subtitle "n/count" for the page shown when there is more than one photo. */
    public void updateActionBar() {
        int position = mViewPager.getCurrentItem() + 1;
        if (mIsEmpty || mAlbumCount <= 1) {
            mActionBarSubtitle = null;
        } else {
            mActionBarSubtitle = position + "/" + mAlbumCount;
        }
        setActionBarTitles(mActivity.getActionBarInterface());
    }

    /** Title is the shown photo's name, subtitle mActionBarSubtitle. */
    public void setActionBarTitles(ActionBarInterface actionBar) {
        if (actionBar == null) {
            return;
        }
        String title = null;
        Cursor cursor = mAdapter.getCursor();
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(mViewPager.getCurrentItem())) {
            int column = cursor.getColumnIndex(PhotoContract.PhotoViewColumns.NAME);
            title = column >= 0 ? cursor.getString(column) : null;
        }
        actionBar.setTitle(title != null ? title : "");
        actionBar.setSubtitle(mActionBarSubtitle);
    }

    /**
     * Hides the action bar and the status bar, or shows them; when shown with setDelayedRunnable,
     * full screen comes back after a while.
     */
    public void setFullScreen(boolean fullScreen, boolean setDelayedRunnable) {
        mFullScreen = fullScreen;
        ActionBarInterface actionBar = mActivity.getActionBarInterface();
        if (actionBar != null) {
            if (fullScreen) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
        if (mViewPager != null) {
            mViewPager.setSystemUiVisibility(fullScreen
                    ? View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN : 0);
            mViewPager.removeCallbacks(mEnterFullScreen);
            if (!fullScreen && setDelayedRunnable) {
                mViewPager.postDelayed(mEnterFullScreen, FULL_SCREEN_DELAY_MS);
            }
        }
    }

    /** A tap on a photo switches between full screen and the bars. */
    public void toggleFullScreen() {
        setFullScreen(!mFullScreen, true);
    }

    /** What the controller needs of its activity (PhotoViewActivity implements it). */
    public interface ActivityInterface {
        Context getContext();

        Resources getResources();

        Intent getIntent();

        void setContentView(View view);

        FragmentManager getSupportFragmentManager();

        LoaderManager getSupportLoaderManager();

        ActionBarInterface getActionBarInterface();

        PhotoViewController getController();
    }
}
