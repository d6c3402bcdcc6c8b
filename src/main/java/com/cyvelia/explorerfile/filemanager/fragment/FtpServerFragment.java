/*
 * Shows a three-step screen for running an FTP server over Wi-Fi: connect to Wi-Fi, pick a port,
 * then read the server address. updateState derives the step from the Wi-Fi state and
 * FtpServerService.isRunning(), stores it in state, and TurnOnClickListener branches on that value
 * to open Wi-Fi settings, start or stop the server. Starting checks and saves the port, then binds
 * FtpServerService through FtpServiceConnection on the application context; stopping unbinds and
 * redraws. A Wi-Fi receiver registered in onCreate reruns updateState on each network change, and
 * onDestroy unregisters it and stops the server.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.service.FtpServerService;

import junit.framework.Assert;

public class FtpServerFragment extends BasePasteFragment {
	/**
	 * Null again after unbindService(); while null, the address shown in state 3 is empty.
	 */
	FtpServerService ftpService;
	/**
	 * Non-null only between bindService() and unbindService(), which assert this.
	 */
	ServiceConnection serviceConnection;
	/**
	 * Cleared in unbindService(); guards toggleService against binding twice or unbinding with no
	 * binding.
	 */
	boolean bound;
	private Context context;
	private View stepWifi;
	private View stepPortSetting;
	private View stepEnterAddress;
	private WifiManager wifiManager;
	private BroadcastReceiver wifiReceiver;
	private TextView wifiStatusText;
	private Button turnOnButton;
	private TextView ipAddressText;
	EditText portInput;
	private CheckBox randomPortCheck;
	CheckBox showHiddenCheck;
	private TextView instructionText;
	View portLayout;
	// 1: no wifi, 2: ready to start, 3: server started
	int state = 1;
	FtpServerFragment.ServerAddressListener listener;

	private void setListener(FtpServerFragment.ServerAddressListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The receiver and the service binding use this application context, so onDestroy() and
		// unbindService must undo them on the same context.
		this.context = activity.getApplicationContext();
		// The cast throws ClassCastException if the host is not MainActivity.
		this.setListener((MainActivity) activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on context having been set in onAttach, which runs before onCreate.
		this.wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		this.wifiReceiver = new WifiStateReceiver(this);
		// Registered once here and unregistered in onDestroy(). Every Wi-Fi broadcast reruns updateState.
		this.registerWifiReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_server, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.stepPortSetting = view.findViewById(R.id.step_port_setting);
		this.stepEnterAddress = view.findViewById(R.id.step_enter_address);
		this.stepWifi = view.findViewById(R.id.step_wifi);
		this.wifiStatusText = (TextView) view.findViewById(R.id.wifi_status);
		this.instructionText = (TextView) view
				.findViewById(R.id.instruction);
		this.ipAddressText = (TextView) view
				.findViewById(R.id.ip_address);
		this.randomPortCheck = (CheckBox) view
				.findViewById(R.id.random_port);
		this.showHiddenCheck = (CheckBox) view
				.findViewById(R.id.show_hidden_files);
		this.portInput = (EditText) view.findViewById(R.id.port);
		this.portLayout = view.findViewById(R.id.port_layout);
		this.turnOnButton = (Button) view.findViewById(R.id.turn_on);
		this.randomPortCheck
				.setOnCheckedChangeListener(new PortCheckListener(this));
		this.turnOnButton.setOnClickListener(new TurnOnClickListener(this));
		// The check listener is attached before loadPort(), so setting the checkbox there fires
		// PortCheckListener whenever the checked state changes.
		this.loadPort();
		this.updateState();
	}

	/**
	 * Hides all three steps, then shows exactly one: no Wi-Fi or no network (state 1), server
	 * running (state 3), or ready to start (state 2).
	 */
	void updateState() {
		// Nothing on screen changes while isAdded() is false.
		if (isAdded()) {
			this.stepWifi.setVisibility(View.GONE);
			this.stepPortSetting.setVisibility(View.GONE);
			this.stepEnterAddress.setVisibility(View.GONE);
			// A network id of -1 means Wi-Fi is on but not joined to any network, which counts as
			// not connected.
			if (this.wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED
					|| this.wifiManager.getConnectionInfo().getNetworkId() == -1) {
				// Losing Wi-Fi while the server is bound stops it; unbindService clears bound
				// before calling updateState again, so this branch does not loop.
				if (state == 3 && bound) {
					this.toggleService(false);
				}
				state = 1;
				this.stepWifi.setVisibility(View.VISIBLE);
				setTurnOnStyle(true);
				this.updateViews(
						this.getString(R.string.dialog_msg_not_connected), null,
						R.string.server_msg_connect_to_wifi,
						R.string.server_button_connect_to_wifi);
			} else if (FtpServerService.isRunning()) {
				state = 3;
				String serverAddress = null;
				// The connection may not have arrived yet, so the address can be null until a
				// later update.
				if (this.ftpService != null) {
					serverAddress = this.ftpService.getAddress();
				}
				this.stepEnterAddress.setVisibility(View.VISIBLE);
				setTurnOnStyle(false);
				this.updateViews(
						this.getString(R.string.dialog_msg_connected,
								this.wifiManager
										.getConnectionInfo().getSSID()),
						serverAddress, R.string.server_msg_enter_address,
						R.string.server_button_stop);
			} else {
				state = 2;
				this.stepPortSetting.setVisibility(View.VISIBLE);
				setTurnOnStyle(true);
				this.updateViews(
						this.getString(R.string.dialog_msg_connected,
								this.wifiManager
										.getConnectionInfo().getSSID()), null,
						R.string.server_msg_start_service,
						R.string.server_button_start);
			}
		}
	}

	/**
	 * true marks a pending action (bold red, 20sp); false the running state (plain black, 16sp).
	 */
	private void setTurnOnStyle(boolean needClick) {
		if (needClick) {
			turnOnButton.setTypeface(Typeface.DEFAULT_BOLD);
			turnOnButton.setTextColor(Color.RED);
			turnOnButton.setTextSize(20);
		} else {
			turnOnButton.setTypeface(Typeface.DEFAULT);
			turnOnButton.setTextColor(Color.BLACK);
			turnOnButton.setTextSize(16);
		}
	}

	private void updateViews(String wifiName, String ftpAddress,
			int instructionId, int buttonLabel) {
		this.wifiStatusText.setText(wifiName);
		this.ipAddressText.setText(ftpAddress);
		this.instructionText.setText(instructionId);
		this.turnOnButton.setText(buttonLabel);
	}

	private void registerWifiReceiver() {
		IntentFilter filter = new IntentFilter();
		// These are the Wi-Fi state and network state change broadcasts.
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		this.context.registerReceiver(this.wifiReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.context.unregisterReceiver(this.wifiReceiver);
		// toggleService(false) only unbinds when bound, so this is a no-op if the server was never
		// started here.
		this.toggleService(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onPathSelected(String path) {
	}

	private void showStopConfirm() {
		new android.support.v7.app.AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_title_confirm)
				.setMessage(R.string.dialog_msg_service_stop)
				.setPositiveButton(android.R.string.ok, new StopServiceDialogListener(this))
				.setNegativeButton(android.R.string.cancel, null).create().show();
	}

	@Override
	public boolean handleBackPress() {
		// While the server runs, back opens a stop confirmation and is consumed; otherwise false
		// lets the caller handle it.
		if (FtpServerService.isRunning()) {
			this.showStopConfirm();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getLocationKey() {
		return 0;
	}

	@Override
	public String getCurrentPath() {
		return null;
	}

	@Override
	public LocationType getLocationType() {
		return LocationType.SERVER;
	}

	/**
	 * The server screen has no location settings, paste or action mode, so these overrides do
	 * nothing.
	 */
	@Override
	public void openLocationSettings() {
	}

	@Override
	public boolean isPasteAllowed() {
		return false;
	}

	@Override
	public void pasteFiles() {
	}

	@Override
	public boolean isActionModeActive() {
		return false;
	}

	@Override
	public void finishActionMode() {
	}

	/**
	 * A negative stored port means random port: the box is checked and the field left untouched.
	 */
	private void loadPort() {
		int port = FtpServerService.getPort(getActivity());
		if (port < 0) {
			this.randomPortCheck.setChecked(true);
		} else {
			this.randomPortCheck.setChecked(false);
			this.portInput.setText("" + port);
		}
	}

	final void savePort() {
		int port;
		if (this.randomPortCheck.isChecked()) {
			// -1 is the stored marker for a random port, which loadPort reads back as negative.
			port = -1;
		} else {
			// parseInt throws NumberFormatException on empty or non-numeric text; toggleService
			// parses the same text first and returns on failure before calling this.
			port = Integer.parseInt(this.portInput.getText().toString());
		}

		FtpServerService.setPort(this.getActivity(), port);
	}

	final void openWifiSettings() {
		try {
			// Throws ActivityNotFoundException when nothing handles the settings action, which
			// becomes a toast.
			this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this.getActivity(), R.string.no_application, Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Example: "2121" with the port free is saved, state becomes 3 and the bind starts; "abc"
	 * shows a toast and changes nothing; with random port checked, no port is read or saved.
	 */
	void toggleService(boolean on) {
		if (on) {
			if (!this.bound) {
				int port = 0;
				if (!this.randomPortCheck.isChecked()) {
					try {
						port = Integer
								.parseInt(this.portInput.getText().toString());
					} catch (NumberFormatException e) {
						Toast.makeText(
								this.context,
								this.getResources().getString(
										R.string.enter_port_number),
								Toast.LENGTH_LONG).show();
						return;
					}

					if (!FtpServerService.isPortAvailable(port)) {
						Toast.makeText(
								this.getActivity(),
								this.getResources().getString(R.string.port_in_use, port),
								Toast.LENGTH_LONG).show();
						this.portInput.requestFocus();
						return;
					}

					this.savePort();
				}

				// state is set to 3 before the connection arrives, so the next button tap routes
				// to the stop path.
				this.state = 3;
				this.bindService();
			}
		} else if (this.bound) {
			this.unbindService();
		}

	}

	private void bindService() {
		// Throws AssertionFailedError if a connection is already open.
		Assert.assertNull(this.serviceConnection);
		Intent intent = new Intent(this.getActivity(), FtpServerService.class);
		this.serviceConnection = new FtpServiceConnection(this);
		// Creates the service if needed.
		this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	final void unbindService() {
		Assert.assertNotNull(this.serviceConnection);
		// Unbinds on the same application context used in bindService().
		this.context.unbindService(this.serviceConnection);
		this.serviceConnection = null;
		this.ftpService = null;
		this.bound = false;
		this.updateState();
	}

	/**
	 * Set to the host activity in onAttach(Activity); receives the server address.
	 */
	public interface ServerAddressListener {
		void onAddressChanged(String address);
	}
}
