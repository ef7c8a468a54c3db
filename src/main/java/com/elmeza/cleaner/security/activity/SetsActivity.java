/*
 * Shows the settings list and reacts to taps by row position. Depending on the row, a tap toggles
 * a stored preference, opens the ignore-list or language screen, or creates a home-screen
 * shortcut. populateList fixes the row order and onItemClick depends on it, so the two must change
 * together.
 */
package com.elmeza.cleaner.security.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.cleaner.security.AppConstants;
import com.elmeza.cleaner.security.AppUtils;
import com.elmeza.cleaner.security.ShortcutCreator;
import com.elmeza.cleaner.security.adapter.SettingsAdapter;
import com.ilovelualu123.cleaner.security.R;

import java.util.ArrayList;

public class SetsActivity extends Activity implements AdapterView.OnItemClickListener{

	private SettingsAdapter adapter = null;
	private ListView listView = null;

	/**
	 * tags holds the four section headers; items repeats each header before its rows. This gives
	 * positions 0 antivirus header, 1 protection, 2 ignore list, 3 shortcut header, 4 boost
	 * shortcut, 5 clean shortcut, 6 privacy header, 7 browser, 8 search, 9 clipboard, 10 general
	 * header, 11 language.
	 */
	private void populateList(){

		ArrayList<String> tags = new ArrayList<>();
		ArrayList<String> items = new ArrayList<>();

		tags.add(getResources().getString(R.string.sets_tag_antivirus));
		tags.add(getResources().getString(R.string.sets_tag_shortcut));
		tags.add(getResources().getString(R.string.sets_tag_privacy));
		tags.add(getResources().getString(R.string.sets_tag_general));

		items.add(getResources().getString(R.string.sets_tag_antivirus));
		items.add(getResources().getString(R.string.sets_antivirus_protection));
		items.add(getResources().getString(R.string.sets_antivirus_ignore));
		items.add(getResources().getString(R.string.sets_tag_shortcut));
		// The shortcut row label puts the target screen's title into the sets_shortcut_create
		// format.
		items.add(String.format(getResources().getString(R.string.sets_shortcut_create), getResources().getString(R.string.title_boost)));
		items.add(String.format(getResources().getString(R.string.sets_shortcut_create), getResources().getString(R.string.title_junk_clean)));
		items.add(getResources().getString(R.string.sets_tag_privacy));
		items.add(getResources().getString(R.string.sets_privacy_browser));
		items.add(getResources().getString(R.string.sets_privacy_search));
		items.add(getResources().getString(R.string.sets_privacy_clipboard));
		items.add(getResources().getString(R.string.sets_tag_general));
		items.add(getResources().getString(R.string.sets_general_language));

		adapter = new SettingsAdapter(this, tags, items);
		listView.setAdapter(adapter);
		// Taps are handled by this activity's onItemClick.
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sets);

		/* set title */
		TextView middleText = (TextView) findViewById(R.id.text_title);
		middleText.setText(getResources().getString(R.string.title_settings));

		/* bind listener for back button*/
		LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/* init the list view */
		listView = (ListView)findViewById(R.id.lv_sets_content);
		// listView must be found before populateList, which sets its adapter and listener.
		populateList();
	}

	/**
	 * Dispatches on the fixed positions from populateList; header rows 0, 3, 6 and 10 have no
	 * branch, so tapping them does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	    // Whatever the adapter returns for the row, as text; used only as the toast message on the
	    // shortcut rows.
	    String rowText = parent.getItemAtPosition(position).toString();
	    if(position == 1) {
	    	// Real-time protection defaults to off, so the first tap turns it on; ScanActivity
	    	// reads this preference to decide whether a clean scan opens SafeActivity.
	    	boolean isRealTimeOn = !AppUtils.getPreferences(SetsActivity.this, AppConstants.SETTING_REAL_TIME_PROTECTION, false);
	    	AppUtils.setPreferences(this, AppConstants.SETTING_REAL_TIME_PROTECTION, isRealTimeOn);
	    	// Asks the list to redraw its rows after the preference change.
	    	adapter.notifyDataSetChanged();
	    }else if(position == 2) {
	    	startActivity(new Intent(this, IgnorelistActivity.class));
	    }else if(position == 4) {
	    	// The shortcut's intent opens BoostActivity directly; ShortcutCreator is given the
	    	// application context.
	    	ShortcutCreator sc = new ShortcutCreator();

	        Intent intent = new Intent(this,BoostActivity.class);
	        String name = getResources().getString(R.string.shortcut_boost);
	        sc.create(getApplicationContext(),intent,name,R.drawable.shortcut_boost_icon);
	        Toast.makeText(this, rowText, Toast.LENGTH_SHORT).show();
	    } else  if(position == 5) {
	    	ShortcutCreator sc = new ShortcutCreator();

	        Intent intent = new Intent(this, CleanScanActivity.class);
	        String name = getResources().getString(R.string.shortcut_clean);
	        sc.create(getApplicationContext(),intent,name, R.drawable.shortcut_clean_icon);
	        Toast.makeText(this, rowText, Toast.LENGTH_SHORT).show();
	    }else  if(position == 7) {
	        // The three privacy switches default to on, so the first tap on each turns it off.
	        boolean isOn = AppUtils.getPreferences(SetsActivity.this, AppConstants.SETTING_BROWSER_HISTORY, true);
	        AppUtils.setPreferences(this, AppConstants.SETTING_BROWSER_HISTORY, !isOn);
	    	adapter.notifyDataSetChanged();
	    }else  if(position == 8) {
	        boolean isOn = AppUtils.getPreferences(SetsActivity.this, AppConstants.SETTING_SEARCH_HISTORY, true);
	        AppUtils.setPreferences(this, AppConstants.SETTING_SEARCH_HISTORY, !isOn);
	    	adapter.notifyDataSetChanged();
	    }else  if(position == 9) {
	        boolean isOn = AppUtils.getPreferences(SetsActivity.this, AppConstants.SETTING_CLIPBOARD, true);
	        AppUtils.setPreferences(this, AppConstants.SETTING_CLIPBOARD, !isOn);
	    	adapter.notifyDataSetChanged();
	    }else  if(position == 11) {
	    	startActivity(new Intent(this, LanguageActivity.class));
	    }
	}


}
