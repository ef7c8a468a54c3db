/*
 * Scans storage for junk, lets the user pick found files to delete, then counts the freed total
 * down to zero before opening the result screen. onCreate builds the views and a main-thread
 * handler, schedules three staggered dot animations and starts the scan on a background thread.
 * The MediaFileScanner reports pictures and large files through the CleanProxy callbacks. Those
 * callbacks build JunkItems and post them to the handler as code 1, so the list and adapter change
 * only on the handler's thread; all pictures are summed into one "Thumbnail" row that has no file.
 * When the file scan ends, finishScanning posts code 3 to show the clean button. Taps toggle
 * selection and updateSelection recomputes the totals; the clean button then runs a delete thread
 * and a countdown thread side by side, and the countdown posts code 4 updates.
 */
package com.elmeza.cleaner.security.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.cleaner.security.AppConstants;
import com.elmeza.cleaner.security.AppUtils;
import com.elmeza.cleaner.security.CleanProxy;
import com.elmeza.cleaner.security.FileInfoDialog;
import com.elmeza.cleaner.security.MediaFileScanner;
import com.elmeza.cleaner.security.ResizeAnimation;
import com.ilovelualu123.cleaner.security.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class DeepCleanActivity extends Activity implements CleanProxy {

	/**
	 * Tapping a row flips its selection, redraws the list, and recomputes the totals that the
	 * clean button and both clean threads read.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			JunkItem item = (JunkItem) parent.getItemAtPosition(position);
			item.selected = !item.selected;
			adapter.notifyDataSetChanged();
			// The first-run preference defaults to true, so the hint toast shows on the very first
			// tap; the flag is then stored as false and the toast never shows again.
			if (AppUtils.getPreferences(DeepCleanActivity.this, AppConstants.IS_FIRST_DCLEAN, true)) {
				Toast.makeText(DeepCleanActivity.this, getResources().getString(R.string.dclean_toast_show_details), Toast.LENGTH_SHORT).show();
				AppUtils.setPreferences(DeepCleanActivity.this, AppConstants.IS_FIRST_DCLEAN, false);
			}
			updateSelection();
		}
	}

	private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			JunkItem item = (JunkItem) parent.getItemAtPosition(position);
			// The aggregate Thumbnail row has no file, so returning false leaves the long press
			// unconsumed and no dialog opens.
			if (item.file == null)
				return false;
			String path = item.file.getAbsolutePath();
			if (path == null)
				path = "/";
			SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String time = dateformat.format(item.file.lastModified());
			if (time == null)
				time = dateformat.format(new Date());
			FileInfoDialog fileInfoDialog = new FileInfoDialog(DeepCleanActivity.this);
			fileInfoDialog.setName(item.title);
			fileInfoDialog.setPath(getResources().getString(R.string.dclean_info_path) + "  " + path);
			fileInfoDialog.setSize(getResources().getString(R.string.dclean_info_size) + "  " + formatSize(item.size));
			fileInfoDialog.setTime(getResources().getString(R.string.dclean_info_time) + "  " + time);
			fileInfoDialog.setButton(getResources().getString(R.string.dclean_info_cancel), null);
			// Uses the same icon lookup as the list rows, so an APK icon already cached by getView
			// is reused here.
			fileInfoDialog.setIcon(getItemIcon(item.file, item.category));
			fileInfoDialog.show();
			return true;
		}
	}

	/**
	 * The handler is built in onCreate, so its messages run on the main thread. Codes: 1 = new
	 * item, scan progress text and running total, 2 = reveal dot "num" (1 to 3), 3 = scan
	 * finished, 4 = countdown value.
	 */
	@SuppressLint("HandlerLeak") private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only this case adds to junkItems, so each insertion is paired with
			// notifyDataSetChanged on the same thread.
			case 1:
				junkItems.add((JunkItem) msg.obj);
				adapter.notifyDataSetChanged();
				Bundle bundle = msg.getData();
				sizeView.setText(bundle.getString("mTextJunkSize"));
				progressView.setText(bundle.getString("mTextScanning"));
				break;

			case 2:
				Animation animation_shine = AnimationUtils.loadAnimation(DeepCleanActivity.this, R.anim.shine);
				ImageView point = null;
				if (msg.getData().getInt("num") == 1) {
					point = (ImageView) DeepCleanActivity.this.findViewById(R.id.point1);
					point.setAnimation(animation_shine);
				} else if (msg.getData().getInt("num") == 2) {
					point = (ImageView) DeepCleanActivity.this.findViewById(R.id.point2);
					point.setAnimation(animation_shine);
				} else if (msg.getData().getInt("num") == 3) {
					point = (ImageView) DeepCleanActivity.this.findViewById(R.id.point3);
					point.setAnimation(animation_shine);
				}
				point.setVisibility(View.VISIBLE);
				break;

			case 3:
				progressView.setText(getResources().getString(R.string.clean_scanning_finished));
				cleanButton.setText(getResources().getString(R.string.clean_btn));
				cleanButton.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				Animation anim = AnimationUtils.loadAnimation(DeepCleanActivity.this, R.anim.anim_downtotop);
				bottomLayout.startAnimation(anim);
				bottomLayout.setVisibility(View.VISIBLE);

				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) scanTextLayout.getLayoutParams();
				ResizeAnimation resizeAnimation = new ResizeAnimation(scanTextLayout);
				resizeAnimation.setDuration(500);
				// The text area shrinks from its current layout height to a fifth of the screen
				// height; for example, a 1920 px screen gives a 384 px target.
				resizeAnimation.setHeights(linearParams.height, Resources.getSystem().getDisplayMetrics().heightPixels / 5);
				progressView.setVisibility(View.GONE);
				scanTextLayout.startAnimation(resizeAnimation);

				// Stops the spinner and the three dots started in onCreate and hides them, now
				// that results are final.
				loadingView.clearAnimation();
				loadingView.setVisibility(View.GONE);
				findViewById(R.id.point1).clearAnimation();
				findViewById(R.id.point2).clearAnimation();
				findViewById(R.id.point3).clearAnimation();

				findViewById(R.id.point1).setVisibility(View.GONE);
				findViewById(R.id.point2).setVisibility(View.GONE);
				findViewById(R.id.point3).setVisibility(View.GONE);
				break;

			case 4:
				Bundle bundle_result = msg.getData();
				// The value arrives already formatted by resultRunnable, so this case only sets
				// the text.
				numView.setText(bundle_result.getString("latestSize"));
				break;

			}
		}
	}

	/**
	 * Suffix classes that getFileType returns; addJunkItem uses them to pick a description and
	 * getItemIcon uses them to pick an icon.
	 */
	public enum FileType {
		FILE_SUFFIX_OTHER, FILE_SUFFIX_APK, FILE_SUFFIX_PIC, FILE_SUFFIX_LOG, FILE_SUFFIX_MP3, FILE_SUFFIX_MP4, FILE_SUFFIX_DOC, FILE_SUFFIX_PPT, FILE_SUFFIX_PDF, FILE_SUFFIX_ZIP
	}

	/**
	 * One list row. file is null only for the aggregate Thumbnail row, and the creator fills in
	 * title and description after construction. size is read by the delete thread as well as by
	 * the UI.
	 */
	class JunkItem {
		File file;
		String category;
		volatile long size;
		boolean selected;
		String title;
		String description;

		JunkItem(File file, String category, long size, boolean selected) {
			this.file = file;
			this.category = category;
			this.size = size;
			this.selected = selected;
		}
	}

	private AdmobHelper admobHelper;
	private MessageHandler handler;
	private LayoutInflater inflater = null;
	private TextView sizeView = null;
	private TextView progressView = null;
	private ListView listView = null;
	private Button cleanButton = null;
	private FrameLayout bottomLayout = null;
	private LinearLayout upLayout = null;
	private TextView numView = null;
	private ImageView loadingView = null;
	private RelativeLayout scanTextLayout = null;

	/**
	 * Scan callbacks hand items to the main thread, which adds them and tells the adapter at once.
	 * The copy-on-write list lets the clean thread read it through a snapshot without locking.
	 */
	private CopyOnWriteArrayList<JunkItem> junkItems = new CopyOnWriteArrayList<JunkItem>();
	/**
	 * Every picture the scan reports is kept so that deleting the Thumbnail row can remove each
	 * file; picSize holds their summed lengths.
	 */
	private ArrayList<File> picFiles = new ArrayList<File>();
	/**
	 * APK icons keyed by category, which for scanned files is the file name, so each archive name
	 * has its icon loaded only once.
	 */
	private Map<String, Drawable> iconCache = new HashMap<String, Drawable>();
	
	/**
	 * Label of the current scan phase. The callbacks write it, and addJunkItem appends it to the
	 * progress text of every code 1 message.
	 */
	private volatile String scanningText = "";
	private long picSize = 0;
	/**
	 * selectedCount and selectedSize are recomputed by updateSelection and read by the clean click
	 * and by both clean threads.
	 */
	private int selectedCount = 0;
	private long selectedSize = 0;
	/**
	 * Running size of all found items. startScan resets it, and finishScanning treats zero as
	 * nothing found.
	 */
	private AtomicLong totalSize = new AtomicLong(0L);
	/**
	 * Set to selectedSize by the delete thread and lowered by each successfully deleted size; the
	 * countdown eases toward it.
	 */
	private long remainingSize = 0;
	private float progressRatio = 0;
	private MediaFileScanner mediaScanner = null;
	

	/**
	 * Reads straight from junkItems; getItemId always returns 0, so rows are told apart by
	 * position only.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return junkItems.size();
		}

		@Override
		public Object getItem(int position) {
			return junkItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated once and its child views are cached in a ViewHolder tag, so
			// recycled rows skip the findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_deepclean, null);

				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.item_dclean_icon);
				holder.title = (TextView) convertView.findViewById(R.id.item_dclean_title);
				holder.desc = (TextView) convertView.findViewById(R.id.item_dclean_desc);
				holder.size = (TextView) convertView.findViewById(R.id.item_dclean_size);
				holder.select = (ImageView) convertView.findViewById(R.id.item_dclean_select);
				convertView.setTag(holder);
			}

			JunkItem item = junkItems.get(position);
			if (item != null) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.icon.setBackground(getItemIcon(item.file, item.category));
				// The aggregate row carries the fixed key "Thumbnail" as its title and is shown
				// with a localized string instead.
				if (item.title.equals("Thumbnail")) {
					holder.title.setText(DeepCleanActivity.this.getResources().getString(R.string.dclean_thumbnail));
				} else {
					holder.title.setText(item.title);
				}
				holder.desc.setText(item.description);
				holder.size.setText(formatSize(item.size));
				if (item.selected) {
					holder.select.setBackgroundResource(com.google.android.gms.R.drawable.common_signin_btn_text_focus_dark);
				} else {
					holder.select.setBackgroundResource(com.google.android.gms.R.drawable.common_signin_btn_text_disabled_light);
				}
			}

			return convertView;
		}

		class ViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView desc;
			public TextView size;
			public ImageView select;
		}
	};

	/**
	 * Runs on the thread from startScan: it loads packages, scans pictures, then scans files with
	 * the listed extensions, in that order. Results come back through the CleanProxy callbacks.
	 */
	private Runnable scanRunnable = new Runnable() {
		@Override
		public void run() {
			mediaScanner.loadInstalledPackages();
			mediaScanner.scanPictures(5);
			mediaScanner.scanFiles(new String[] { "apk", "txt", "log", "mp3", "mp4", "doc", "ppt", "pdf" }, 1024 * 1024, 5);
		}
	};

	Runnable computeRunnable = new Runnable() {

		@Override
		public void run() {

			// With nothing selected or nothing listed it returns at once and leaves remainingSize
			// unchanged.
			if (selectedSize <= 0 || selectedCount <= 0 || junkItems.size() <= 0)
				return;
			remainingSize = selectedSize;
			for (int i = 0; i < junkItems.size(); i++) {
				JunkItem item = junkItems.get(i);
				// Bytes are subtracted only when deleteRecursively reports success, so a failed
				// delete keeps its size in remainingSize.
				if (item.selected && item.file != null && mediaScanner.deleteRecursively(item.file)) {
					remainingSize -= item.size;
				}
				// The Thumbnail row has no file; selecting it deletes every collected picture
				// instead.
				if (item.selected && item.category.equals("Thumbnail")) {
					if (picFiles.size() > 0) {
						for (int j = 0; j < picFiles.size(); j++) {
							// The length is read before deleting because File.length reports 0
							// once the file no longer exists.
							long length = picFiles.get(j).length();
							if (mediaScanner.deleteRecursively(picFiles.get(j))) {
								remainingSize -= length;
							}
						}
					}
				}
			}

		}
	};

	Runnable resultRunnable = new Runnable() {
		@Override
		public void run() {
			// With nothing selected it skips the countdown and opens the result screen reporting 0
			// freed.
			if ((selectedSize <= 0) || (selectedCount <= 0)) {
				Intent intent = new Intent(DeepCleanActivity.this, CleanResultActivity.class);
				intent.putExtra(AppConstants.INTENT_FREED_STORAGE, 0);
				intent.putExtra(AppConstants.RESULT_CLEAN, AppConstants.RESULT_DEEP_CLEAN);
				startActivity(intent);
				finish();
			} else {
				long value = selectedSize;
				try {
					// The countdown starts after a one-second pause while the delete thread runs
					// alongside it.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				while (true) {
					// Each tick removes a 24th of the gap to remainingSize, which eases the count
					// down. Example with remainingSize 0: 2,400,000 minus 100,000 gives 2,300,000,
					// then the step is about 95,833, giving 2,204,166 after the float result is
					// truncated. Gaps under 24 step by 1.
					float step = (float) Math.abs(value - remainingSize) / 24;
					if (step < 1) {
						step = 1;
					}
					// Clamping value at 0 makes the loop reach exactly 0, which is the only exit.
					if (value != 0) {
						value -= step;
						if (value < 0)
							value = 0;
						String latestSize = AppUtils.makeStringSize(value);
						Message msg = Message.obtain();
						msg.what = 4;
						Bundle data = new Bundle();
						data.putString("latestSize", latestSize);
						msg.setData(data);
						handler.sendMessage(msg);
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						Intent intent = new Intent(DeepCleanActivity.this, CleanResultActivity.class);
						// The reported freed amount is selectedSize, whatever remainingSize ended
						// at.
						intent.putExtra(AppConstants.INTENT_FREED_STORAGE, selectedSize);
						intent.putExtra(AppConstants.RESULT_CLEAN, AppConstants.RESULT_DEEP_CLEAN);
						startActivity(intent);
						finish();
						break;
					}
				}
			}
		}
	};

	View.OnClickListener cleanClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (selectedCount > 0) {
				// Disabling the button stops a second tap from starting another pair of threads.
				cleanButton.setClickable(false);
				switchToSelectionView();
				// The two threads run concurrently: the countdown reads remainingSize while the
				// delete thread lowers it.
				new Thread(computeRunnable).start();
				new Thread(resultRunnable).start();
			} else {
				Toast.makeText(DeepCleanActivity.this, getResources().getString(R.string.dclean_toast_no_selected), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * It must run before admobInterstitial, which uses the helper created here; onCreate calls
	 * them in that order.
	 */
	void adMob() {
		admobHelper = new AdmobHelper(this);
		admobHelper.adMob();
	}

	public void admobInterstitial() {
		admobHelper.admobInterstitial(this);
	}
	
	private Drawable getItemIcon(File file, String category) {
		Drawable drawable;
		// A missing file means the aggregate row, shown with the image icon; any other null-file
		// row gets the generic icon.
		if (file == null) {
			if (category.equals("Thumbnail"))
				drawable = getResources().getDrawable(R.drawable.icon_image);
			else
				drawable = getResources().getDrawable(R.drawable.icon_other_type);
		} else {
			String path = file.getAbsolutePath();
			FileType fileType = getFileType(path);
			switch (fileType) {
			case FILE_SUFFIX_APK: 
				// The APK icon is reloaded when the category is null or not yet cached, and reused
				// otherwise. For example, two archives both named app.apk share one cached icon.
				if ((category == null) || (iconCache.size() <= 0) || !iconCache.containsKey(category) || (iconCache.get(category) == null)) {
					drawable = AppUtils.getApkIcon(this, path);
					iconCache.put(category, drawable);
				} else {
					drawable = iconCache.get(category);
				}
				break;

			case FILE_SUFFIX_PIC:
				drawable = getResources().getDrawable(R.drawable.icon_image);
				break;

			case FILE_SUFFIX_LOG:
				drawable = getResources().getDrawable(R.drawable.icon_txt);
				break;

			case FILE_SUFFIX_MP3:
				drawable = getResources().getDrawable(R.drawable.icon_music);
				break;

			case FILE_SUFFIX_MP4:
				drawable = getResources().getDrawable(R.drawable.icon_video);
				break;

			case FILE_SUFFIX_DOC:
				drawable = getResources().getDrawable(R.drawable.icon_doc);
				break;

			case FILE_SUFFIX_PDF:
				drawable = getResources().getDrawable(R.drawable.icon_pdf);
				break;

			case FILE_SUFFIX_ZIP:
				drawable = getResources().getDrawable(R.drawable.icon_zip);
				break;

			case FILE_SUFFIX_PPT:
				drawable = getResources().getDrawable(R.drawable.icon_ppt);
				break;

			default:
				drawable = getResources().getDrawable(R.drawable.icon_other_type);
				break;
			}
		}
		return drawable;
	}

	
	private JunkItem createJunkItem(File file, String category, long size, boolean selected) {
		JunkItem item = new JunkItem(file, category, size, selected);
		// The defaults, category as title and a generic APK description, remain if parsing fails
		// or returns null.
		item.title = category;
		item.description = getResources().getString(R.string.dclean_apk_file);
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageinfo = packageManager.getPackageArchiveInfo(file.getCanonicalPath(), PackageManager.GET_ACTIVITIES);
			if (packageinfo != null) {
				ApplicationInfo appInfo = packageinfo.applicationInfo;
				// Pointing both source paths at the archive lets loadLabel read the label from the
				// APK's own resources rather than from an installed copy.
				appInfo.sourceDir = file.getCanonicalPath();
				appInfo.publicSourceDir = file.getCanonicalPath();
				item.title = appInfo.loadLabel(packageManager).toString();
				try {
					// If the package name lookup succeeds, the app is installed;
					// NameNotFoundException marks it as not installed.
					packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
					item.description = getResources().getString(R.string.dclean_apk_file_installed);
				} catch (PackageManager.NameNotFoundException e) {
					item.description = getResources().getString(R.string.dclean_apk_file_not_installed);
				}
			}
		} catch (Exception e) {

		}
		return item;

	}
	
	private FileType getFileType(String path) {
		if (path == null)
			return FileType.FILE_SUFFIX_OTHER;
		int length = path.length();
		// Only the last four characters, lowercased, decide the type; for example, "/sdcard/a.MP3"
		// yields ".mp3" and therefore MP3.
		String suffix = path.substring(length - 4, length).toLowerCase();

		if (suffix.equals(".apk")) {
			return FileType.FILE_SUFFIX_APK;
		} else if (suffix.equals(".pic")) {
			return FileType.FILE_SUFFIX_PIC;
		} else if (suffix.equals(".log") || suffix.equals(".txt")) {
			return FileType.FILE_SUFFIX_LOG;
		} else if (suffix.equals(".mp3")) {
			return FileType.FILE_SUFFIX_MP3;
		} else if (suffix.equals(".mp4")) {
			return FileType.FILE_SUFFIX_MP4;
		} else if (suffix.equals(".doc")) {
			return FileType.FILE_SUFFIX_DOC;
		} else if (suffix.equals(".ppt")) {
			return FileType.FILE_SUFFIX_PPT;
		} else if (suffix.equals(".pdf")) {
			return FileType.FILE_SUFFIX_PDF;
		} else if (suffix.equals(".zip") || suffix.equals(".rar")) {
			return FileType.FILE_SUFFIX_ZIP;
		} else {
			return FileType.FILE_SUFFIX_OTHER;
		}
	}
	
	private String formatSize(long size) {
		// The size text is AppUtils.makeSize's value and unit joined by a space.
		Pair<String, String> pair = AppUtils.makeSize(size);
		return pair.first + " " + pair.second;
	}
	
	private void startScan() {
		// The total and the list are reset on the calling thread before the scan thread starts, so
		// a new scan begins from zero.
		totalSize.set(0);
		junkItems.clear();
		new Thread(scanRunnable).start();
	}

	private void addJunkItem(File file, String category, long size) {
		// A null file is the aggregate Thumbnail entry: its title and description are both the
		// category, and no type lookup is done.
		if (file == null) {
			JunkItem item = new JunkItem(file, category, size, false);
			item.title = category;
			item.description = category;
			totalSize.addAndGet(size);
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = item;
			Bundle data = new Bundle();
			data.putString("mTextScanning", getResources().getString(R.string.clean_scanning) + scanningText);
			data.putString("mTextJunkSize", formatSize(totalSize.get()));
			msg.setData(data);
			handler.sendMessage(msg);
		} else {
			try {
				FileType fileType = getFileType(file.getCanonicalPath());
				JunkItem item;
				switch (fileType) {
				case FILE_SUFFIX_APK:
					// APKs get their title and installed state from the archive through
					// createJunkItem.
					item = createJunkItem(file, category, size, false);
					break;

				case FILE_SUFFIX_PIC:
					item = new JunkItem(file, category, size, false);
					item.title = category;
					item.description = getResources().getString(R.string.dclean_type_image);
					break;

				case FILE_SUFFIX_LOG:
					item = new JunkItem(file, category, size, false);
					item.title = category;
					item.description = getResources().getString(R.string.dclean_type_text);
					break;

				case FILE_SUFFIX_MP3:
					item = new JunkItem(file, category, size, false);
					item.title = category;
					item.description = getResources().getString(R.string.dclean_type_audio);
					break;

				case FILE_SUFFIX_MP4:
					item = new JunkItem(file, category, size, false);
					item.title = category;
					item.description = getResources().getString(R.string.dclean_type_video);
					break;

				case FILE_SUFFIX_DOC:
					item = new JunkItem(file, category, size, false);
					item.title = category;
					item.description = getResources().getString(R.string.dclean_type_word);
					break;

				case FILE_SUFFIX_PDF:
					item = new JunkItem(file, category, size, false);
					item.title = category;
					item.description = getResources().getString(R.string.dclean_type_pdf);
					break;

				case FILE_SUFFIX_ZIP:
					item = new JunkItem(file, category, size, false);
					item.title = category;
					item.description = getResources().getString(R.string.dclean_type_zip);
					break;

				case FILE_SUFFIX_PPT:
					item = new JunkItem(file, category, size, false);
					item.title = category;
					item.description = getResources().getString(R.string.dclean_type_ppt);
					break;

				default:
					item = new JunkItem(file, category, size, false);
					item.title = category;
					item.description = getResources().getString(R.string.dclean_type_unknown);
					break;
				}
				// The total grows only after an item has been built; an exception, such as an
				// IOException from getCanonicalPath, skips both the item and its size.
				totalSize.addAndGet(size);
				// The message carries the item plus the formatted progress and total, and the
				// handler applies them on the main thread.
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = item;
				Bundle data = new Bundle();
				data.putString("mTextScanning", getResources().getString(R.string.clean_scanning) + scanningText);
				data.putString("mTextJunkSize", formatSize(totalSize.get()));
				msg.setData(data);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void finishScanning() {

		// With nothing found, the result screen opens at once with 0 freed; the code 3 message is
		// still scheduled below.
		if (totalSize.get() == 0) {
			Intent intent = new Intent(this, CleanResultActivity.class);
			intent.putExtra(AppConstants.INTENT_FREED_STORAGE, 0);
			intent.putExtra(AppConstants.RESULT_CLEAN, AppConstants.RESULT_DEEP_CLEAN);
			startActivity(intent);
			finish();
		}
		// Code 3 is posted 500 ms later from the timer thread, and the handler switches the screen
		// to the selection state.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}, 500);
	}

	@Override
	public void ScanCacheCallBack(String path, long cacheSize) {

	}

	@Override
	public void ScanDelFileCallBack(File file) {

	}

	@Override
	public void ScanPicCallBack(File file) {
		// Pictures are not listed one by one; they are collected and their lengths summed for the
		// single aggregate row.
		this.scanningText = getResources().getString(R.string.dclean_scanning_pic);
		picFiles.add(file);
		picSize += file.length();
	}

	@Override
	public void ScanFileDone() {
		finishScanning();
	}

	@Override
	public void ScanPicDone() {
		// One Thumbnail row is added only when the summed picture size is positive.
		if (picSize > 0) {
			addJunkItem(null, "Thumbnail", picSize);
		}
	}

	@Override
	public void ScanFileCallBack(File file, String extString) {
		this.scanningText = getResources().getString(R.string.dclean_scanning_large_files);
		// Each large file becomes its own row, with its name as category and its current length as
		// size.
		addJunkItem(file, file.getName(), file.length());
	}

	@Override
	public void CacheCleanDone() {

	}

	@Override
	public void ScanDelDone() {

	}

	@Override
	public void SoftTotal(int softCount) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deepclean);

		adMob();
		admobInterstitial();

		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_deep_clean));
		((LinearLayout) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		inflater = getLayoutInflater();
		listView = (ListView) findViewById(R.id.listview_dclean_junk);
		progressView = (TextView) findViewById(R.id.text_dclean_progress);
		sizeView = (TextView) findViewById(R.id.text_dclean_size);
		cleanButton = (Button) findViewById(R.id.button_dclean);
		cleanButton.setOnClickListener(cleanClickListener);
		cleanButton.setVisibility(View.GONE);
		upLayout = (LinearLayout) findViewById(R.id.linear_dclean_up);
		bottomLayout = (FrameLayout) findViewById(R.id.frame_dclean_down);
		numView = (TextView) findViewById(R.id.text_dclean_num);
		numView.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnItemLongClickListener(new ItemLongClickListener());

		// The handler is created before the scanner, the timers and startScan, since all of them
		// post through it.
		handler = new MessageHandler();
		mediaScanner = new MediaFileScanner(this, this);
		/**
		 * Start scanning
		 * */
		scanTextLayout = (RelativeLayout) findViewById(R.id.scan_text);
		loadingView = (ImageView) findViewById(R.id.loading2);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.row);
		// Dots 1, 2 and 3 are revealed as code 2 messages at 433, 600 and 766 ms on the timer
		// thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 2;
				Bundle data = new Bundle();
				data.putInt("num", 1);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}, 433);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 2;
				Bundle data = new Bundle();
				data.putInt("num", 2);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}, 600);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 2;
				Bundle data = new Bundle();
				data.putInt("num", 3);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}, 766);
		loadingView.startAnimation(animation);
		startScan();
	}

	private void switchToSelectionView() {
		// The panels swap only when the list shows rows, so an empty list keeps the current
		// layout.
		if (listView.getChildCount() > 0) {
			try {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.dclean_up);
				upLayout.startAnimation(animation);
				upLayout.setVisibility(View.GONE);

				Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.dclean_down);
				bottomLayout.startAnimation(animation1);
				bottomLayout.setVisibility(View.GONE);

				numView.setVisibility(View.VISIBLE);
				// The count starts at the full selected size, and code 4 messages from
				// resultRunnable then replace it.
				numView.setText(formatSize(selectedSize));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void updateSelection() {
		// Counts are rebuilt from every row on each call. For example, selected rows of 3 MB and 1
		// MB give a count of 2 and a size of 4 MB, and that size is appended to the button label.
		selectedCount = 0;
		selectedSize = 0;
		for (int i = 0; i < junkItems.size(); i++) {
			if (junkItems.get(i).selected) {
				selectedCount++;
				selectedSize += junkItems.get(i).size;
			}
		}
		if (selectedSize > 0) {
			cleanButton.setText(getResources().getString(R.string.clean_btn) + " " + formatSize(selectedSize));
		} else {
			cleanButton.setText(getResources().getString(R.string.clean_btn));
		}
	}
}
