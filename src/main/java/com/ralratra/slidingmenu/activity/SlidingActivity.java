/*
 * Hosts the main screen: a sliding menu whose left, right and centre views are inflated here, with
 * a left fragment and the main fragment placed into them. onCreate builds shared image-loading
 * options, records the first launch and an open flag in static fields that other classes read,
 * starts push registration when it is enabled and not yet bound, builds the layout, and stores the
 * screen size in static width and height. Back presses use a two-step exit: the first press sets
 * isExit and a handler clears it after five seconds, and a second press inside that window ends
 * the process.
 */
package com.ralratra.slidingmenu.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.Pelvaren.set.SettingUtils;
import com.baidu.android.pushservice.PushManager;
import com.baidu.push.PushUtils;
import com.ralratra.News.R;
import com.ralratra.newscontent.NewsContent;
import com.ralratra.slidingmenu.fragment.LeftFragment;
import com.ralratra.slidingmenu.fragment.MainFragment;
import com.ralratra.slidingmenu.view.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 主界面，滑动菜单
 * 
 */
public class SlidingActivity extends FragmentActivity {
	/**
	 * Static so that other classes can call showLeft without an instance; it holds the menu view
	 * from the most recent onCreate.
	 */
	public static SlidingMenu mSlidingMenu;
	public static MainFragment viewPageFragment;
	LeftFragment leftFragment = null;
	public static int width,height;
	/**
	 * list_logo is shown while an image loads, when its URI is empty and when loading fails.
	 * Images are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of 4.
	 */
	public static DisplayImageOptions options;
	/**
	 * Set true in onCreate and never reset in this class.
	 */
	public static boolean openTF=false;
	private boolean isExit;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		//初始化图片加载配置
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.list_logo)
			.showImageForEmptyUri(R.drawable.list_logo)
			.showImageOnFail(R.drawable.list_logo)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		/**
		 * 设置应用程序已开启
		 */
		openTF = true;
		SharedPreferences first = getSharedPreferences("firstloding", MODE_PRIVATE);
		// The default of true means a missing key is treated as first launch. The key is written
		// false at once, so only the first onCreate after install turns on the gesture-hint flags.
		if (first.getBoolean("firstloding", true)) {//首次启动显示手势提示
			first.edit().putBoolean("firstloding", false).commit();
			MainFragment.firstloding = NewsContent.firstloding = true;
		}
		// set_push defaults to true, so registration starts unless the user turned push off or the
		// app is already bound.
		if (SettingUtils.get(this, "set_push", true) && !PushUtils.hasBind(this)) {//推送开启且未绑定时绑定百度APIkey
			PushManager.startWork(getApplicationContext(), 0, PushUtils.getMetaValue(this, "api_key"));
		}
		init();
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		// Read after init and kept in static fields; the values are in pixels of the default
		// display.
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		width = dm.widthPixels;
		height = dm.heightPixels;

	}

	private void init() { 
		setContentView(R.layout.main);
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		initSlidingMenu();
		viewPageFragment = new MainFragment();
		initFragmentTransaction(viewPageFragment);
		
		mSlidingMenu.setCanSliding(true, false);
		SharedPreferences state= getApplication().getSharedPreferences("default_night", MODE_PRIVATE);
		boolean night=state.getBoolean("default_night", false);
		ImageView img_night = (ImageView) findViewById(R.id.imageView_night_mainactivity);
		if (night)
			img_night.setVisibility(View.VISIBLE);
		else
			img_night.setVisibility(View.GONE);
	}

	private void initSlidingMenu() {
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_frame,		null));				
		mSlidingMenu.setRightView(getLayoutInflater().inflate(R.layout.right_frame,		null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame,	null));
		
	}
	
	
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){  
		@SuppressLint("HandlerLeak")
		@Override 
        public void handleMessage(Message msg) {  	         
             super.handleMessage(msg);     
             isExit = false;
        }  
     
    };  
	
    
	private void initFragmentTransaction(MainFragment viewPageFragment) {
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		
		// init runs once per onCreate, so leftFragment is always null here and the left frame gets
		// a new LeftFragment each time the activity is created.
		if (leftFragment == null) {
			leftFragment = new LeftFragment();
			t.replace(R.id.left_frame, leftFragment);
		}
		// The centre frame is replaced with the MainFragment just created in init.
		t.replace(R.id.center_frame,viewPageFragment );
		
		t.commit();
	}

	public static void showLeft() {
		mSlidingMenu.showLeftView();
	}

	public static void showRight() {
		
	}
	
	/**
	 * Returns true only when an active network exists and reports itself available; no active
	 * network gives false.
	 */
	private boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}

		return false;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning false without calling super means Back never finishes the activity; exit
		// decides what happens.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			exit();
			return false;
		}else {
			
			
			return super.onKeyDown(keyCode, event);
		}
		 
	}
	
	
	
	
	
	public void exit() {  
		if (!isExit) {  
			isExit = true;  
			  toastinfo("再按一次退出");
  
			// Opens a five-second window. A second press inside it calls System.exit(0); after the
			// handler clears isExit, the next press starts a new window.
			mHandler.sendEmptyMessageDelayed(0, 5000);  
		} else {  
			// 退出  
            System.exit(0);  
		}  
	}
	/**
	 * 弹出提示框
	 */
	private void toastinfo(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onDestroy() {  
	    super.onDestroy();  
	}
	@Override
	protected void onStop() {
		super.onStop();
		// When no process of this package is in the foreground, for example after the Home key,
		// isActive is written false and the process is ended. commit writes synchronously, so the
		// value is saved before System.exit runs.
		if (!isAppOnForeground()) { 
			SharedPreferences sharedPreferences = getSharedPreferences("isActive", MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("isActive", false);  
			editor.commit();
			System.exit(0);
		}
	}
	/**
	 * 判断应用程序是否在前台运行
	 */
	public boolean isAppOnForeground() { 
	    // Scans the running processes for one whose name equals this package name and whose
	    // importance is foreground. A null process list gives false.
	    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
	    String packageName = getApplicationContext().getPackageName(); 
	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses(); 
	    if (appProcesses == null) 
	        return false; 
	    for (RunningAppProcessInfo appProcess : appProcesses) { 
	        // The name of the process that this object is associated with. 
	        if (appProcess.processName.equals(packageName) 
	                && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) { 
	            return true; 
	        } 
	    } 
	    return false; 
	} 
	
}
