/*
 * Builds the settings screen. It applies day or night colours from the "default_night" preference,
 * loads saved values for text size, items per load, and the push and image-download switches into
 * their widgets, then wires listeners that write changes back to preferences. The app's cache size
 * is fetched asynchronously through a reflected PackageManager call. Its observer posts the stats
 * to mHandler, which formats them with formatFileSize on the UI thread. Clearing the cache deletes
 * files, image-loader caches, WebView databases and two preference files, then re-runs the size
 * query so the label refreshes.
 */
package com.ralratra.slidingmenu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.Pelvaren.set.SettingUtils;
import com.Pelvaren.set.ToggleListener;
import com.baidu.android.pushservice.PushManager;
import com.baidu.push.PushUtils;
import com.ralratra.News.R;
import com.ralratra.imageloader.BaseActivity;
import com.ralratra.imageloader.UILApplication;
import com.ralratra.loading.UpdateService;

import java.io.File;
import java.lang.reflect.Method;

public class Right_set extends Activity {
	ImageView  rs_img_back;
	TextView rs_txt_back,rs_txt_title;
	RelativeLayout rs_rl_box;
	/**
	 * Bundle key under which PkgSizeObserver hands the PackageStats to mHandler.
	 */
	private static final String ATTR_PACKAGE_STATS              = "PackageStats";
	private LinearLayout layout_push,layout_downimg,layout_cache,layout_about,layout_upedition;
	private ToggleButton toggle_push,toggle_downimg;
	private TextView textView_cacheSize,textView_inter;
	ProgressBar spinner;
	/**
	 * Filled in onCreate before getpkginfo runs, because the size query is made for this package
	 * name; it stays null if the lookup throws.
	 */
	String  PkgName;
	private RadioGroup group;
	private SharedPreferences sharedpreradionum;
	private TextView text_textsize;
	private ImageButton  imgbutton_push,imgbutton_downimg;	
	private SeekBar seek;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.right_set);
		rs_img_back=(ImageView) findViewById(R.id.rs_img_back);
		rs_txt_back=(TextView) findViewById(R.id.rs_txt_back);	
		rs_rl_box=(RelativeLayout)findViewById(R.id.rs_rl_box);	
		rs_txt_title=(TextView) findViewById(R.id.rs_txt_title);
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			PkgName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // Same preference file and key that Right_set_about reads, so both screens follow one
        // night-mode flag and default to day colours when it is unset.
        boolean night = getApplication().getSharedPreferences("default_night", MODE_PRIVATE).getBoolean("default_night", false);
        ImageView img_night= (ImageView) findViewById(R.id.imageView_night_rightset);
        if (night) {
	        img_night.setVisibility(View.VISIBLE);
	    	rs_img_back.setBackgroundResource(R.drawable.left_arrow_night);
	    	rs_txt_back.setTextColor(getResources().getColor(R.color.night_title_color));
			rs_rl_box.setBackgroundResource(R.color.black);
			rs_txt_title.setTextColor(getResources().getColor(R.color.night_title_color));
        } else {
        	rs_img_back.setBackgroundResource(R.drawable.left_arrow);
        	rs_txt_back.setTextColor(getResources().getColor(R.color.title_red));
        	rs_rl_box.setBackgroundResource(R.color.white);
        	rs_txt_title.setTextColor(getResources().getColor(R.color.title_red));
	        img_night.setVisibility(View.GONE);
        }
        //字体大小的设置=================================================================================================
        seek=(SeekBar) findViewById(R.id.SeekBar_settextsize);
        // The stored value is the SeekBar progress, not a text size. The value -1 means nothing
        // has been saved yet and falls back to 5, which is shown as 15 because the label always
        // adds 10.
        int size=getTextSize(getApplicationContext());
        if(size<0){size=5;}
        // Progress is set before the listener is attached, so restoring it does not write the
        // value back through setTextSize.
        seek.setProgress(size);
        seek.setOnSeekBarChangeListener(seekListener);
        text_textsize =(TextView) findViewById(R.id.text_textsize);
        text_textsize.setText(size+10+"");
        this.layout_push=(LinearLayout)findViewById(R.id.layout_setpush);
        this.layout_downimg=(LinearLayout)findViewById(R.id.layout_setdownimg);
        this.layout_cache=(LinearLayout)findViewById(R.id.layout_cache);
        this.layout_about=(LinearLayout)findViewById(R.id.layout_about);
		this.layout_upedition = (LinearLayout)findViewById(R.id.layout_upedition);
        this.toggle_push=(ToggleButton)findViewById(R.id.toggle_setpush);
        this.toggle_downimg=(ToggleButton)findViewById(R.id.toggle_setdownimg);
        this.imgbutton_push=(ImageButton)findViewById(R.id.imagebutton_setpush);
        this.imgbutton_downimg=(ImageButton)findViewById(R.id.imagebutton_setdownimg);
        this.textView_cacheSize=(TextView)findViewById(R.id.text_SetcacheSize);
        this.textView_inter=(TextView)findViewById(R.id.text_INTER);
        // Starts the asynchronous cache-size query. textView_cacheSize must already be looked up
        // because mHandler writes to it, and the label keeps its layout text until the result
        // arrives.
        getpkginfo();
        this.spinner = (ProgressBar)findViewById(R.id.progressbar_cache);
        getinter();
        TextView textlocalVersion=(TextView) findViewById(R.id.text_localVersion);
        textlocalVersion.setText("V"+UILApplication.localVersion+"");
        // The switches get their checked state here, before setListeners attaches the
        // ToggleListeners, so restoring the saved state does not fire those listeners.
        initpush();
        initdownimg();
        setListeners();
        //radio记录选中的Radiobutton==================================================================
        sharedpreradionum=getSharedPreferences("RadioNum", MODE_PRIVATE);
        // Defaults to 10 when nothing was saved. Only 5, 10 and 15 check a button, so any other
        // stored number leaves the group with nothing checked.
        int num=sharedpreradionum.getInt("Num", 10);
        switch (num) {
		case 5:
			RadioButton radiobutton0=(RadioButton)findViewById(R.id.radio0);
			radiobutton0.setChecked(true);
			break;
		case 10:
			RadioButton radiobutton1=(RadioButton)findViewById(R.id.radio1);
			radiobutton1.setChecked(true);
			break;
		case 15:
			RadioButton radiobutton2=(RadioButton)findViewById(R.id.radio2);
			radiobutton2.setChecked(true);
			break;		
		}
        group=(RadioGroup)findViewById(R.id.radioGroup_setnum);
        // Attached after the saved button is checked, so restoring the selection does not trigger
        // a save.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
		        RadioButton rb = (RadioButton)findViewById(radioButtonId);
		        SharedPreferences.Editor editor= sharedpreradionum.edit();
		        //点击选中自动保存
		        editor.putInt("Num", Integer.parseInt(rb.getText().toString()));
		        editor.commit();
			}
		});
        
	}
	/**
	 * Shows the active connection type in textView_inter. The wifi check runs second, so wifi wins
	 * when both are up. If neither is connected or connecting, the label keeps its layout text.
	 */
	private void getinter(){
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 设备可能没有移动网络或 wifi，此时返回 null
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State gprs = mobileInfo != null ? mobileInfo.getState() : null;
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
		if(gprs==NetworkInfo.State.CONNECTED||gprs==NetworkInfo.State.CONNECTING){textView_inter.setText("3G网络");}
		if(wifi==NetworkInfo.State.CONNECTED||wifi==NetworkInfo.State.CONNECTING){textView_inter.setText("wifi网络");}
	}
	/**
	 * Reads the saved SeekBar progress from the default preferences and returns -1 when none is
	 * stored. It is static so other screens can read the same setting with only a Context.
	 */
	public static int getTextSize(Context context) {
		 return PreferenceManager.getDefaultSharedPreferences(context).getInt("TextSize", -1);
	}
	/**
	 * commit writes synchronously, so the new value is stored before the next getTextSize call.
	 */
	public static void setTextSize(Context context , int num) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("TextSize", num);
		editor.commit();
	}
	private SeekBar.OnSeekBarChangeListener seekListener =new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			}		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			}		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {		
			// Saves on every progress change, including while dragging, so the stored value always
			// matches the bar. The label shows progress plus 10, e.g. progress 8 displays 18.
			setTextSize(getApplicationContext(), progress);
			text_textsize.setText(progress+10+"");
		}
	};

	/**
	 * Looks up getPackageSizeInfo by reflection because it is not part of the public
	 * PackageManager API. Any exception, such as the method being absent, is swallowed, and the
	 * cache label is then simply not updated.
	 */
	public void getpkginfo() {
		PackageManager pm = getPackageManager();
		try {
			Method getPackageSizeInfo = pm.getClass().getMethod(
					"getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(pm, PkgName, new PkgSizeObserver());
		} catch (Exception ex) {
		}
	}
	/**
	 * The callback arrives over Binder rather than on the UI thread, so it only packs the stats
	 * into a what=1 message and leaves all view access to mHandler. The succeeded flag is not
	 * checked.
	 */
	class PkgSizeObserver extends IPackageStatsObserver.Stub {
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			Message msg = mHandler.obtainMessage(1);
			Bundle data = new Bundle();
			data.putParcelable(ATTR_PACKAGE_STATS, pStats);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Created while the activity is constructed, so it runs on the main thread's looper. A null
	 * PackageStats yields an empty label rather than an error.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String infoString = "";
				PackageStats newPs = msg.getData().getParcelable(ATTR_PACKAGE_STATS);
				if (newPs != null) {
					// Only cacheSize is shown, e.g. 1536 bytes appears as 1.50KB.
					infoString = formatFileSize(newPs.cacheSize);
				}
				textView_cacheSize.setText((infoString));
				break;
			default:
				break;
			}
		}
	};
    private void initpush(){
        //设置推送的初始状态
        boolean pushTF = SettingUtils.get(this, "set_push", true);
        toggle_push.setChecked(pushTF);
        // As ToggleListener places them: when on, the thumb sits at the toggle's left edge and the
        // text at its right; when off, the other way round.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgbutton_push.getLayoutParams();
        // addRule edits the params object taken from the view, and setLayoutParams is then called
        // so the new alignment takes effect.
        if(pushTF){        	
            params.addRule(RelativeLayout.ALIGN_RIGHT,RelativeLayout.TRUE);
        	params.addRule(RelativeLayout.ALIGN_LEFT,R.id.toggle_setpush);
        	imgbutton_push.setLayoutParams(params);
            imgbutton_push.setImageResource(R.drawable.progress_thumb_selector);
            toggle_push.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        }else{
            params.addRule(RelativeLayout.ALIGN_RIGHT,R.id.toggle_setpush);
        	params.addRule(RelativeLayout.ALIGN_LEFT,RelativeLayout.TRUE);
        	imgbutton_push.setLayoutParams(params);
            imgbutton_push.setImageResource(R.drawable.progress_thumb_off_selector);
            toggle_push.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        }
    }
    private void initdownimg(){
        //设置下载的初始状态
        boolean downTF = SettingUtils.get_down(this, "Set_downimg", true);
        toggle_downimg.setChecked(downTF);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgbutton_downimg.getLayoutParams();
        // Mirrors initpush: the thumb position, its drawable and the text gravity follow the saved
        // on or off state in the same way.
        if(downTF){        	
            params.addRule(RelativeLayout.ALIGN_RIGHT,RelativeLayout.TRUE);
        	params.addRule(RelativeLayout.ALIGN_LEFT,R.id.toggle_setdownimg);
        	imgbutton_downimg.setLayoutParams(params);
        	imgbutton_downimg.setImageResource(R.drawable.progress_thumb_selector);
        	toggle_downimg.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        }else{
            params.addRule(RelativeLayout.ALIGN_RIGHT,R.id.toggle_setdownimg);
        	params.addRule(RelativeLayout.ALIGN_LEFT,RelativeLayout.TRUE);
        	imgbutton_downimg.setLayoutParams(params);
        	imgbutton_downimg.setImageResource(R.drawable.progress_thumb_off_selector);
        	toggle_downimg.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        }
    }
    private void setListeners() {
    	// 开关的监听  推送
        toggle_push.setOnCheckedChangeListener(new ToggleListener(this, "setpush", toggle_push,imgbutton_push));
        //点击布局切换开关方法
        View.OnClickListener clickToTogglePushListener =new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The order matters: baidupushbing must run before toggle() because it decides
				// from the current checked state.
				baidupushbing();
				toggle_push.toggle();
			}
		};
		// 开关的监听  下载
        toggle_downimg.setOnCheckedChangeListener(new ToggleListener(this, "setdown", toggle_downimg,imgbutton_downimg));
        //点击布局切换开关方法
        View.OnClickListener clickToToggleDownimgListener =new View.OnClickListener() {			
			@Override		
			public void onClick(View v) {
				// Toggling fires the ToggleListener attached above; no service call is made for
				// image downloads.
				toggle_downimg.toggle();				
			}
		};
		//清除缓存
		View.OnClickListener clearcache=new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				clear();
			}
		};
		//关于
		View.OnClickListener breakabout=new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The push_left pair is used both when opening the about screen and when leaving
				// this one.
				startActivity(new Intent(getApplicationContext(), Right_set_about.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		};
		//软件升级
		View.OnClickListener upedition=new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				checkVersion();
			}
		};
        // The thumb button and the whole row share one listener, so a tap on either toggles the
        // switch.
        imgbutton_push.setOnClickListener(clickToTogglePushListener);
        layout_push.setOnClickListener(clickToTogglePushListener);
        imgbutton_downimg.setOnClickListener(clickToToggleDownimgListener);
        layout_downimg.setOnClickListener(clickToToggleDownimgListener);
        //传监听器的对象给布局================================================
        layout_cache.setOnClickListener(clearcache);
        layout_about.setOnClickListener(breakabout);
		layout_upedition.setOnClickListener(upedition);
	}
	public void checkVersion() {
		UILApplication application = (UILApplication) getApplication();
				// Only a strictly newer server version offers an update; an equal or lower one
				// just shows a toast.
				if (application.localVersion<application.serverVersion) {
					AlertDialog.Builder alert=new AlertDialog.Builder(this);
					alert.setTitle("软件升级")
					.setMessage("发现新版本,建议立即更新使用.")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The service receives the app name in the "app_name" extra, and the
							// download itself is left to UpdateService.
							Intent updateIntent =new Intent( getApplicationContext(), UpdateService.class);
							updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
							startService(updateIntent);
						}
					})
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						}
					});
					alert.create().show();
				} else {
					toastinfo("当前为最新版本");
				}
			}
	private void toastinfo(String message) {
		Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
	}
	private void clear() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("清除缓存");
		builder.setMessage("是否清除缓存？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The spinner is shown first and the work is posted 500 ms later on the main
				// thread. This gives the spinner time to appear before the clearing blocks that
				// same thread.
				spinner.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() { 
						//清楚本地的内存
						clearCacheFolder(getCacheDir(),System.currentTimeMillis());						
						BaseActivity.imageLoader.clearMemoryCache();
						BaseActivity.imageLoader.clearDiscCache();
						//清楚cookie的缓存
						deleteDatabase("webview.db");
						deleteDatabase("webviewCache.db");
						//清除已经阅读的新闻
						SharedPreferences preferencesNews = getSharedPreferences("NewsContent", Context.MODE_PRIVATE);
						preferencesNews.edit().clear().commit();
						SharedPreferences sharedpreOnclickNews = getSharedPreferences("OnclickNews", Context.MODE_PRIVATE);
						sharedpreOnclickNews.edit().clear().commit();
						// Re-queries the package size so the label shows the cleared cache once
						// mHandler receives new stats. The spinner is hidden and the toast shown
						// right away, before that result arrives.
						getpkginfo();
						spinner.setVisibility(View.GONE);
						toastinfo("缓存已清除！");
					}
				}, 500);
			}
		}).setNegativeButton("否",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	/**
	 * cutoffTime is compared with lastModified, so it is really a cutoff time in milliseconds, not a
	 * count of days. Subfolders are emptied first so that deleting the folder itself can then
	 * succeed.
	 */
	private int clearCacheFolder(File dir, long cutoffTime) {
		// Counts files and folders deleted at every depth. The folder passed in is never deleted
		// itself, only its contents.
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// listFiles can return null for an unreadable folder; the resulting exception is
				// caught below and the count so far is returned.
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						// A subfolder is emptied first, then deleted by the check below if its own
						// timestamp is older than the cutoff.
						deletedFiles += clearCacheFolder(child, cutoffTime);
					}
					if (child.lastModified() < cutoffTime) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}
    private void baidupushbing(){
		//绑定或解绑百度推送
		boolean checked=toggle_push.isChecked(); 
		// Starts push when the switch is about to turn on, stops it when it is about to turn off.
		if(!checked){
			// The key is looked up by the name "api_key" through PushUtils.
			PushManager.startWork(getApplicationContext(),0,
					PushUtils.getMetaValue(this, "api_key"));
		}else{
			PushManager.stopWork(getApplicationContext());
			}
		}

	/**
	 * Picks the largest unit the size reaches, divides as a float, pads the text with zeros and
	 * cuts it two digits after the point without rounding. For example, 1536 gives 1.5, then
	 * "1.5000", cut to "1.50KB"; 3 gives "3B".
	 */
	public static String formatFileSize(long fileS) {
		String fileSizeString = null;
		int dotIndex;
		if (fileS >= 1024 * 1024 * 1024) {
			float size = fileS / (1024.0f * 1024.0f * 1024.0f);
			dotIndex = (String.valueOf(size)).indexOf(".");
			fileSizeString = (String.valueOf(size) + "000").substring(0,	dotIndex + 3) + "GB";
		} else if (fileS >= 1024 * 1024) {
			float size = fileS / (1024.0f * 1024.0f);
			dotIndex = (String.valueOf(size)).indexOf(".");
			fileSizeString = (String.valueOf(size) + "000").substring(0,dotIndex + 3) + "MB";
		} else if (fileS >= 1024) {
			float size = fileS / 1024.0f;
			dotIndex = (String.valueOf(size)).indexOf(".");
			fileSizeString = (String.valueOf(size) + "000").substring(0,dotIndex + 3) + "KB";
		} else if (fileS < 1024) {
			fileSizeString = Long.toString(fileS) + "B";
		}
		return fileSizeString;
	}
	/**
	 * On back the screen closes with the slide animation. The method returns false for every key,
	 * including back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return false;
	}
	/**
	 * Public with a single View parameter so a layout's onClick attribute can call it; it closes
	 * the screen the same way as the back key.
	 */
	public void titlebreakonclick(View view){
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
