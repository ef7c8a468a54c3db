/*
 * Shows the results of a scan as two lists: installed apps flagged as dangerous, loaded from
 * RecordStore minus ignored ones, and suspicious items passed in the launching intent. Tapping a
 * suspicious item or the fix-all button runs handleSuspicious. Depending on the record's name,
 * that clears the clipboard, empties app cache folders on a background thread, or clears browser
 * history and searches. Uninstalls go through the system delete screen, and onActivityResult drops
 * a record once its app file is gone; with request code 2 it moves on through the pendingRecords
 * queue one app at a time. updateState recomputes the issue count, header and colour after every
 * change, and switches to SafeActivity when nothing remains.
 */
package com.elmeza.cleaner.security.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmeza.cleaner.security.AntivirusTask;
import com.elmeza.cleaner.security.AppConstants;
import com.elmeza.cleaner.security.AppRecord;
import com.elmeza.cleaner.security.AppUtils;
import com.elmeza.cleaner.security.HttpRequestTask;
import com.elmeza.cleaner.security.Logger;
import com.elmeza.cleaner.security.RecordStore;
import com.elmeza.cleaner.security.ScanEngine;
import com.elmeza.cleaner.security.SuspiciousRecord;
import com.elmeza.cleaner.security.adapter.SuspiciousAdapter;
import com.ilovelualu123.cleaner.security.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DangerActivity extends Activity {
    private ListView dangerList = null;
    private ListView suspiciousList = null;
    private LayoutInflater inflater = null;
    private SuspiciousAdapter suspiciousAdapter = null;
    /**
     * Replaced in onCreate by the list from the launching intent. The suspicious adapter is given
     * that list, and every removal here is followed by notifyDataSetChanged.
     */
    private ArrayList<SuspiciousRecord> suspiciousRecords = new ArrayList<SuspiciousRecord>();
    /**
     * Rebuilt from RecordStore by reloadDangers on create, on a new intent and on each resume. The
     * danger adapter reads it directly by position.
     */
    private ArrayList<AppRecord> dangerRecords = new ArrayList<AppRecord>();
    /**
     * Queue for fix-all. It is filled with a snapshot of dangerRecords and consumed from the
     * front, one uninstall at a time, by deleteNextPending.
     */
    private ArrayList<AppRecord> pendingRecords = new ArrayList<AppRecord>();
    /**
     * The app most recently handed to the uninstaller. onActivityResult checks its sourceDir to
     * tell whether the uninstall really happened.
     */
    private AppRecord selectedRecord = new AppRecord();
    private TextView issueCountText = null;
    private TextView stateText = null;
    private View realtimeView = null;

    /**
     * Set when a row's menu is opened, so the popup's ignore entry knows which record to act on.
     */
    private AppRecord pendingIgnoreRecord = null;

    private LinearLayout container = null;
    private PopupWindow menuPopup = null;
    private PopupWindow ignorePopup = null;
    private AdmobHelper admobHelper;

    /**
     * Creates the helper that admobInterstitial dereferences, so it has to run first, as onCreate
     * does.
     */
    void adMob(){
        admobHelper=new AdmobHelper(this);
        admobHelper.adMob();
    }
    public void admobInterstitial(){
        admobHelper.admobInterstitial(this);
    }
    /**
     * Shared by every row's delete button. The position comes from the button tag set in getView,
     * and the bounds check skips a tag left over from before the list shrank. Request code 1 marks
     * a single uninstall, so onActivityResult does not continue the queue.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer)v.getTag();
            if (position != null && position >= 0 && position < dangerRecords.size()) {
                startUninstall(position, 1);
            }
        }
    };

    private View.OnClickListener fixAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each suspicious item is acted on first, and the list is emptied afterwards in one
            // step rather than by removing items during the loop.
            for (SuspiciousRecord record : suspiciousRecords) {
                handleSuspicious(record);
            }
            suspiciousRecords.clear();
            suspiciousAdapter.notifyDataSetChanged();

            // pendingRecords is a separate copy, so removals from dangerRecords in
            // onActivityResult do not disturb the queue's order.
            pendingRecords.clear();
            pendingRecords.addAll(dangerRecords);

            // Fixing all also turns real-time protection on, which removes the extra issue that
            // updateState counts while it is off.
            AppUtils.setPreferences(DangerActivity.this, AppConstants.SETTING_REAL_TIME_PROTECTION, true);
            updateState();
            // Starts only the first uninstall. The rest follow one by one from onActivityResult
            // under request code 2.
            deleteNextPending();
        }
    };

    private BaseAdapter dangerAdapter = new BaseAdapter() {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then recycled. Listeners and the ViewHolder are attached
            // only at inflation, so per-row data has to travel through view tags.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_danger, null);

                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
                holder.label = (TextView) convertView.findViewById(R.id.text_label);
                holder.virusName = (TextView) convertView.findViewById(R.id.text_virus_name);
                holder.deleteButton = (Button) convertView.findViewById(R.id.button_delete);
                holder.menuButton = (ImageView) convertView.findViewById(R.id.image_menu);

                holder.menuButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row may have been recycled, so read the position bound to it
                        Integer boundPosition = (Integer) v.getTag();
                        // A tag at or beyond the current list size means that record has since
                        // been removed, so no menu is shown.
                        if (boundPosition != null && dangerRecords.size() > boundPosition) {
                            pendingIgnoreRecord = dangerRecords.get(boundPosition);

                            // Measuring with unspecified size gives the popup's natural width, so
                            // the x offset right-aligns the popup with the icon. For example, a 48
                            // px icon and a 200 px popup give an offset of -152.
                            menuPopup.getContentView().measure(0, 0);
                            int measuredWidth = menuPopup.getContentView().getMeasuredWidth();
                            menuPopup.showAsDropDown(v, v.getWidth() - measuredWidth, 10);
                        }
                    }
                });

                holder.deleteButton.setOnClickListener(deleteClickListener);

                convertView.setTag(holder);
            }

            AppRecord record = dangerRecords.get(position);
            if (record != null) {
                ViewHolder holder = (ViewHolder)convertView.getTag();
                holder.icon.setBackground(record.icon);
                holder.label.setText(record.label);
                holder.virusName.setText(getResources().getString(R.string.antivirus_danger_virus) + " " + record.virusName);

                // Refreshed on every bind, because a recycled row may still carry the position of
                // another record.
                holder.deleteButton.setTag(position);
            }
            ((ViewHolder) convertView.getTag()).menuButton.setTag(position);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; rows are addressed by position only.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return dangerRecords.get(position);
        }

        @Override
        public int getCount() {
            return dangerRecords.size();
        }

        class ViewHolder {
            public ImageView icon;
            public TextView label;
            public TextView virusName;
            public Button deleteButton;
            public ImageView menuButton;
        }
    };

    // Empties each app's cache folder inside Android/data on external storage
    Runnable deleteJunkTask = new Runnable() {

        @Override
        public void run() {

            File sdCard = Environment.getExternalStorageDirectory();
            if(sdCard!=null){
                File dir=new File(sdCard.getPath() + "/Android/data/");
                // Only the cache folders' children are removed; the apps' other data is kept.
                File[] apps = dir.listFiles();
                // listFiles returns null when the directory is missing or unreadable, and then
                // nothing is deleted.
                if (apps != null) {
                    for (File app : apps) {
                        clearChildren(new File(app, "cache"));
                    }
                }

            }

        }

        // Children are deleted before the directory itself, because File.delete fails on a
        // non-empty directory. Failed deletes are ignored.
        private void deleteRecursively(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                if (files != null) {
                    for (File child: files) {
                        deleteRecursively(child);
                    }
                }
            }
            fileOrDirectory.delete();
        }

        // Empties the directory but keeps it. A missing cache folder, or a plain file by that
        // name, is left untouched.
        private void clearChildren(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                if (files != null) {
                    for (File child: files) {
                        deleteRecursively(child);
                    }
                }
            }
        }
    };

    /**
     * Acts on the tapped suspicious item and then removes it from the list, so each item can be
     * fixed once.
     */
    AdapterView.OnItemClickListener suspiciousItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            SuspiciousRecord record = suspiciousRecords.get(position);
            handleSuspicious(record);
            suspiciousRecords.remove(position);
            suspiciousAdapter.notifyDataSetChanged();

            updateState();

        }
    };

    private View.OnClickListener ignoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The record is stored as ignored, so reloadDangers filters it out on later resumes.
            // It is also removed from the in-memory list for the current view.
            if (pendingIgnoreRecord != null) {
                RecordStore.getInstance().ignoreRecord(pendingIgnoreRecord);
                dangerRecords.remove(pendingIgnoreRecord);
                dangerAdapter.notifyDataSetChanged();

                updateState();
            }

            if (menuPopup != null && menuPopup.isShowing()) {
                menuPopup.dismiss();
            }
        }
    };

    private View.OnClickListener ignoreListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DangerActivity.this, IgnorelistActivity.class);
            startActivity(intent);

            if (ignorePopup != null && ignorePopup.isShowing()) {
                ignorePopup.dismiss();
            }

        }
    };

    /**
     * Stores the suspicious count in preferences and picks the header. For example, 2 dangers, 1
     * suspicious item and protection off give suspiciousCount 2, a total of 4 risks, and the
     * danger text and colour.
     */
    private void updateState() {
        final boolean isProtectionActive = AppUtils.getPreferences(DangerActivity.this, AppConstants.SETTING_REAL_TIME_PROTECTION, false);
        // A disabled real-time protection counts as one suspicious issue
        int suspiciousCount = suspiciousRecords.size() + (isProtectionActive ? 0 : 1);
        int dangersCount = dangerRecords.size();

        if (isProtectionActive) {
            realtimeView.setVisibility(View.GONE);
        } else {
            realtimeView.setVisibility(View.VISIBLE);
        }

        AppUtils.setPreferences(DangerActivity.this, AppConstants.SUSPICIOUS_COUNT, suspiciousCount);

        // With nothing left, the screen hands over to SafeActivity and finishes. The lines below
        // still run on the finishing activity.
        if (dangersCount == 0 && suspiciousCount == 0) {
            Intent intent = new Intent(this, SafeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }

        int countIssueProblem = suspiciousCount + dangersCount;

        issueCountText.setText(String.format(getResources().getString(R.string.antivirus_risks), countIssueProblem));

        // Any danger outranks suspicious items for the header text and the background colour.
        if (dangersCount != 0) {
            stateText.setText(getResources().getString(R.string.antivirus_in_danger));
            container.setBackgroundColor(AppConstants.COLOR_DANGER);
        } else {
            stateText.setText(getResources().getString(R.string.antivirus_in_suspicious));
            container.setBackgroundColor(AppConstants.COLOR_SUSPICIOUS);
        }

        dangerAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the system to uninstall the app through its package URI. The outcome arrives in
     * onActivityResult under the given request code: 1 for a single delete, 2 for the fix-all
     * queue. The position must be a valid index into dangerRecords.
     */
    private void startUninstall(int position, int requestCode) {
        selectedRecord = dangerRecords.get(position);

        final Uri uri = Uri.parse("package:" + selectedRecord.packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(uri);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Chooses the action by comparing the record's name against the constants, so a name that
     * matches none of them does nothing.
     */
    private void handleSuspicious(SuspiciousRecord record) {

        if (record.name.equals(AppConstants.SUSPICIOUS_CLIPBOARD)) {
            clearClipboard();
        }

        if (record.name.equals(AppConstants.SUSPICIOUS_JUNK_FILES)) {
            deleteJunkFiles();
        }

        // Any exception from the browser calls is printed and swallowed, so handling of the
        // remaining records continues.
        try {
            if (record.name.equals(AppConstants.SUSPICIOUS_BROWSER_HISTORY)) {
                Browser.clearHistory(this.getContentResolver());
            }
            if (record.name.equals(AppConstants.SUSPICIOUS_SEARCH_HISTORY)) {

                Browser.clearSearches(this.getContentResolver());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        empty();


    }

    private void empty(){
    }
    /**
     * Takes the head of the queue and looks up its position in dangerRecords for startUninstall.
     * The head is removed only after its uninstall has been started.
     */
    private void deleteNextPending() {
        if (pendingRecords.size() > 0) {
            AppRecord record = pendingRecords.get(0);
            int position = dangerRecords.indexOf(record);
            startUninstall(position, 2);
            pendingRecords.remove(0);
        }
    }

    /**
     * Reloads the store and keeps only black-type records that are not ignored. It then refreshes
     * the header through updateState, which can close the screen when nothing is left.
     */
    private void reloadDangers() {
        dangerRecords.clear();

        //Filter out ignore
        RecordStore.getInstance().loadRecords();
        ArrayList<AppRecord> temps = RecordStore.getInstance().getRecordsByType(ScanEngine.TYPE_BLACK);

        for (AppRecord temp : temps) {
            if (!RecordStore.getInstance().isIgnored(temp.packageName)) {
                dangerRecords.add(temp);
            }
        }


        updateState();
    }

    /**
     * Replaces the primary clip with an empty plain-text clip.
     */
    private void clearClipboard() {
        ClipboardManager cbMgr = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cbMgr != null) {
            cbMgr.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /**
     * Runs the file walk on a plain background thread, so the UI thread is not blocked. No
     * completion is reported back.
     */
    private void deleteJunkFiles() {
        new Thread(deleteJunkTask).start();
    }

    @SuppressLint("InflateParams")
    private void setupPopups() {
        {
            View popupView = getLayoutInflater().inflate(R.layout.popup, null);
            menuPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            menuPopup.setTouchable(true);
            menuPopup.setOutsideTouchable(true);

            LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.linear_layout_container);

            TextView ignore = (TextView) popupView.findViewById(R.id.text_row1);
            ignore.setOnClickListener(ignoreClickListener);
            ignore.setText(getResources().getString(R.string.antivirus_ignore));

            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    Logger.d("jdoe", "onTouch");
                    if (menuPopup != null && menuPopup.isShowing()) {
                        menuPopup.dismiss();
                    }

                    return false;
                }
            });
        }

        {
            View popup = getLayoutInflater().inflate(R.layout.popup, null);
            ignorePopup = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ignorePopup.setTouchable(true);
            ignorePopup.setOutsideTouchable(true);

            LinearLayout layout = (LinearLayout) popup.findViewById(R.id.linear_layout_container);

            TextView ignoreList = (TextView) popup.findViewById(R.id.text_row1);
            ignoreList.setOnClickListener(ignoreListClickListener);
            ignoreList.setText(getResources().getString(R.string.antivirus_ignore_list));

            layout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Logger.d("jdoe", "onTouch");
                    if (ignorePopup != null && ignorePopup.isShowing()) {
                        ignorePopup.dismiss();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes only report that the uninstall screen closed, not whether the user
        // confirmed. The removal is therefore confirmed by checking that the app's source file no
        // longer exists.
        if (requestCode == 1 || requestCode == 2) {
            // A record without a sourceDir is never removed here.
            if (selectedRecord.sourceDir != null && selectedRecord.sourceDir.length() > 0) {
                File file = new File(selectedRecord.sourceDir);
                if (!file.exists()) {
                    empty();
                    dangerRecords.remove(selectedRecord);
                    updateState();
                }
            }

            // In queue mode the next app follows whether or not this one was removed.
            if (requestCode == 2) {
                deleteNextPending();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danger);
        adMob();
        admobInterstitial();
        inflater = LayoutInflater.from(this);

        LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // The scan screen passes the suspicious items as a parcelable list. If the extra is
            // missing, the list is left empty.
            suspiciousRecords = intent.getParcelableArrayListExtra(ScanActivity.INTENT_SUSPICIOUS_LIST);
            if (suspiciousRecords == null) {
                suspiciousRecords = new ArrayList<SuspiciousRecord>();
            }
        }

        dangerList = (ListView) findViewById(R.id.listview_dangers);
        suspiciousList = (ListView) findViewById(R.id.listview_suspicious);
        issueCountText = (TextView) findViewById(R.id.text_issue_cout);
        stateText = (TextView) findViewById(R.id.text_state);
        realtimeView = findViewById(R.id.view_realtime_protection);

        Button fixAllButton = (Button) findViewById(R.id.button_fix_all);
        Button realtimeProtection = (Button) findViewById(R.id.button_realtime);
        ImageView ignoreListButton = (ImageView) findViewById(R.id.image_ignorelist);
        container = (LinearLayout) findViewById(R.id.layout_container);

        realtimeProtection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setPreferences(DangerActivity.this, AppConstants.SETTING_REAL_TIME_PROTECTION, true);
                updateState();
            }
        });

        ignoreListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignorePopup.getContentView().measure(0, 0);
                int measuredWidth = ignorePopup.getContentView().getMeasuredWidth();
                ignorePopup.showAsDropDown(v, v.getWidth() - measuredWidth, 10);
            }
        });

        fixAllButton.setOnClickListener(fixAllClickListener);

        dangerList.setAdapter(dangerAdapter);

        // Built only after suspiciousRecords has been reassigned from the intent above.
        suspiciousAdapter = new SuspiciousAdapter(suspiciousRecords, inflater);
        suspiciousList.setAdapter(suspiciousAdapter);

        suspiciousList.setOnItemClickListener(suspiciousItemClickListener);

        // Must run before the report below, which reads dangerRecords.size(). The popups are
        // created here, after the lists are bound.
        reloadDangers();
        setupPopups();

        // When online, two POSTs go out on the thread pool. One is a rate report with the count
        // from the scan screen and the current danger count; the other is a stat report with a
        // JSON array holding each danger's virus name, package and certMd5.
        if (AppUtils.isNetworkConnected(this)) {

            int before = 0;
            if (intent != null) {
                before = intent.getIntExtra(ScanActivity.INTENT_SCAN_COUNT, 0);
            }
            HttpRequestTask.HttpRequest request = new HttpRequestTask.HttpRequest(AppConstants.URL_RATE, AppConstants.HTTP_METHOD_POST);
            request.params.put("type", "scan");
            request.params.put("before", String.valueOf(before));
            request.params.put("after", String.valueOf(dangerRecords.size()));

            new AntivirusTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

            JSONArray array = new JSONArray();
            for (AppRecord appRecord : dangerRecords) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("virusname", appRecord.virusName);
                    jsonObject.put("package", appRecord.packageName);
                    jsonObject.put("md5", appRecord.certMd5);

                    array.put(jsonObject);
                } catch (JSONException e) {
                    Logger.e("antivirus", "", e);
                }
            }

            {
                HttpRequestTask.HttpRequest request2 = new HttpRequestTask.HttpRequest(AppConstants.URL_STAT, AppConstants.HTTP_METHOD_POST);
                request2.params.put("type", "virus");
                request2.params.put("data", array.toString());

                new AntivirusTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request2);
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads dangers when the activity is reached with a new intent; the suspicious list in
        // that intent is not read.
        reloadDangers();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made elsewhere, such as records restored in
        // IgnorelistActivity.
        reloadDangers();
    }
}
