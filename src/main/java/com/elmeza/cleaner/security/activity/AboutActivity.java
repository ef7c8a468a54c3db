/*
 * Shows the about screen: a title and back button, a version line formatted from
 * AppConstants.sVersionName, and three text views that each start a fixed intent when tapped (the
 * privacy policy URL in a viewer, and the two social-page intents kept in AppConstants).
 */
package com.elmeza.cleaner.security.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.cleaner.security.AppConstants;
import com.ilovelualu123.cleaner.security.R;

/**
 * The app's name and version, with its privacy policy, Facebook and Twitter pages.
 */
public class AboutActivity extends Activity {

	/**
	 * Binds a click on the view with this id to starting the intent, which is captured once at
	 * setup and reused on every tap.
	 */
	private void openOnClick(int viewId, final Intent intent) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.menu_about));
		((LinearLayout) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.text_about_version)).setText(
				String.format(getResources().getString(R.string.about_version), AppConstants.sVersionName));
		openOnClick(R.id.text_about_privacy, new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.URL_PrivacyPolicy)));
		openOnClick(R.id.text_about_facebook, AppConstants.FacebookIntent);
		openOnClick(R.id.text_about_twitter, AppConstants.TwitterIntent);
	}
}
