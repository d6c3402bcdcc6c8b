/*
 * Handles the broadcast that answers a USB permission request for one bookmark. When permission
 * was granted and the fragment is still added, it opens the bookmark through the fragment's
 * listener with false as the second argument. On any answer to that action, it unregisters the
 * fragment's stored receiver and clears the field, so each request is handled once.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;

class UsbPermissionReceiver extends BroadcastReceiver {

        final FileListFragment fragment;
        final Bookmark bookmark;

        UsbPermissionReceiver(FileListFragment fragment, Bookmark bookmark) {
            this.fragment = fragment;
            this.bookmark = bookmark;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.example.USB_PERMISSION".equals(intent.getAction())) {
                // The bookmark opens only when permission was granted and isAdded() holds.
                if (intent.getBooleanExtra("permission", false) && fragment.isAdded()) {
                    fragment.listener.onLocationSelected(bookmark, false);
                }
                // Unregistering happens whether or not permission was granted, and the null check
                // keeps a second delivery from unregistering twice.
                if (fragment.usbPermissionReceiver != null) {
                    fragment.getActivity().unregisterReceiver(fragment.usbPermissionReceiver);
                    fragment.usbPermissionReceiver = null;
                }
            }
        }
    }
