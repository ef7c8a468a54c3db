/*
 * Shows the result of a clean: available and total storage, the amount freed taken from the
 * launching intent, and a rating panel with a randomly chosen title and message. The No and Yes
 * buttons open a feedback mail or the store rating and then close the screen. When a network is
 * available, the used storage before and after cleaning is posted in the background. A link to
 * deep cleaning is offered unless this result came from a deep clean.
 */
package com.elmeza.cleaner.security.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.cleaner.security.AntivirusTask;
import com.elmeza.cleaner.security.AppConstants;
import com.elmeza.cleaner.security.AppUtils;
import com.elmeza.cleaner.security.HttpRequestTask.HttpRequest;
import com.ilovelualu123.cleaner.security.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class CleanResultActivity extends Activity {

	private void sendFeedbackMail() {
		String apkVersion = AppUtils.getApkVersion(CleanResultActivity.this);
		Intent i = new Intent(Intent.ACTION_SENDTO);
		// The mail target comes from a string resource; the subject is the app name and version
		// joined by a hyphen.
		i.setData(Uri.parse(getResources().getString(R.string.cont_mail)));
		i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + "-" + apkVersion);
		i.putExtra(Intent.EXTRA_TEXT, "");
		// startActivity throws when no app can handle the mail intent; the exception is caught so
		// the caller can still finish the screen.
		try {
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ArrayList<String> pickRateMessages()
	{
		// like and select are parallel lists of six entries, and the same index is used in both so
		// each title is paired with its matching message.
		ArrayList<String> like = new ArrayList<String>( 
				Arrays.asList( getResources().getString(R.string.rate_view_like),
								getResources().getString(R.string.rate_view_like_1),
								getResources().getString(R.string.rate_view_like_2),
								getResources().getString(R.string.rate_view_like_3),
								getResources().getString(R.string.rate_view_like_4),
								getResources().getString(R.string.rate_dialog_love)));
		
		ArrayList<String> select = new ArrayList<String>( 
				Arrays.asList( getResources().getString(R.string.rate_view_select),
								getResources().getString(R.string.rate_view_select_1),
								getResources().getString(R.string.rate_view_select_2),
								getResources().getString(R.string.rate_view_select_3),
								getResources().getString(R.string.rate_view_select_4),
								getResources().getString(R.string.rate_dialog_message)));
		Random r = new Random();
		int p = r.nextInt(6) % 6;
		if(p < 0 || p > 5) p = 0;
		ArrayList<String> message = new ArrayList<String>( 
				Arrays.asList(like.get(p), select.get(p)));
		
		return message;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_result);
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.button_back);
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The freed amount in bytes defaults to 0, which shows the all-cleaned text. The clean
		// type defaults to a junk clean, which keeps the deep clean link visible.
		long freedStorage = getIntent().getLongExtra(AppConstants.INTENT_FREED_STORAGE, 0);
		int cleanResult = getIntent().getIntExtra(AppConstants.RESULT_CLEAN, AppConstants.RESULT_JUNK_CLEAN);
		TextView avaliableStorageView = (TextView) findViewById(R.id.available_storage);
		TextView totalStorageView = (TextView) findViewById(R.id.total_storage);
		TextView freedStorageView = (TextView) findViewById(R.id.freed_storage);
		TextView avaliableStorageUnitView = (TextView) findViewById(R.id.available_storage_unit);
		TextView totalStorageUnitView = (TextView) findViewById(R.id.total_storage_unit);
		TextView freedStorageUnitView = (TextView) findViewById(R.id.freed_storage_unit);
		TextView recoveredTitle = (TextView) findViewById(R.id.text_recovered_title);
		TextView noButton = (TextView) findViewById(R.id.text_no);
		TextView yesButton = (TextView) findViewById(R.id.text_yes);
		TextView rateTitle = (TextView) findViewById(R.id.rate_view_title);
		TextView rateText = (TextView) findViewById(R.id.rate_view_text);
		
		ArrayList<String> rateMessages = pickRateMessages();
		if(rateMessages != null && rateMessages.size() == 2)
		{
			rateTitle.setText(rateMessages.get(0));
			rateText.setText(rateMessages.get(1));
		}
		LinearLayout rateView = (LinearLayout) findViewById(R.id.rate_clean_result);
		// Until the user has rated, the rating panel slides in with an animation; after that it is
		// removed from the layout.
		boolean rated = AppUtils.getPreferences(CleanResultActivity.this,AppConstants.IS_FIRST_RATE, false);
		if(!rated)
		{
			Animation anim = AnimationUtils.loadAnimation(CleanResultActivity.this, R.anim.rate_translate);
			rateView.startAnimation(anim);		
		}else
		{
			rateView.setVisibility(View.GONE);
		}
		
		OnClickListener back = new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		};
		OnClickListener sendMailFeedback = new OnClickListener(){

			@Override
			public void onClick(View v) {
				sendFeedbackMail();
				finish();
			}
			
		};
		OnClickListener rateApp = new OnClickListener(){

			@Override
			public void onClick(View v) {
				AppUtils.rateApp(CleanResultActivity.this);
				finish();
			}
			
		};
		// Replaces the listener set on the back button earlier; both only finish the activity.
		back_btn.setOnClickListener(back);
		noButton.setOnClickListener(sendMailFeedback);
		yesButton.setOnClickListener(rateApp);
		
		long availableStorage = AppUtils.getAvailableStorage();
		long totalStorage = AppUtils.getTotalStorage();

		// The value view gets the pair's first string and the unit view its second.
		Pair<String, String> pair = AppUtils.makeSize(availableStorage);
		avaliableStorageView.setText(pair.first);
		avaliableStorageUnitView.setText(pair.second);

		pair = AppUtils.makeSize(totalStorage);
		totalStorageView.setText(pair.first);
		totalStorageUnitView.setText(pair.second);

		// With nothing freed, the recovered title is made INVISIBLE rather than GONE, so the
		// layout keeps its space.
		if (freedStorage <= 0) {
			freedStorageView.setText(getResources().getString(R.string.clean_all_cleaned));
			freedStorageUnitView.setText("");
			recoveredTitle.setVisibility(View.INVISIBLE);
		} else {
			pair = AppUtils.makeSize(freedStorage);
			freedStorageView.setText(pair.first);
			freedStorageUnitView.setText(pair.second);
			recoveredTitle.setVisibility(View.VISIBLE);
		}
		// Report storage before and after cleaning.
		if (AppUtils.isNetworkConnected(this)) {
			HttpRequest httpRequest = new HttpRequest(AppConstants.URL_RATE, AppConstants.HTTP_METHOD_POST);
			httpRequest.params.put("type", "clean");
			// before adds the freed amount back to the current used space. Example: 64 GB total,
			// 20 GB available and 2 GB freed give 46 GB before and 44 GB after, sent in bytes.
			httpRequest.params.put("before", String.valueOf(totalStorage - availableStorage + freedStorage));
			httpRequest.params.put("after", String.valueOf(totalStorage - availableStorage));
			// Runs on the thread pool executor, so this request does not wait behind other
			// AsyncTasks on the default serial executor.
			new AntivirusTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpRequest);

		}
		LinearLayout dCleanView = (LinearLayout) findViewById(R.id.linear_dclean_go);
		// The deep clean link is hidden when this result came from a deep clean; otherwise it
		// opens DeepCleanActivity and closes this screen.
		if(cleanResult == AppConstants.RESULT_DEEP_CLEAN)
		{
			dCleanView.setVisibility(View.GONE);
		}
		else
		{
			dCleanView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent i= new Intent(CleanResultActivity.this, DeepCleanActivity.class);
					startActivity(i);
					finish();
				}
				
			});
		}
		reserved();

	}

	private void reserved(){
	}
}
