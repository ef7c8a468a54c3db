/*
 * Binds a list of IP_MAC entries to item_wifi rows, showing each entry's mIp, its mMac in
 * parentheses and its mManufacture, plus an icon picked from that manufacturer string. getView
 * reuses recycled rows through the ViewHolder stored in each row's tag, so the findViewById
 * lookups run once per inflated row.
 */
package com.elmeza.cleaner.security.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.devicescan.DeviceScanTask;
import com.devicescan.IP_MAC;
import com.ilovelualu123.cleaner.security.R;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {	
	private Context context;
	private List<IP_MAC> devices;
	private static final String TAG = DeviceScanTask.class.getSimpleName();	
	private LayoutInflater inflater = null;

	public DeviceAdapter(Context context, List<IP_MAC> devices) {
		super();
		this.context = context;
		this.devices = devices;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views cached in its tag, while a recycled row only
		// reads the cached holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_wifi, null);
			holder.ip = (TextView) convertView.findViewById(R.id.item_wifi_ip);
			holder.mac = (TextView) convertView.findViewById(R.id.item_wifi_mac);
			holder.name = (TextView) convertView.findViewById(R.id.item_wifi_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_wifi_icon);		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ip.setText(devices.get(position).mIp);
		holder.mac.setText("(" + devices.get(position).mMac + ")");
		holder.name.setText(devices.get(position).mManufacture);
		// The first entry always gets the self icon whatever its manufacturer. The rest are tested
		// in order, and the first match wins.
		if (position == 0) {
			holder.icon.setImageResource(R.drawable.icon_self);
		} else if (devices.get(position).mManufacture.matches("(?i)apple")) {
			holder.icon.setImageResource(R.drawable.icon_apple);
		} else if (devices.get(position).mManufacture.matches("(?i)cisco|h3c")) {
			holder.icon.setImageResource(R.drawable.icon_router);
		} else if (devices.get(position).mManufacture.matches("(?i)nokia")) {
			holder.icon.setImageResource(R.drawable.icon_windows);
		} else if (devices.get(position).mManufacture.contains("Mobile")) {
			holder.icon.setImageResource(R.drawable.icon_phone);		
		} else {
			holder.icon.setImageResource(R.drawable.icon_devices);		
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView ip; 
		public TextView mac;
		public TextView name;
		public ImageView icon;
	}
}
