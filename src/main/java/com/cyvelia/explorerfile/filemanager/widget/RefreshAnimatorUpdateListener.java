/*
 * On every animator frame it invalidates the refresh progress bar, so the bar is redrawn for as
 * long as the animation runs.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.animation.ValueAnimator;

class RefreshAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final RefreshProgressBar progressBar;

    RefreshAnimatorUpdateListener(RefreshProgressBar refreshProgressBar) {
        progressBar = refreshProgressBar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        progressBar.invalidate();
    }
}
