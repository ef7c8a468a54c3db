/*
 * Shows a small dialog about apps the record store marks TYPE_BLACK. With one such app, it shows
 * that app's label, virus name and icon and offers to uninstall it; with several, it shows a count
 * and its button opens DangerActivity. With none, or with a record lacking a package name, it
 * closes itself, both when created and when it receives a new intent.
 */
package com.elmeza.cleaner.security.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.cleaner.security.AppRecord;
import com.elmeza.cleaner.security.RecordStore;
import com.elmeza.cleaner.security.ScanEngine;
import com.ilovelualu123.cleaner.security.R;

import java.util.List;

public class VirusDialogActivity extends Activity {

	private String threatPackage = null;
	private TextView appNameText = null;
	private TextView virusNameText = null;
	private TextView cancelButton = null;
	private TextView uninstallButton = null;
	private ImageView iconImage = null;

	/**
	 * Returns false when there is nothing to show, and the caller then finishes. The uninstall
	 * button's listener is set again on each call, so it matches the store's current contents.
	 */
	private boolean bindThreat(Intent intent) {
		List<AppRecord> blacklist = RecordStore.getInstance().getRecordsByType(ScanEngine.TYPE_BLACK);
		
		if (blacklist.size() > 0) {
			if (blacklist.size() == 1) {
				AppRecord item = blacklist.get(0);
				
				// An unusable first record counts as nothing to show.
				if ((item == null) || (item.packageName == null) || (item.packageName.equals(""))) {
					return false;
				}
				appNameText.setText(item.label);
				virusNameText.setVisibility(View.VISIBLE);
				virusNameText.setText(item.virusName);
				iconImage.setBackground(item.icon);
				// threatPackage is set only in the single-app case, the only case whose button
				// reads it.
				threatPackage = item.packageName;
				uninstallButton.setOnClickListener(uninstallListener);
			} else {
				/* show danger activity */
				appNameText.setText(String.format(getResources().getString(R.string.antivirus_dialog_threats), blacklist.size()));
				virusNameText.setVisibility(View.GONE);
				iconImage.setBackgroundResource(R.drawable.icon_danger);
				uninstallButton.setOnClickListener(openDangerListener);
			}
			
			return true;
		} else {
			return false;
		}
	}
	
	private View.OnClickListener openDangerListener = new View.OnClickListener() {
		public void onClick(View view) {
			Intent intent = new Intent(VirusDialogActivity.this, DangerActivity.class);
			// SINGLE_TOP reuses a DangerActivity already at the top of the task instead of
			// stacking a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	};
	
	private View.OnClickListener uninstallListener = new View.OnClickListener() {
		public void onClick(View view) {
			// ACTION_DELETE with a package: URI asks the system to uninstall that package; the
			// dialog closes right after starting the request.
			Uri packageUri = Uri.parse("package:" + threatPackage);
			Intent intent = new Intent(Intent.ACTION_DELETE);
			intent.setData(packageUri);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_virus_dialog);

		/* find views */
		appNameText = (TextView) findViewById(R.id.text_label);
		virusNameText = (TextView) findViewById(R.id.text_virus_name);
		cancelButton = (TextView) findViewById(R.id.text_cancel);
		uninstallButton = (TextView) findViewById(R.id.text_uninstall);
		iconImage = (ImageView) findViewById(R.id.image_icon);
		
		/* bind listener */
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		if (!bindThreat(getIntent())) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Nothing left to show, so the open dialog closes.
		if (!bindThreat(intent)) {
			finish();
		}
	}
}
