/*
 * Shows the languages with the saved choice checked. A tap stores the tapped position, switches
 * the locale and restarts the app at MainActivity. The stored value is the position in
 * languageNames, with entry 0 standing for automatic detection.
 */
package com.elmeza.cleaner.security.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.cleaner.security.AppConstants;
import com.elmeza.cleaner.security.AppUtils;
import com.elmeza.cleaner.security.LanguageRecord;
import com.elmeza.cleaner.security.LocaleHelper;
import com.elmeza.cleaner.security.adapter.LanguageAdapter;
import com.ilovelualu123.cleaner.security.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageActivity extends Activity {
    private ListView listView = null;
    private LanguageAdapter adapter = null;
    private List<LanguageRecord> records = null;
    /**
     * A name's position in this list is the value saved as the language preference. The first
     * entry's text is replaced by a localized string in setupLanguages.
     */
    private ArrayList<String> languageNames = new ArrayList<String>(Arrays.asList("Auto-detection", "English", "العربية", "Deutsch",
            "ελληνικά", "Español(España)", "Français", "Bahasa Indonesia", "Italiano", "日本語", "한국의", "Polski",
            "Português(Brasil)", "русский", "ไทย", "Türkçe", "українська", "Tiếng Việt", "中文(简体)", "中文(繁体)"));

    private class LanguageItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Marks the tapped position as the single selected record.
            for (int i = 0; i < languageNames.size(); i++) {
                if (i == position) {
                    records.get(i).selected = true;
                }else{
                    records.get(i).selected = false;
                }
            }
            adapter.notifyDataSetChanged();

            // Saves the position, then applies the locale and restarts at MainActivity.
            AppUtils.setPreferences(LanguageActivity.this, AppConstants.LANGUAGE_SELECTED, position);
            LocaleHelper.switchLanguage(LanguageActivity.this);
            LocaleHelper.restartApp(LanguageActivity.this,MainActivity.class);


        }

    }

    @SuppressLint("ResourceType")
    private void setupLanguages() {

        records = new ArrayList<LanguageRecord>();
        // Defaults to 0, auto-detection, when nothing has been saved. A saved index past the end
        // of the list leaves no entry checked.
        int selectedLanguage = AppUtils.getPreferences(this, AppConstants.LANGUAGE_SELECTED, 0);

        for (int i = 0; i < languageNames.size(); i++) {
            String language = languageNames.get(i);
            if (i == 0) {
                language = getResources().getString(R.string.language_detection);
            }

            if (i == selectedLanguage) {
                // Index i always equals the current size here, so this call appends in order.
                records.add(i, new LanguageRecord(language, true));
            } else {
                records.add(i, new LanguageRecord(language, false));
            }

        }

        adapter = new LanguageAdapter(this, records);
        listView.setAdapter(adapter);

        LanguageItemClickListener listener = new LanguageItemClickListener();
        listView.setOnItemClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        TextView titleText = (TextView) findViewById(R.id.text_title);
        titleText.setText(getResources().getString(R.string.title_language));

        LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Must be found before setupLanguages, which attaches the adapter and click listener to
        // it.
        listView = (ListView) findViewById(R.id.lv_language);

        setupLanguages();

    }

}
