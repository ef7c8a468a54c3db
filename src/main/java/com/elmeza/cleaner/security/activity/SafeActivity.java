/*
 * Shows a post-scan result screen with the counts of installed and system apps, an optional prompt
 * to rate the app, and back and no buttons that close it. On creation it counts apps through the
 * package manager and, when online, posts a report built from the scan count in the launching
 * intent. A new intent delivered to a running instance only recounts the apps.
 */
package com.elmeza.cleaner.security.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.cleaner.security.AntivirusTask;
import com.elmeza.cleaner.security.AppConstants;
import com.elmeza.cleaner.security.AppUtils;
import com.elmeza.cleaner.security.HttpRequestTask;
import com.ilovelualu123.cleaner.security.R;

import java.util.List;

public class SafeActivity extends Activity {
	/**
	 * Set by adMob(), which must run before admobInterstitial().
	 */
	private AdmobHelper admobHelper;

	void adMob() {
		admobHelper = new AdmobHelper(this);
		admobHelper.adMob();
	}

	public void admobInterstitial() {
		admobHelper.admobInterstitial(this);
	}

	private TextView installedAppCount = null;
	private TextView systemAppCount = null;

	/**
	 * Both counts come from one list returned by getInstalledApplications. The installed count is
	 * the list size, system apps included, and the system count is the number of entries with
	 * FLAG_SYSTEM set. For example, 120 entries with 40 system apps show 120 and 40. If the
	 * manager or the list is null, both show 0.
	 */
	private void updateAppCounts() {
		int installedCount = 0;
		int systemCount = 0;

		PackageManager pm = getPackageManager();
		if (pm != null) {
			List<ApplicationInfo> appInfos = pm
					.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			if (appInfos != null) {
				systemCount = 0;
				for (ApplicationInfo appInfo : appInfos) {
					if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						++systemCount;
					}
				}
				installedCount = appInfos.size();
			}
		}

		installedAppCount.setText(String.valueOf(installedCount));
		systemAppCount.setText(String.valueOf(systemCount));
	}

	private void setupLayout() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe);
		adMob();
		admobInterstitial();

		LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
		installedAppCount = (TextView) findViewById(R.id.installed_app_count);
		systemAppCount = (TextView) findViewById(R.id.system_app_count);

		TextView noButton = (TextView) findViewById(R.id.text_no);
		TextView yesButton = (TextView) findViewById(R.id.text_yes);
		LinearLayout rateLayout = (LinearLayout) findViewById(R.id.rate_scan_result);

		// check if is rated yet
		if (!AppUtils.getPreferences(this, AppConstants.IS_FIRST_RATE, false)) {
			Animation rateTranslate = AnimationUtils.loadAnimation(this,
					R.anim.rate_translate);
			rateLayout.startAnimation(rateTranslate);
		} else {
			rateLayout.setVisibility(View.GONE);
		}

		OnClickListener backListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};

		// Used by the yes button: it opens the rating flow and then closes this screen.
		OnClickListener rateAppListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.rateApp(SafeActivity.this);
				finish();
			}
		};

		backButton.setOnClickListener(backListener);
		noButton.setOnClickListener(backListener);
		yesButton.setOnClickListener(rateAppListener);

		updateAppCounts();

		// Report the scan counts to the server
		if (AppUtils.isNetworkConnected(this)) {
			// The count defaults to 0 when the intent or the extra is missing. A count of 0 sends
			// type "fixall" and any other count sends "scan"; a count of 3 sends type scan, before
			// 3, after 0.
			Intent intent = getIntent();
			int scanCount = 0;
			if (intent != null) {
				scanCount = intent.getIntExtra(ScanActivity.INTENT_SCAN_COUNT,
						0);
			}

			HttpRequestTask.HttpRequest request = new HttpRequestTask.HttpRequest(AppConstants.URL_RATE,
					AppConstants.HTTP_METHOD_POST);
			if (scanCount == 0) {
				request.params.put("type", "fixall");
			} else {
				request.params.put("type", "scan");
			}
			request.params.put("before", String.valueOf(scanCount));
			request.params.put("after", String.valueOf(0));

			AntivirusTask task = new AntivirusTask(this);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
		}

		setupLayout();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the app counts are refreshed; the report sent in onCreate is not posted again.
		updateAppCounts();
	}
}
