/*
 * Reads the server dialog's fields when Connect is pressed and fills in anonymous credentials if
 * that mode is on. It then checks the input and starts the connection through the dialog, passing
 * its current TLS flags.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.R;

import java.net.InetAddress;

class ConnectClickListener implements View.OnClickListener {
    final ServerDialog owner;

    ConnectClickListener(ServerDialog owner) {
        this.owner = owner;
    }

    /**
     * The host must be non-empty, and unless the login is anonymous, username and password must
     * both be non-empty. Each failure shows a long toast and returns false; for example, a host
     * and user with a blank password, not anonymous, gives invalid_username_password.
     */
    private boolean validateInput(String host, String username, String password, boolean anonymous) {
        if (TextUtils.isEmpty(host)) {
            Toast.makeText(this.owner.getContext(), R.string.enter_host, Toast.LENGTH_LONG).show();
            return false;
        } else if (anonymous || !(TextUtils.isEmpty(username) || TextUtils.isEmpty(password))) {
            return true;
        } else {
            Toast.makeText(this.owner.getContext(), R.string.invalid_username_password, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        String loginPassword;
        String domain = this.owner.domainField.getText().toString().trim();
        String host = this.owner.hostField.getText().toString().trim();
        String displayName = this.owner.displayField.getText().toString().trim();
        String username = this.owner.usernameField.getText().toString().trim();
        String password = this.owner.passwordField.getText().toString().trim();
        // In anonymous mode the typed username is ignored and the fixed name anonymous is sent
        // instead.
        if (this.owner.anonymousLogin) {
            username = "anonymous";
            // Anonymous logins use "user@host" as the password; keep the typed one if that fails
            try {
                loginPassword = System.getProperty("user.name") + "@" + InetAddress.getLocalHost().getHostName();
            } catch (Exception unused) {
                loginPassword = password;
            }
        } else {
            loginPassword = password;
        }
        if (validateInput(host, username, loginPassword, this.owner.anonymousLogin)) {
            // An empty port field gives port 0; otherwise the trimmed text is parsed as a decimal
            // int.
            int port = TextUtils.isEmpty(this.owner.portField.getText().toString().trim()) ? 0 : Integer.parseInt(this.owner.portField.getText().toString().trim());
            // A blank display name falls back to the host text.
            if (TextUtils.isEmpty(displayName)) {
                displayName = host;
            }
            // Progress is shown before connect, and ServerConnectionListener hides it again on
            // both success and failure.
            this.owner.showProgress();
            this.owner.connect(domain, host, port, username, loginPassword, displayName, this.owner.useTls, this.owner.useExplicitTls);
        }
    }
}
