/*
 * Decodes the image at one URI on a background thread, scaled to
 * PhotoViewController.sMaxPhotoSize, and keeps the result until reset, so a restart redelivers it
 * without reloading; a null URI yields STATUS_EXCEPTION.
 */
package com.android.ex.photo.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.android.ex.photo.PhotoViewController;
import com.android.ex.photo.util.ImageUtils;

/**
 * Stand-in for the AOSP photo viewer's (com.android.ex.photo) loader of one photo: decodes the
 * image at a URI off the UI thread, scaled to PhotoViewController.sMaxPhotoSize, and keeps the
 * result until reset.
 */
public class PhotoBitmapLoader extends AsyncTaskLoader<PhotoBitmapLoaderInterface.BitmapResult>
        implements PhotoBitmapLoaderInterface {
    private final String mPhotoUri;
    private BitmapResult mResult;

    public PhotoBitmapLoader(Context context, String photoUri) {
        super(context);
        mPhotoUri = photoUri;
    }

    @Override
    public BitmapResult loadInBackground() {
        if (mPhotoUri == null) {
            BitmapResult result = new BitmapResult();
            result.status = BitmapResult.STATUS_EXCEPTION;
            return result;
        }
        return ImageUtils.createLocalBitmap(getContext().getContentResolver(), Uri.parse(mPhotoUri),
                PhotoViewController.sMaxPhotoSize);
    }

    @Override
    public void deliverResult(BitmapResult result) {
        if (isReset()) {
            return;
        }
        mResult = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mResult = null;
    }
}
