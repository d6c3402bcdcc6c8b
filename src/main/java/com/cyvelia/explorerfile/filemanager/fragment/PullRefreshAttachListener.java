/*
 * One-shot attach listener for AppTabsFragment's swipe-refresh layout. When the layout reaches a
 * window, a set loaded flag turns the refresh spinner on and is then cleared.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;

class PullRefreshAttachListener implements View.OnAttachStateChangeListener {
    final AppTabsFragment fragment;

    PullRefreshAttachListener(AppTabsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (this.fragment.loaded) {
            this.fragment.swipeRefresh.setRefreshing(true);
            this.fragment.loaded = false;
        }
        // The listener removes itself after the first attach, so later re-attaches do nothing.
        this.fragment.swipeRefresh.removeOnAttachStateChangeListener(this);
    }
}
