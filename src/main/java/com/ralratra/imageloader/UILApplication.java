/*
 * Sets up the app at launch. It reads its own version number and asks the server for the current
 * one. It configures the image loader and, if a network is up, starts location updates. When a
 * location arrives, the city name is matched in a city database to get a weather code. The URL
 * that WeatherUtil.main() returns is then passed to PushUtils.
 */
package com.ralratra.imageloader;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.push.PushUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralratra.News.R;
import com.ralratra.http.httpUtil;
import com.ralratra.weather.DBHelper;
import com.ralratra.weather.DBManager;
import com.ralratra.weather.WeatherUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONObject;

public class UILApplication extends FrontiaApplication {

	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
 
	public GeofenceClient mGeofenceClient;
	/**
	 * Both versions stay 0 until set: localVersion if the package lookup fails, serverVersion
	 * until the reply arrives or if it cannot be parsed.
	 */
	public static float localVersion = 0;
	public static float serverVersion = 0;
	public static String downloadDir = "News/";
	public static String cityName = null;
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		PackageInfo pi;
		try {
			pi = getApplicationContext().getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// versionName must be a plain decimal such as "1.2"; a name like "1.2.3" throws
			// NumberFormatException, which this catch does not handle.
			localVersion = Float.parseFloat(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
		// Sent before super.onCreate() and answered later, so code that reads serverVersion right
		// after startup may still see 0.
		httpUtil.get(getString(R.string.news_nenurl) + "getVersion", new AsyncHttpResponseHandler() {//获取服务器版本
			@Override
			public void onSuccess(String content) {
				try {
					serverVersion = Float.parseFloat(new JSONObject(content).getString("version"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		super.onCreate();
		initImageLoader(getApplicationContext()); 
		// Without an active network neither client is created, and mLocationClient and
		// mGeofenceClient stay null.
		if(isOpenNetwork()){
		 
			mLocationClient = new LocationClient( this );
			// The access key comes from the manifest meta-data entry named "api_key".
			mLocationClient.setAK(PushUtils.getMetaValue(this, "api_key"));
			mLocationClient.registerLocationListener( myListener );
			mLocationClient.start();
	 
        	mGeofenceClient=new GeofenceClient(this);
		}
		
		 
	}
	 
	private boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(
				CONNECTIVITY_SERVICE);
		// No active network at all counts as closed.
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove
																					// for
																					// release
																					// app
				.build();
		// This must run before any image is loaded through BaseActivity.imageLoader, which is the
		// same singleton.
		ImageLoader.getInstance().init(config);
	}
	 
	public void logMsg(String msg) {
		try {
			// Errors from showing the toast are printed and swallowed, for example when the call
			// runs off a looper thread.
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class MyLocationListenner implements BDLocationListener {
	 
		@Override
		public void onReceiveLocation( BDLocation location )
		{
			if (location != null) {
				try {
					
					// The trailing suffix is stripped to match the database's CITY values; a null
					// city makes replace throw, and the catch shows the failure toast.
					cityName = location.getCity().replace("市", "");
					if (cityName != null && !"".equals(cityName))
						initWaetherData();
					else
						toastinfo("获取城市失败");

				} catch (Exception e) {
					toastinfo("获取城市失败");
				}
				
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
		
		public void initWaetherData() {
			try {
				DBHelper helper = new DBHelper(getApplicationContext());
				DBManager manager = new DBManager(getApplicationContext());
				manager.copyDatabase();

				String sql = "select * from city_table where CITY = ?;";
				// The name must match CITY exactly, and only the first matching row's WEATHER_ID
				// is used.
				Cursor cursor = helper.getReadableDatabase().rawQuery(sql,
						new String[] { UILApplication.cityName });
				String citycode = null;
				if (cursor != null) {
					// With no matching row, moveToFirst() returns false and getString throws. The
					// outer catch then shows the query-error toast instead of the "URL failed"
					// one.
					cursor.moveToFirst();
					citycode = cursor.getString(cursor
							.getColumnIndex("WEATHER_ID"));
				}
				cursor.close();
				helper.close();
				if (citycode != null) {
					// The code is stored in the static field before WeatherUtil.main() is called.
					// The string main() returns is what PushUtils keeps as the weather URL.
					WeatherUtil.citycode = citycode;
					String weatherurl = WeatherUtil.main();
					PushUtils.setWeatherUrl(getApplicationContext(),
							weatherurl);
				} else
					toastinfo("查询城市URL失败！");
			} catch (Exception e) {
				toastinfo("查询城市code出错！");
			}
		}
		/**
		 * Uses the application context, so it works without any visible activity.
		 */
		private void toastinfo(String text) {
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT)
					.show();

		}
	}
}
