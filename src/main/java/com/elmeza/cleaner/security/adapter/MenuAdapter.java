/*
 * Backs a menu list whose first row is a non-clickable header. The other rows show the "txt"
 * string and the "img" drawable id taken from the matching map in items. getItemViewType and
 * getViewTypeCount declare two kinds of row, so a recycled view is only handed back for a row of
 * the same kind, and the header is inflated from its own layout.
 */
package com.elmeza.cleaner.security.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ilovelualu123.cleaner.security.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuAdapter extends BaseAdapter {
	private int itemType = 0;
	private int tagType = 1;
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	public MenuAdapter(Context context, List<Map<String, Object>> items){
		super();
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {			
		// Only position 0, the header, is disabled. areAllItemsEnabled returning false is what
		// makes the list ask this method.
		return position != 0;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? tagType : itemType;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			if(type == tagType)	{
				convertView = inflater.inflate(R.layout.item_menu_tag, parent, false);
			}else if(type == itemType){
				convertView = inflater.inflate(R.layout.item_menu, parent, false);
			}
			 
			holder = new ViewHolder();
			holder.text = (TextView)convertView.findViewById(R.id.lv_txt);  
			holder.icon = (ImageView)convertView.findViewById(R.id.lv_img);
			convertView.setTag(holder);			
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The header row is given no data, so its layout alone decides what it shows.
		if(type == tagType)	{			
		}
		else if(type == itemType)	{
			holder.text.setText((String)items.get(position).get("txt"));
			// The "img" value must be an Integer resource id. A missing entry fails when the null
			// is unboxed to int.
			holder.icon.setBackgroundResource((Integer)items.get(position).get("img"));
		}		
		return convertView;
	}
	
	class ViewHolder	{  
		public TextView text; 
		public ImageView icon;
	}
}
