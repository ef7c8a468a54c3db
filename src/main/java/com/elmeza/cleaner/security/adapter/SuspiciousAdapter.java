/*
 * Renders SuspiciousRecord entries as item_suspect rows, each with an icon and a one-line summary
 * chosen by the record's name. Clipboard, browser history and search history records show their
 * count as a plain number before the description. Junk file records show the count formatted by
 * AppUtils.makeStringSize instead.
 */
package com.elmeza.cleaner.security.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.cleaner.security.AppConstants;
import com.elmeza.cleaner.security.AppUtils;
import com.elmeza.cleaner.security.SuspiciousRecord;
import com.ilovelualu123.cleaner.security.R;

import java.util.ArrayList;

public class SuspiciousAdapter extends BaseAdapter {
	private ArrayList<SuspiciousRecord> records = new ArrayList<SuspiciousRecord>();
	private LayoutInflater inflater = null;

	public SuspiciousAdapter(ArrayList<SuspiciousRecord> records, LayoutInflater inflater) {
		this.records = records;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_suspect, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
			holder.info = (TextView) convertView.findViewById(R.id.text_info);
			convertView.setTag(holder);
		}
		SuspiciousRecord rec = this.records.get(position);
		// A null record leaves the row untouched, so a recycled view keeps whatever icon and text
		// it already had.
		if (rec != null) {
			holder = (ViewHolder) convertView.getTag();
			// These defaults stay when the name matches none of the four constants: the row gets
			// this icon and empty text.
			int iconId = com.google.android.gms.R.drawable.ic_plusone_standard_off_client;
			String info = "";
			// The checks are separate ifs rather than else-if, so if two constants were equal the
			// later match would set the icon and text.
			if (rec.name.equals(AppConstants.SUSPICIOUS_CLIPBOARD)) {
				iconId = com.google.android.gms.R.drawable.common_signin_btn_text_pressed_light;
				// For example, count 3 with description "items" reads "3 items".
				info = String.format("%d %s", rec.count, rec.description);
			}
			if (rec.name.equals(AppConstants.SUSPICIOUS_BROWSER_HISTORY)) {
				iconId = R.drawable.privacy;
				info = String.format("%d %s", rec.count, rec.description);
			}
			if (rec.name.equals(AppConstants.SUSPICIOUS_SEARCH_HISTORY)) {
				iconId = R.drawable.privacy;
				info = String.format("%d %s", rec.count, rec.description);
			}
			if (rec.name.equals(AppConstants.SUSPICIOUS_JUNK_FILES)) {
				iconId = com.google.android.gms.R.drawable.ic_plusone_small_off_client;
				// Here the count is passed through makeStringSize and inserted as a string instead
				// of being printed as a number.
				info = String.format("%s %s", AppUtils.makeStringSize(rec.count), rec.description);
			}
			
			holder.icon.setImageResource(iconId);
			holder.info.setText(info);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView icon;
		public TextView info;
	}
}
