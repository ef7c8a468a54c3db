/*
 * Runs a two-phase junk clean over the folders in external storage's Android/data on background
 * threads, reporting through its own CleanProxy callbacks. The scan thread sizes each app folder
 * and calls ScanCacheCallBack, which records the folder and the running total; SoftTotal then
 * reveals the clean button. A tap starts the clean thread, which deletes each recorded folder
 * through MediaFileScanner and ends in CacheCleanDone on that same thread. UI updates are posted
 * to a Handler created with the activity, while junkFiles and junkSize are shared between threads.
 */
package com.elmeza.cleaner.security.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.cleaner.security.AppConstants;
import com.elmeza.cleaner.security.AppUtils;
import com.elmeza.cleaner.security.CleanProxy;
import com.elmeza.cleaner.security.MediaFileScanner;
import com.ilovelualu123.cleaner.security.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Junk clean: finds the app folders under external storage's Android/data, shows them and their
 * size while it scans, and deletes them on the clean button, then opens the result page.
 */
public class CleanScanActivity extends Activity implements CleanProxy {

	private TextView pathView = null;
	private TextView sizeView = null;
	private Button cleanButton = null;
	private Handler handler = new Handler();
	private MediaFileScanner mediaScanner = null;
	/**
	 * Set in onDestroy; only the scan loop checks it, so a clean that is already running carries
	 * on.
	 */
	private volatile boolean stopped = false;
	/**
	 * Copy-on-write, so the clean thread and CacheCleanDone can iterate while the scan thread adds
	 * without a ConcurrentModificationException.
	 */
	private List<File> junkFiles = new CopyOnWriteArrayList<File>();
	private AtomicLong junkSize = new AtomicLong();

	/**
	 * Sums the length of the file and, recursively, of everything under it; a directory counts its
	 * own length too, and one whose listFiles gives null adds nothing more.
	 */
	private static long measureSize(File file) {
		long size = file.length();
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += measureSize(child);
			}
		}
		return size;
	}

	private Runnable scanTask = new Runnable() {
		@Override
		public void run() {
			File[] folders = new File(Environment.getExternalStorageDirectory(), "Android/data").listFiles();
			int count = 0;
			if (folders != null) {
				for (File folder : folders) {
					// Returning early skips SoftTotal, so the clean button never appears for a
					// stopped scan.
					if (stopped) {
						return;
					}
					ScanCacheCallBack(folder.getPath(), measureSize(folder));
					count++;
				}
			}
			SoftTotal(count);
		}
	};

	private Runnable cleanTask = new Runnable() {
		@Override
		public void run() {
			for (File file : junkFiles) {
				mediaScanner.deleteRecursively(file);
				ScanDelFileCallBack(file);
			}
			CacheCleanDone();
		}
	};

	@Override
	public void ScanCacheCallBack(final String path, long cacheSize) {
		junkFiles.add(new File(path));
		// The total is taken on the scan thread and captured, so each posted update shows the size
		// as of that folder, e.g. 5000 and then 8000 for folders of 5000 and 3000 bytes.
		final long total = junkSize.addAndGet(cacheSize);
		handler.post(new Runnable() {
			@Override
			public void run() {
				pathView.setText(getResources().getString(R.string.clean_scanning) + path);
				sizeView.setText(AppUtils.makeStringSize(total));
			}
		});
	}

	/**
	 * The scan is over: softCount app folders were found.
	 */
	@Override
	public void SoftTotal(int softCount) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pathView.setText(getResources().getString(R.string.clean_scanning_finished));
				cleanButton.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void ScanDelFileCallBack(final File file) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pathView.setText(file.getPath());
			}
		});
	}

	/**
	 * Opens the result page with what the clean freed.
	 */
	@Override
	public void CacheCleanDone() {
		long remaining = 0;
		for (File file : junkFiles) {
			if (file.exists()) {
				remaining += measureSize(file);
			}
		}
		Intent intent = new Intent(this, CleanResultActivity.class);
		// The freed size is the scanned total minus what still exists: with 8000 scanned and one
		// 3000-byte folder left, 5000 is reported.
		intent.putExtra(AppConstants.INTENT_FREED_STORAGE, junkSize.get() - remaining);
		intent.putExtra(AppConstants.RESULT_CLEAN, AppConstants.RESULT_JUNK_CLEAN);
		startActivity(intent);
		finish();
	}

	@Override
	public void ScanDelDone() {
	}

	@Override
	public void ScanPicCallBack(File file) {
	}

	@Override
	public void ScanFileDone() {
	}

	@Override
	public void ScanPicDone() {
	}

	@Override
	public void ScanFileCallBack(File file, String extString) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_scan);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_junk_clean));
		((LinearLayout) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pathView = (TextView) findViewById(R.id.text_clean_path);
		sizeView = (TextView) findViewById(R.id.text_clean_size);
		cleanButton = (Button) findViewById(R.id.button_clean);
		cleanButton.setVisibility(View.GONE);
		cleanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button keeps a second tap from starting another clean thread over
				// the same list.
				cleanButton.setClickable(false);
				new Thread(cleanTask).start();
			}
		});
		mediaScanner = new MediaFileScanner(this, this);
		new Thread(scanTask).start();
	}

	@Override
	protected void onDestroy() {
		stopped = true;
		super.onDestroy();
	}
}
