/*
 * Shows the connected network's SSID and lists the devices a DeviceScanTask finds, each reported
 * through onDeviceFound; the scan starts in onCreate and is cancelled in onDestroy.
 */
package com.elmeza.cleaner.security.activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.devicescan.DeviceScanTask;
import com.devicescan.IP_MAC;
import com.elmeza.cleaner.security.adapter.DeviceAdapter;
import com.ilovelualu123.cleaner.security.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi security: the network's name and the devices on it, listed as the scan finds them.
 */
public class WifiActivity extends Activity implements DeviceScanTask.Listener {

	/**
	 * Shared with DeviceAdapter, so adding an item here and notifying the adapter is all the list
	 * needs.
	 */
	private List<IP_MAC> devices = new ArrayList<IP_MAC>();
	private DeviceAdapter adapter = null;
	private DeviceScanTask scanTask = null;

	@Override
	public void onDeviceFound(IP_MAC device) {
		devices.add(device);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.menu_wifi_security));
		((LinearLayout) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The SSID is shown exactly as getConnectionInfo returns it, with nothing stripped.
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		((TextView) findViewById(R.id.text_wifi_name)).setText(wifiManager.getConnectionInfo().getSSID());
		adapter = new DeviceAdapter(this, devices);
		((ListView) findViewById(R.id.listview_wifi)).setAdapter(adapter);
		scanTask = new DeviceScanTask(this, this);
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// queuing on the default serial executor.
		scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy() {
		// cancel(true) asks the task to stop and interrupts its worker thread.
		scanTask.cancel(true);
		super.onDestroy();
	}
}
