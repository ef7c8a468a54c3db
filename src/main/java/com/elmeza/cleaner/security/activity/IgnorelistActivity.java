/*
 * Lists the records that RecordStore holds as ignored and lets the user take each one off that
 * list. Removing one drops it from the in-memory list and from the store's ignored set. It is
 * added back to the store's records when its app file still exists and the package is not
 * whitelisted, so it can reappear among the dangers the next time that screen reloads.
 */
package com.elmeza.cleaner.security.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.cleaner.security.AppRecord;
import com.elmeza.cleaner.security.RecordStore;
import com.ilovelualu123.cleaner.security.R;

import java.io.File;
import java.util.List;

public class IgnorelistActivity extends Activity {
    private ListView listView = null;
    private LayoutInflater inflater = null;
    /**
     * Taken from RecordStore in onCreate. The delete handler removes entries from it directly.
     */
    private List<AppRecord> records = null;

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_ignore, null);
                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.image_icon);
                holder.label = (TextView)convertView.findViewById(R.id.text_label);
                holder.deleteButton = (ImageView)convertView.findViewById(R.id.image_delete);

                // Attached once per inflated row. The record comes from the button tag, which
                // getView refreshes on every bind, so a recycled row acts on the record it
                // currently shows.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppRecord appRecord = (AppRecord) v.getTag();
                        if (appRecord != null) {
                            records.remove(appRecord);
                            RecordStore.getInstance().removeIgnored(appRecord.packageName);
                            // Restore the record if its file still exists and it is not whitelisted
                            File file = new File(appRecord.sourceDir);
                            if (file.exists()) {
                                boolean isInWhitelist = RecordStore.getInstance().isInWhitelist(appRecord.packageName);
                                if (!isInWhitelist) {
                                    RecordStore.getInstance().addRecord(appRecord);
                                }
                            }

                            // Only this list is refreshed. The danger screen picks up the restored
                            // record when it reloads on resume.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                convertView.setTag(holder);
            }

            AppRecord record = records.get(position);
            if (record != null) {
                ViewHolder holder = (ViewHolder)convertView.getTag();
                // Tagging the button with the record itself, not its position, keeps the handler
                // independent of later shifts in the list.
                holder.deleteButton.setTag(record);
                holder.icon.setBackground(record.icon);
                holder.label.setText(record.label);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        class ViewHolder {
            public ImageView icon;
            public TextView label;
            public ImageView deleteButton;
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignorelist);

        TextView titleText = (TextView) findViewById(R.id.text_title);
        titleText.setText(getResources().getString(R.string.title_ignore_list));

        LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Has to be set before the adapter is attached, because getCount reads it.
        records = RecordStore.getInstance().getIgnoredRecords();

        inflater = getLayoutInflater();
        listView = (ListView) findViewById(R.id.listview_ignore);
        listView.setAdapter(adapter);

    }

}
