/*
 * Reacts to the random-port checkbox. Checking it hides and clears the port field and saves the
 * random setting; unchecking shows the field and, if it is empty, fills in the default port and
 * saves that.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;
import android.widget.CompoundButton;

import com.cyvelia.explorerfile.filemanager.service.FtpServerService;

class PortCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FtpServerFragment fragment;

    PortCheckListener(FtpServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.fragment.portLayout.setVisibility(View.GONE);
            this.fragment.portInput.setEnabled(false);
            // Clearing the text means a later uncheck finds it empty and restores the default
            // port.
            this.fragment.portInput.setText((String) null);
            this.fragment.savePort();
        } else {
            this.fragment.portInput.setEnabled(true);
            this.fragment.portLayout.setVisibility(View.VISIBLE);
            // Non-empty text is kept as typed and is not saved here.
            if (this.fragment.portInput.getText().length() == 0) {
                this.fragment.portInput.setText("" + FtpServerService.getDefaultPort());
                this.fragment.savePort();
            }
        }
    }
}
