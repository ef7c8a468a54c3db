/*
 * Turns the text returned by the HTTP task into an optional prompt. onPostExecute hands the result
 * to showResult, which parses it as JSON. When code is "1" and url and msg are both non-empty, it
 * shows a dialog whose Yes button opens url in a viewing activity. The url field is written by
 * showResult and read later by clickListener, so the link opened is the one from the latest parsed
 * report.
 */
package com.elmeza.cleaner.security;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

public class AntivirusTask extends HttpRequestTask {
		private Context context = null;
		private String url = null;
		private String message = null;
		public AntivirusTask(Context context) {
			this.context = context;
		}
		private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
			}
		};		
		protected void showResult(String report) {
			Logger.d("antivirus", "report:" + report);
			if (report != null) {
				try {
					JSONObject jObject = new JSONObject(report);
					// getString throws when a key is absent, so a report lacking code, url or msg
					// lands in the catch below and no dialog appears.
					String result = jObject.getString("code");
					url = jObject.getString("url");
					message = jObject.getString("msg");
					if (result.equals("1") && url != null && message != null && !url.equals("") && !message.equals("")) {							
						CustomMessageDialog dialog = new CustomMessageDialog(context);
						dialog.setTitle("Security Antivirus");
						dialog.setMessage(message);
						dialog.setPositiveButton("Yes", clickListener);								
						dialog.setNegativeButton("No", null);
						dialog.show();
					}
				} catch (Exception e) {
					Logger.e("antivirus", "", e);
				}
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {			
			showResult((String) result);
		}
	}
