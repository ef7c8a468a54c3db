/*
 * Lays out a fixed settings screen from a list of titles, choosing among three row kinds by
 * position: section tags, plain text rows and toggle rows. Positions 0, 3, 6 and 10 are tags,
 * positions 2, 4, 5 and 11 are text rows, and every other position is a toggle whose on/off image
 * reflects a stored preference. Rows whose title appears in disabledItems are reported as not
 * clickable.
 */
package com.elmeza.cleaner.security.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.cleaner.security.AppConstants;
import com.elmeza.cleaner.security.AppUtils;
import com.ilovelualu123.cleaner.security.R;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {
	private int typeSetting = 0;
	private int typeTag = 1;
	private int typeText = 2;
	private LayoutInflater inflater = null;
	private Context context = null;
	private ArrayList<String> disabledItems = new ArrayList<String>();
	private ArrayList<String> titles = new ArrayList<String>();
	public SettingsAdapter(Context context, ArrayList<String> disabledItems, ArrayList<String> titles){
		super();
		this.context = context;
		this.disabledItems = disabledItems;
		this.titles = titles;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Matching is by title string, so listing one title disables every row that carries the
		// same text.
		return !disabledItems.contains(getItem(position));
	}
	
	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	//type of viewHolder's views
	@Override
	public int getItemViewType(int position) {		
		// For example, position 1 is a toggle, position 5 a text row, and position 12, if the
		// titles list reaches it, a toggle.
		return  (position == 0 || position == 3 || position == 6 || position ==10) ? typeTag : (position == 2 || position == 4 || position == 5 || position == 11) ? 
				typeText : typeSetting;
	}
	@Override
	public int getViewTypeCount() {
		// Three view types make the list recycle only rows of the same kind, which keeps the
		// holder casts below consistent with the layout that set the tag.
		return 3;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextHolder thText = null;
		TextHolder thTag = null;
		SwitchHolder thSwitch = null;
		int type = getItemViewType(position);		
		if (convertView == null) {
			if(type == typeTag)	{
				convertView = inflater.inflate(R.layout.item_sets_tag, parent, false);
				thTag = new TextHolder();
				thTag.text = (TextView)convertView.findViewById(R.id.lv_sets_tag_txt);  
				convertView.setTag(thTag);
			}else if(type == typeSetting){
				convertView = inflater.inflate(R.layout.item_sets, parent, false);
				thSwitch = new SwitchHolder();
				thSwitch.text = (TextView)convertView.findViewById(R.id.lv_sets_txt);  
				thSwitch.toggle = (ImageView)convertView.findViewById(R.id.lv_sets_img);	
				convertView.setTag(thSwitch);
			}else if(type == typeText){
				convertView = inflater.inflate(R.layout.item_sets_text, parent, false);
				thText = new TextHolder();
				thText.text = (TextView)convertView.findViewById(R.id.lv_sets_text_txt);  
				convertView.setTag(thText);
			}			
		} else {
			if(type == typeTag)	{
				thTag = (TextHolder)convertView.getTag();
			}else if(type == typeSetting){
				thSwitch = (SwitchHolder)convertView.getTag();
			}else if(type == typeText){
				thText = (TextHolder)convertView.getTag();
			}
		}
		if(type == typeTag)		{					
			thTag.text.setText(titles.get(position));
		}
		else if(type == typeSetting)
		{ 		
			thSwitch.text.setText(titles.get(position));		
			// Toggle positions not read from preferences, such as 12 or beyond, always show as on.
			boolean open = true;
			// Position 1 defaults to off when unset, while positions 7, 8 and 9 default to on.
			if(position == 1)										
				open = AppUtils.getPreferences(context, AppConstants.SETTING_REAL_TIME_PROTECTION, false);							
			if(position == 7)										
				open = AppUtils.getPreferences(context, AppConstants.SETTING_BROWSER_HISTORY, true);							
			if(position == 8)										
				open = AppUtils.getPreferences(context, AppConstants.SETTING_SEARCH_HISTORY, true);							
			if(position == 9)										
				open = AppUtils.getPreferences(context, AppConstants.SETTING_CLIPBOARD, true);							
			// With no lv_sets_img in the inflated layout, the row still shows its title and simply
			// gets no switch image.
			if(thSwitch.toggle != null)	{
				if(open){
					thSwitch.toggle.setBackgroundResource(R.drawable.settings_btn_on);
				}
				else
				{
					thSwitch.toggle.setBackgroundResource(R.drawable.settings_btn_off);
				}
			}
			} 
		else if(type == typeText)				
			thText.text.setText(titles.get(position));  							
		return convertView;
	}
	
	
	
	class SwitchHolder	{  
		public TextView text; 
		public ImageView toggle;
	} 
	
	class TextHolder	{  
		public TextView text; 
	} 
}
