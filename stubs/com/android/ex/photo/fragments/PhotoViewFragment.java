/*
 * One photo page, shown on a plain ImageView that only scales by pinching, between 1x and 4x
 * around the fingers; the library's page uses its own PhotoView, which also pans a zoomed photo
 * and zooms on a double tap, and this stub does neither.
 */
package com.android.ex.photo.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.ex.photo.PhotoViewController;
import com.android.ex.photo.loaders.PhotoBitmapLoaderInterface.BitmapResult;

/**
 * Stand-in for the AOSP photo viewer's (com.android.ex.photo) page: one photo, shown from its
 * thumbnail (loader 2) until the full image (loader 3) is loaded, zoomable by pinching while image
 * transforms are enabled; a tap switches full screen. Its view is the app's layout
 * "photo_fragment_view" when the app has one (the photo goes in its view "photo_view"), as an app
 * overrides the library's layout, otherwise a frame built in code.
 */
public class PhotoViewFragment extends Fragment implements LoaderManager.LoaderCallbacks<BitmapResult> {
    public static final int LOADER_ID_THUMBNAIL = 2;
    public static final int LOADER_ID_PHOTO = 3;
    private static final String ARG_PHOTO_URI = "photo_uri";
    private static final String ARG_THUMBNAIL_URI = "thumbnail_uri";
    private static final String ARG_POSITION = "position";
    private static final float MAX_SCALE = 4f;

    private String mPhotoUri;
    private String mThumbnailUri;
    private ImageView mPhotoView;
    private boolean mFullLoaded;
    private boolean mTransformsEnabled = true;

    public static PhotoViewFragment newInstance(String photoUri, String thumbnailUri, int position) {
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_URI, photoUri);
        args.putString(ARG_THUMBNAIL_URI, thumbnailUri);
        args.putInt(ARG_POSITION, position);
        PhotoViewFragment fragment = new PhotoViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotoUri = getArguments().getString(ARG_PHOTO_URI);
        mThumbnailUri = getArguments().getString(ARG_THUMBNAIL_URI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Resources resources = context.getResources();
        mPhotoView = new ImageView(context);
        View view;
        // The layout is looked up by name at run time, and when the app has none, a bare frame is
        // built in code. The library's page always inflates its own photo_fragment_view layout, so
        // it has no such fallback.
        int layout = resources.getIdentifier("photo_fragment_view", "layout", context.getPackageName());
        View appPhotoView = null;
        if (layout != 0) {
            view = inflater.inflate(layout, container, false);
            appPhotoView = view.findViewById(resources.getIdentifier("photo_view", "id", context.getPackageName()));
        } else {
            view = new FrameLayout(context);
        }
        if (appPhotoView instanceof ImageView) {
            mPhotoView = (ImageView) appPhotoView;
        } else {
            ((ViewGroup) view).addView(mPhotoView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().toggleFullScreen();
            }
        });
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (!mTransformsEnabled) {
                            return false;
                        }
                        float scale = Math.max(1f, Math.min(MAX_SCALE,
                                mPhotoView.getScaleX() * detector.getScaleFactor()));
                        mPhotoView.setPivotX(detector.getFocusX());
                        mPhotoView.setPivotY(detector.getFocusY());
                        mPhotoView.setScaleX(scale);
                        mPhotoView.setScaleY(scale);
                        return true;
                    }
                });
        mPhotoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                return false;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mThumbnailUri != null) {
            getLoaderManager().initLoader(LOADER_ID_THUMBNAIL, null, this);
        }
        getLoaderManager().initLoader(LOADER_ID_PHOTO, null, this);
        if (getUserVisibleHint()) {
            getController().onFragmentVisible(this);
        }
    }

    /** The pager marks the page shown as visible. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null && getActivity() != null) {
            getController().onFragmentVisible(this);
        }
    }

    public String getPhotoUri() {
        return mPhotoUri;
    }

    /** Allows or stops pinch zoom; stopping it also undoes any zoom. */
    public void enableImageTransforms(boolean enable) {
        mTransformsEnabled = enable;
        if (!enable && mPhotoView != null) {
            mPhotoView.setScaleX(1f);
            mPhotoView.setScaleY(1f);
        }
    }

    @Override
    public Loader<BitmapResult> onCreateLoader(int id, Bundle args) {
        return getController().onCreateBitmapLoader(id, args, id == LOADER_ID_THUMBNAIL ? mThumbnailUri : mPhotoUri);
    }

    @Override
    public void onLoadFinished(Loader<BitmapResult> loader, BitmapResult result) {
        if (getView() == null) {
            return;
        }
        boolean loaded = result != null && result.bitmap != null;
        if (loader.getId() == LOADER_ID_THUMBNAIL) {
            if (loaded && !mFullLoaded) {
                mPhotoView.setImageBitmap(result.bitmap);
            }
        } else if (loader.getId() == LOADER_ID_PHOTO) {
            mFullLoaded = loaded;
            if (loaded) {
                mPhotoView.setImageBitmap(result.bitmap);
            }
            getController().onFragmentPhotoLoadComplete(this,
                    loaded && result.status == BitmapResult.STATUS_SUCCESS);
        }
    }

    @Override
    public void onLoaderReset(Loader<BitmapResult> loader) {
        if (mPhotoView != null) {
            mPhotoView.setImageDrawable(null);
        }
    }

    private PhotoViewController getController() {
        return ((PhotoViewController.ActivityInterface) getActivity()).getController();
    }
}
