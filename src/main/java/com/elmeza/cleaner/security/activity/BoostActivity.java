/*
 * Shows total and available RAM with a used-percentage ring that refreshes once a second, and runs
 * a boost executable on a background thread when the ring or button is tapped. The UI-thread
 * memoryUpdater and the boost thread share the volatile boosting and stopped flags. Boosting
 * pauses the refresh loop, and the boost thread restarts it when done. After a boost the gain in
 * available memory is shown, and a rate dialog may follow depending on a stored boost count.
 */
package com.elmeza.cleaner.security.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.cleaner.security.AppConstants;
import com.elmeza.cleaner.security.AppUtils;
import com.elmeza.cleaner.security.Logger;
import com.elmeza.cleaner.security.MessageDialog;
import com.elmeza.cleaner.security.MyApplication;
import com.elmeza.cleaner.security.cview.CircleProgress;
import com.ilovelualu123.cleaner.security.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class BoostActivity extends Activity {

	private CircleProgress progressView = null;
	/**
	 * Created with the activity on the main thread, so posted runnables run there and may touch
	 * views.
	 */
	private Handler handler = new Handler();
	private long totalMemory = 0;
	/**
	 * True while boostTask runs; it is set on the UI thread and cleared on the boost thread, hence
	 * volatile.
	 */
	private volatile boolean boosting = false;
	private volatile boolean stopped = false;
	private ActivityManager activityManager = null;
	private TextView totalMemView = null, availMemView = null;
	private static int refreshInterval = 1000;
	private TextView freeMemView = null;
	/**
	 * Written by the boost thread and read by the UI-thread runnable in showFreedMemory.
	 */
	private String freedText = "";
	private AdmobHelper admobHelper;


	void adMob() {
		admobHelper = new AdmobHelper(this);
		admobHelper.adMob();
	}

	public void admobInterstitial() {
		admobHelper.admobInterstitial(this);
	}

	/**
	 * Sizes are in bytes from ActivityManager.MemoryInfo; activityManager must be set in onCreate
	 * before this or getAvailableMemory is called.
	 */
	private long getTotalMemory() {
		MemoryInfo memoryInfo = new MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		return memoryInfo.totalMem;
	}

	private long getAvailableMemory() {
		MemoryInfo memoryInfo = new MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		return memoryInfo.availMem;
	}

	private void showFreedMemory(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				freeMemView.setText(Html.fromHtml(String.format(getResources().getString(R.string.boost_free_memory), freedText)));
				Animation anim = AnimationUtils.loadAnimation(BoostActivity.this, R.anim.anim_bubble);
				freeMemView.startAnimation(anim);
				showRateDialog();
			}

		});
	}
	private void showRateDialog()
	{
		boolean rated = AppUtils.getPreferences(this, AppConstants.IS_FIRST_RATE,false);
		int boostCount = AppUtils.getPreferences(this, AppConstants.RATE_CNT, 0);
		// The boost count goes up on each tap that starts a boost, so the dialog appears after
		// boosts 3, 33, 63 and so on until the user rates.
		if(!rated && (boostCount % 30 == 3)) {
			MessageDialog rateDialog = new MessageDialog(BoostActivity.this);
			if ((rateDialog != null)) {

				rateDialog.setIds(R.layout.rate_dialog, R.id.rate_title, R.id.rate_message, R.id.positive_button, R.id.negative_button);

				rateDialog.setTitle(getResources().getString(R.string.rate_dialog_love));
				rateDialog.setMessage(getResources().getString(R.string.rate_dialog_message));

				rateDialog.setPositiveButton(getResources().getString(R.string.rate_dialog_ok), rateClickListener);
				rateDialog.setNegativeButton(getResources().getString(R.string.rate_dialog_no), null);

				// Skips showing when the activity is already finishing, such as after back was
				// pressed during a boost.
				if (!isFinishing()) {
					rateDialog.show();
				}
			}
		}

	}

	private Runnable memoryUpdater = new Runnable() {

		@Override
		public void run() {

			// Returning without reposting ends the loop; boostTask posts it again when a boost
			// finishes.
			if (boosting || stopped)
				return;
			long availableMemory = getAvailableMemory();
			// Example: 4096 MB total and 1024 MB available gives 3072 * 100 / 4096 = 75 percent
			// used.
			long usedPercentage = (totalMemory - availableMemory) * 100 / totalMemory;

			availMemView.setText(String.format(getResources().getString(R.string.boost_available_memory), (availableMemory / 1024/ 1024)
					+ ""));
			progressView.updateProgress((int) usedPercentage);
			progressView.invalidate();
			
			
			handler.postDelayed(memoryUpdater, refreshInterval);
		}
	};

	private OnClickListener boostClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Logger.d("boostlog", String.format("boosting:%b, animating:%b", boosting, progressView.isAnimating()));
			// Taps during the ring animation are ignored, and the boosting check keeps a second
			// boost thread from starting while one runs.
			if (!progressView.isAnimating()) {
				progressView.startProgressAnimation(0, progressView.getProgress());
				if (!boosting) {
					boosting = true;
					new Thread(boostTask).start();
					int boostCount = AppUtils.getPreferences(BoostActivity.this, AppConstants.RATE_CNT, 0);
					boostCount++;
					AppUtils.setPreferences(BoostActivity.this, AppConstants.RATE_CNT, boostCount);	
				}
			}
		}
	};

	Runnable boostTask = new Runnable() {
		public void run() {
			long availMem = getAvailableMemory();
			// Example: 2000 MB available gives a target of 1600 MB, which is capped to 900. With
			// 500 MB available the target is 400 MB. The value is passed in whole megabytes.
			long targetAvailMem = (long) (availMem * 0.8);
			// Cap the amount passed to the boost executable at 900 MB.
			if (targetAvailMem > 900L * 1024L * 1024L) {
				targetAvailMem = 900L * 1024L * 1024L;
			}
			availMem = targetAvailMem / (1024 * 1024);

			Logger.d("boostlog", "availMem:" + availMem);
			long availableMemory = getAvailableMemory();

			try {
				String cmd = MyApplication.sBoostExecutable + " " + availMem;
				Process process = Runtime.getRuntime().exec(cmd);
				BufferedReader inputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String execResult = "";
				String newLine = "";
				// Reading all output before waitFor keeps the process from blocking on a full
				// output pipe; lines are joined without separators.
				while ((newLine = inputReader.readLine()) != null) {
					execResult += newLine;
				}
				Logger.d("antivirus", execResult);
				inputReader.close();
				process.waitFor();
			} catch (Exception e) {
				Logger.e("antivirus", "boost", e);
			}
			// Update view.
			Logger.d("boostlog", "Boost finished");
			// Cleared before posting memoryUpdater, otherwise it would return at once and the
			// refresh loop would stay stopped.
			boosting = false;
			handler.post(memoryUpdater);

			// A drop in available memory during the boost is reported as zero freed.
			long availDiff = getAvailableMemory() - availableMemory;
			if (availDiff < 0) {
				availDiff = 0;
			}
			freedText = AppUtils.makeStringSize(availDiff);
			showFreedMemory();
		}
	};

	private DialogInterface.OnClickListener rateClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {

			try {

				AppUtils.rateApp(BoostActivity.this);
			} catch (Exception e) {
				Logger.e("antivirus", "", e);
			}

		}
	};

	@Override
	public void onBackPressed() {
		stopped = true;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boost);
		// adMob must run first because it creates the ad and request that admobInterstitial loads.
		// Both run at once, since onCreate is already on the UI thread.
		adMob();
		admobInterstitial();
		TextView text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(getResources().getString(R.string.title_boost));
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.button_back);
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				stopped = true;
				finish();
			}
		});
		stopped = false;
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		totalMemory = getTotalMemory();

		progressView = (CircleProgress) findViewById(R.id.progress_view);
		totalMemView = (TextView) findViewById(R.id.text_total_mem);
		availMemView = (TextView) findViewById(R.id.text_avali_mem);
		Button button = (Button) findViewById(R.id.button_boost);
		freeMemView = (TextView) findViewById(R.id.text_free_mem);

		totalMemView.setText(String.format(getResources().getString(R.string.boost_total_memory), (totalMemory / 1024 / 1024) + ""));
		availMemView.setText(String.format(getResources().getString(R.string.boost_available_memory), (getAvailableMemory() / 1024 / 1024)
				+ ""));
		progressView.setOnClickListener(boostClickListener);
		button.setOnClickListener(boostClickListener);

		// Sets the ring's starting value so the first tap animates from 0 to the current usage.
		progressView.setProgress((int) ((totalMemory - getAvailableMemory()) * 100 / totalMemory));
		handler.post(memoryUpdater);
	}

	@Override
	public void onDestroy() {
		stopped = true;
		super.onDestroy();
	}

}
