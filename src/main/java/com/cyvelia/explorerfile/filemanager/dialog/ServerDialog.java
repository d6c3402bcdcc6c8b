/*
 * Collects server details for a LAN, FTP, FTPS or SFTP connection and hands them to the matching
 * provider. onCreate reads host, port and protocol from the arguments. onCreateDialog shows or
 * hides layout sections by protocol and attaches listeners to the mode, security and anonymous
 * controls. onStart then replaces the OK click handling with ConnectClickListener. connect
 * dispatches by protocol with a ServerConnectionListener, and showProgress and hideProgress manage
 * a spinner around the attempt.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.i.ConnectionListener;
import com.cyvelia.explorerfile.filemanager.category.FtpProvider;
import com.cyvelia.explorerfile.filemanager.category.SftpFileSystem;
import com.cyvelia.explorerfile.filemanager.category.SmbFileSystem;

public class ServerDialog extends android.support.v4.app.DialogFragment {
    /**
     * Package-visible so the listener classes created in onCreateDialog and onStart can reach
     * them.
     */
    EditText domainField, hostField, portField, usernameField, passwordField, displayField;
    /**
     * These default to false; for plain FTP, connect passes useTls and useExplicitTls instead of
     * its own explict and secure parameters.
     */
    boolean anonymousLogin, useTls, useExplicitTls;
    String protocol;
    /**
     * Set only when the attaching activity is a MainActivity; otherwise it stays null.
     */
    ConnectionListener controller;
    private String host, port;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof MainActivity) {
            controller = ((MainActivity) activity).getController();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // host, port and protocol come from getArguments(). protocol must be present, since every branch
        // below calls equals on it.
        host = getArguments().getString("host");
        port = getArguments().getString("port");
        protocol = getArguments().getString("protocol");
    }

    int getProtocolLabel() {
        // For example, "FTPS" returns R.string.location_ftps, while any string outside the four
        // returns 0.
        int labelResId = 0;
        if (protocol.equals("LAN")) {
            labelResId = R.string.location_lan;
        } else if (protocol.equals("FTP")) {
            labelResId = R.string.location_ftp;
        } else if (protocol.equals("SFTP")) {
            labelResId = R.string.location_sftp;
        } else if (protocol.equals("FTPS")) {
            labelResId = R.string.location_ftps;
        }

        return labelResId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        final View view = inflater.inflate(R.layout.dialog_server, null);
        domainField = (EditText) view.findViewById(R.id.server_domain);
        hostField = (EditText) view.findViewById(R.id.server_host);
        portField = (EditText) view.findViewById(R.id.server_port);
        usernameField = (EditText) view.findViewById(R.id.server_username);
        passwordField = (EditText) view.findViewById(R.id.server_password);
        displayField = (EditText) view.findViewById(R.id.server_display);

        portField.setText(port);

        // For LAN, a missing host shows the domain section for manual entry; a given host is shown
        // fixed in both fields, and focus moves to the username.
        if (protocol.equals("LAN")) {
            if (host == null) {
                View layout = view.findViewById(R.id.server_layout_domain);
                layout.setVisibility(View.VISIBLE);
            } else {
                hostField.setText(host);
                displayField.setText(host);
                hostField.setEnabled(false);
                usernameField.requestFocus();
            }

            // LAN never shows a port field, matching connect, which passes no port to
            // SmbFileSystem.
            view.findViewById(R.id.server_layout_port).setVisibility(View.GONE);
            hostField.setHint(R.string.dialog_hint_host_and_root);
        }

        // The mode section is shown only for FTP and FTPS, and the active and passive buttons get
        // listeners only in that case.
        if (protocol.equals("SFTP") ||
                protocol.equals("LAN")) {
            View layout = view.findViewById(R.id.server_layout_mode);
            layout.setVisibility(View.GONE);
        } else {
            RadioButton activeButton = (RadioButton) view.findViewById(R.id.server_mode_active);
            activeButton.setOnCheckedChangeListener(new ApplyToAllCheckListener(this));

            RadioButton passiveButton = (RadioButton) view.findViewById(R.id.server_mode_passive);
            passiveButton.setOnCheckedChangeListener(new NotPassiveModeListener(this));
        }

        // Only FTPS shows the security section and wires its implicit and explicit buttons.
        if (protocol.equals("FTPS")) {
            RadioButton implicitBtn = (RadioButton) view.findViewById(R.id.server_mode_implicit);
            implicitBtn.setOnCheckedChangeListener(new SecureModeListener(this));

            RadioButton explicitBtn = (RadioButton) view.findViewById(R.id.server_mode_explicit);
            explicitBtn.setOnCheckedChangeListener(new NotSecureModeListener(this));
        } else {
            view.findViewById(R.id.server_layout_security).setVisibility(View.GONE);
        }

        CheckBox anonymous = (CheckBox) view.findViewById(R.id.server_anonymous);
        anonymous.setOnCheckedChangeListener(new AnonymousToggleListener(this));

        builder.setView(view)
                .setTitle(getProtocolLabel())
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Replaces the click handling of the positive button, which was registered above with a
        // null listener, so that a tap runs ConnectClickListener. It is skipped when getDialog() returns
        // null.
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) getDialog();

        if (d != null) {
            Button serverBtn = d.getButton(DialogInterface.BUTTON_POSITIVE);
            serverBtn.setOnClickListener(new ConnectClickListener(this));
        }
    }

    /**
     * Keeps the spinner in progressDialog so hideProgress can dismiss it.
     */
    final void showProgress() {
        progressDialog = new ProgressDialog(getActivity());
        // The message uses the host text as it is when this runs, not the value from getArguments().
        progressDialog.setMessage(getString(R.string.dialog_msg_connecting, hostField.getText().toString()));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * A second call does nothing, because the reference is cleared after dismissal.
     */
    final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * domain is used only for LAN, where port is ignored. explict and secure are used only for
     * FTPS, which passes explict, true and secure where FTP passes useTls, false and
     * useExplicitTls. A protocol outside the four does nothing.
     */
    void connect(String domain, String host, int port, String username, String password, String display,
                         boolean explict, boolean secure) {
        ServerConnectionListener callback = new ServerConnectionListener(this);

        if (protocol.equals("LAN")) {
            SmbFileSystem.getInstance(getActivity()).connect(domain, host, username, password, display, callback);

        } else if (protocol.equals("FTP")) {
            FtpProvider.getInstance(getActivity()).connect(host, port, username, password, display, useTls, false, useExplicitTls, callback);

        } else if (protocol.equals("FTPS")) {
            FtpProvider.getInstance(getActivity()).connect(host, port, username, password, display, explict, true, secure, callback);

        } else if (protocol.equals("SFTP")) {
            // SFTP goes through testConnection on the settings object rather than a connect
            // method.
            SftpFileSystem.getSettings(getActivity()).testConnection(host, port, username, password, display, callback);
        }
    }
}
