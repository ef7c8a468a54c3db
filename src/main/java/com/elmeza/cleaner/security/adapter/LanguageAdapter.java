/*
 * Shows LanguageRecord entries as item_language rows, each with the record's name and a mark when
 * its selected flag is set. Rows are recycled through a ViewHolder kept in the view tag, so each
 * call only rebinds text and mark.
 */
package com.elmeza.cleaner.security.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.cleaner.security.LanguageRecord;
import com.ilovelualu123.cleaner.security.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends BaseAdapter  {
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<LanguageRecord> languages = new ArrayList<LanguageRecord>();
	public LanguageAdapter(Context context, List<LanguageRecord> languages){
		super();
		this.context = context;
		this.languages = languages;
		this.inflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		return languages.size();
	}

	@Override
	public Object getItem(int position) {
		return languages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;		
		if (convertView == null) {
			// Inflating against parent without attaching lets the row get layout parameters from
			// the list while the list still adds it itself.
			convertView = inflater.inflate(R.layout.item_language, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView)convertView.findViewById(R.id.lv_language_txt);  
			holder.image = (ImageView)convertView.findViewById(R.id.lv_language_img);
			convertView.setTag(holder);			
		} else {
			holder = (ViewHolder)convertView.getTag();
		}		
		holder.text.setText(languages.get(position).name);
		// The background is cleared with 0 for unselected rows, or a recycled row that once showed
		// the selected mark would keep showing it.
		if(languages.get(position).selected){
			holder.image.setBackgroundResource(R.drawable.lang_select);
		}else{
			holder.image.setBackgroundResource(0);
		}
		return convertView;
	}
	class ViewHolder	{  
		public TextView text; 
		public ImageView image;
	} 
}
