/*
 * Serves as the home screen. It shows a protection state derived from stored preferences and the
 * blacklist records, starts the scan, boost and clean screens from its buttons, and routes the
 * navigation drawer's rows to the other features. onCreate applies the saved language before
 * inflating the layout, wires the views, fills the drawer and, when online, posts an update
 * request on a background task. onResume recomputes the state view, because other screens can
 * change the records and counts it reads, and re-arms the scan reminder.
 */
package com.elmeza.cleaner.security.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.cleaner.security.AntivirusTask;
import com.elmeza.cleaner.security.AppConstants;
import com.elmeza.cleaner.security.AppRecord;
import com.elmeza.cleaner.security.AppUtils;
import com.elmeza.cleaner.security.HttpRequestTask;
import com.elmeza.cleaner.security.LocaleHelper;
import com.elmeza.cleaner.security.RecordStore;
import com.elmeza.cleaner.security.ScanEngine;
import com.elmeza.cleaner.security.ScanScheduler;
import com.elmeza.cleaner.security.adapter.MenuAdapter;
import com.ilovelualu123.cleaner.security.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
	/**
	 * Created by adMob(); admobInterstitial() dereferences it, so adMob() must run first, as it
	 * does in onCreate.
	 */
	private AdmobHelper admobHelper;

	void adMob() {
		admobHelper = new AdmobHelper(this);
		admobHelper.adMob();
	}

	public void admobInterstitial() {
		admobHelper.admobInterstitial(this);
	}

	private DrawerLayout drawerLayout = null;
	private ListView drawerList = null;

	private LinearLayout stateContainer = null;
	private ImageView stateImage = null;
	private TextView stateText = null;
	private TextView stateDescription = null;

	/**
	 * Counts blacklist-type records from the shared record store whose package the user has not
	 * marked ignored, so ignored packages never raise the danger state.
	 */
	private int countThreats() {
		int t = 0;

		for (AppRecord item : RecordStore.getInstance().getRecordsByType(ScanEngine.TYPE_BLACK)) {
			if (!RecordStore.getInstance().isIgnored(item.packageName)) {
				++t;
			}
		}

		return t;
	}

	/**
	 * Picks one of three looks. Until the first-scan preference is cleared (it defaults to true),
	 * the screen only reports that no scan has run and the record store is not read.
	 */
	private void updateStateView()
	{
		
		if(AppUtils.getPreferences(this, AppConstants.IS_FIRST_SCAN, true)) {
			stateImage.setBackgroundResource(R.drawable.icon_alert);
			stateText.setText(getResources().getString(R.string.antivirus_in_suspicious));
			stateDescription.setText(getResources().getString(R.string.antivirus_never_scanned));
			stateContainer.setBackgroundColor(AppConstants.COLOR_SUSPICIOUS);
		}
		else {
			int suspicious = AppUtils.getPreferences(this, AppConstants.SUSPICIOUS_COUNT, 0);
			int threats = countThreats();

			// Unignored threats take priority, and the risk figure adds both counts: with 2
			// threats and a stored suspicious count of 3, the danger style shows 5 risks. With 0
			// threats and 3 suspicious, the suspicious style shows 3. With both at zero, the safe
			// style is shown.
			if(threats != 0) {
				stateImage.setBackgroundResource(R.drawable.icon_alert);
				stateText.setText(getResources().getString(R.string.antivirus_in_danger));
				stateDescription.setText(String.format(getResources().getString(R.string.antivirus_risks), threats + suspicious));
				stateContainer.setBackgroundColor(AppConstants.COLOR_DANGER);
			}
			else if(suspicious != 0) {
				stateImage.setBackgroundResource(R.drawable.icon_alert);
				stateText.setText(getResources().getString(R.string.antivirus_in_suspicious));
				stateDescription.setText(String.format(getResources().getString(R.string.antivirus_risks), suspicious));
				stateContainer.setBackgroundColor(AppConstants.COLOR_SUSPICIOUS);
			}
			else {
				stateImage.setBackgroundResource(R.drawable.icon_safe);
				stateText.setText(getResources().getString(R.string.antivirus_in_safe));
				stateDescription.setText(getResources().getString(R.string.antivirus_in_protection));
				stateContainer.setBackgroundColor(AppConstants.COLOR_SAFE);
			 
			}
		}
	}

	/**
	 * The row order from buildMenuItems must match the position numbers that
	 * DrawerItemClickListener tests.
	 */
	private void setupDrawerMenu() {
		MenuAdapter adapter = new MenuAdapter(this, buildMenuItems());
		drawerList.setAdapter(adapter);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
	}

	/**
	 * Each row is a map holding an "img" drawable id and a "txt" label for MenuAdapter. Row 0 has
	 * no icon or label and no action in the listener, so the features sit at positions 1 to 8.
	 */
	private List<Map<String, Object>> buildMenuItems() {
		List<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();

		Map<String, Object> item;

		item = new HashMap<String, Object>();
		item.put("img", 0);
		item.put("txt", "");
		menuItems.add(item);

		item = new HashMap<String, Object>();
		item.put("img", R.drawable.menu_boost_icon);
		item.put("txt", getResources().getString(R.string.menu_phone_boost));
		menuItems.add(item);

		item = new HashMap<String, Object>();
		item.put("img", R.drawable.menu_clean_icon);
		item.put("txt", getResources().getString(R.string.menu_junks_clean));
		menuItems.add(item);

		item = new HashMap<String, Object>();
		item.put("img", R.drawable.menu_sd_icon);
		item.put("txt", getResources().getString(R.string.menu_deep_clean));
		menuItems.add(item);

		item = new HashMap<String, Object>();
		item.put("img", R.drawable.menu_wifi_icon);
		item.put("txt", getResources().getString(R.string.menu_wifi_security));
		menuItems.add(item);

		item = new HashMap<String, Object>();
		item.put("img", R.drawable.menu_app_lock);
		item.put("txt", getResources().getString(R.string.menu_app_lock));
		menuItems.add(item);
		
		

		item = new HashMap<String, Object>();
		item.put("img", R.drawable.menu_setting_icon);
		item.put("txt", getResources().getString(R.string.menu_settings));
		menuItems.add(item);

		item = new HashMap<String, Object>();
		item.put("img", R.drawable.menu_about_icon);
		item.put("txt", getResources().getString(R.string.menu_about));
		menuItems.add(item);

		item = new HashMap<String, Object>();
		item.put("img", R.drawable.menu_rate_icon);
		item.put("txt", getResources().getString(R.string.menu_rate));
		menuItems.add(item);

		return menuItems;
	}

	/**
	 * Maps a tapped row position to a screen or action. Position 0 does nothing, but the drawer is
	 * closed after every tap.
	 */
	private class DrawerItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 1) {
				Intent intent = new Intent(MainActivity.this,
						BoostActivity.class);
				startActivity(intent);
			} else if (position == 2) {
				Intent intent = new Intent(MainActivity.this,
						CleanScanActivity.class);
				startActivity(intent);
			} else if (position == 3) {
				Intent intent = new Intent(MainActivity.this,
						DeepCleanActivity.class);
				startActivity(intent);
			} else if (position == 4) {
				Intent intent = new Intent(MainActivity.this,
						WifiActivity.class);
				startActivity(intent);
			}
			else if(position == 5) {
				// Opens another installed app by its package name through AppUtils, instead of
				// starting a screen inside this app.
				AppUtils.launchApp(MainActivity.this, AppConstants.PackageNameApplock);
			
				
				
			}
			else if (position == 6) {
				Intent intent = new Intent(MainActivity.this, SetsActivity.class); 
				startActivity(intent);
			} else if (position == 7) {
				Intent intent = new Intent(MainActivity.this,
						AboutActivity.class);
				startActivity(intent);
			} else if (position == 8) {
				AppUtils.rateApp(MainActivity.this);
			}

			drawerLayout.closeDrawer(drawerList);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language is switched before setContentView so that the inflated layout and its
		// strings use it. The current language is also kept in a static field that other screens
		// can read.
		LocaleHelper.switchLanguage(this);
		AppConstants.sLanguage = LocaleHelper.getCurrentLanguage(this);
		setContentView(R.layout.activity_navigation);
		adMob();
		admobInterstitial();

		ImageView scanButton = (ImageView) findViewById(R.id.image_scan);
		LinearLayout boostLayout = (LinearLayout) findViewById(R.id.layout_boost);
		LinearLayout cleanLayout = (LinearLayout) findViewById(R.id.layout_clean);

		stateContainer = (LinearLayout) findViewById(R.id.layout_container);
		stateImage = (ImageView) findViewById(R.id.image_state);
		stateText = (TextView) findViewById(R.id.text_state);
		stateDescription = (TextView) findViewById(R.id.text_state_description);

		LinearLayout menuLayout = (LinearLayout) findViewById(R.id.layout_menu);

		// Fills the state view here; onResume runs the same update again after this and after
		// every return to this screen.
		updateStateView();

		// Main action buttons
		scanButton.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.rotation));
		
		scanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				com.tencent.beacon.f.a_2.a("ScanActivity", true, -1, -1,
						null, true);
				Intent intent = new Intent(MainActivity.this,
						ScanActivity.class);
				// The scan screen opens without the window transition animation.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);

			}
		});

		boostLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				com.tencent.beacon.f.a_2.a("BoostActivity", true, -1, -1,
						null, true);
				Intent intent = new Intent(MainActivity.this,
						BoostActivity.class);
				startActivity(intent);
			}
		});

		cleanLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				com.tencent.beacon.f.a_2.a("CleanActivity", true, -1, -1,
						null, true);
				Intent intent = new Intent(MainActivity.this,
						CleanScanActivity.class);
				startActivity(intent);

			}
		});

		// Setup Drawer menu
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		// drawerList must be looked up before this call, because setupDrawerMenu sets its adapter
		// and click listener.
		setupDrawerMenu();

		menuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.START);
			}
		});

		// The update request, carrying the two hash values as POST parameters, is sent only while
		// a network is connected.
		if (AppUtils.isNetworkConnected(this)) {
			HttpRequestTask.HttpRequest request = new HttpRequestTask.HttpRequest(AppConstants.URL_UPDATE, AppConstants.HTTP_METHOD_POST);
			request.params.put("hash", AppConstants.sApkMd5);
			request.params.put("chash", AppConstants.sCertMd5);

			AntivirusTask task = new AntivirusTask(this);
			// THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
			// queueing behind them on the default serial executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-reads the first-scan flag, the suspicious count and the records, which a scan started
		// from this screen may have changed.
		updateStateView();

		// The pending reminder is cancelled first and set again, a day on, on every resume.
		ScanScheduler.cancelAlarm(this);
		ScanScheduler.setAlarm(this);
	}
}
