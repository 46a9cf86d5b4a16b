/*
 * Shows a three-day forecast screen. onCreate applies a day or night theme from a saved
 * preference, binds the views and, when a network is available, schedules a background fetch.
 * initWaetherData downloads the forecast JSON through queryStringForGet and posts its "f" object
 * to weatherHandler, which reads entries 0 to 2 of the "f1" array on the UI thread. For each day,
 * the helper methods turn numeric codes into text: a weather description, a low~high temperature
 * range, wind direction and force, and an icon drawable named "b" plus the weather code. Fetch and
 * parse errors surface as toasts through toastinfo, which posts to the UI thread.
 */
package com.ralratra.weather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.PushUtils;
import com.ralratra.News.R;
import com.ralratra.imageloader.UILApplication;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends Activity {
	ImageView img_today, img_tomorrow, img_daythree,rw_img_back;
	TextView tv_city, tv_temp_today, tv_data_today, tv_weather_today,
			tv_wind_today, tv_temp_tomorrow, tv_weather_tomorrow,
			tv_wind_tomorrow, tv_temp_daythree, tv_weather_daythree,
			tv_wind_daythree, tv_index_today, rw_txt_back,rw_txt_title;
	RelativeLayout rw_rl_box;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.right_weather);
		rw_img_back=(ImageView) findViewById(R.id.rw_img_back);
		rw_txt_back=(TextView) findViewById(R.id.rw_txt_back);	
		rw_rl_box=(RelativeLayout) findViewById(R.id.rw_rl_box);
		rw_txt_title=(TextView) findViewById(R.id.rw_txt_title);
		// The night flag is read from the "default_night" preference file under the same key, and
		// is false when it was never written.
		boolean night = getApplication().getSharedPreferences("default_night",MODE_PRIVATE)
				.getBoolean("default_night", false);
		ImageView img_night = (ImageView) findViewById(R.id.imageView_night_weather);
		
		if (night) {			
			rw_img_back.setBackgroundResource(R.drawable.left_arrow_night);
			rw_txt_back.setTextColor(getResources().getColor(R.color.night_title_color));
			rw_rl_box.setBackgroundResource(R.color.black);
			rw_txt_title.setTextColor(getResources().getColor(R.color.night_title_color));
			img_night.setVisibility(View.VISIBLE);
		} else {
			rw_img_back.setBackgroundResource(R.drawable.left_arrow);
			rw_txt_back.setTextColor(getResources().getColor(R.color.title_red));
			rw_rl_box.setBackgroundResource(R.color.white);
			rw_txt_title.setTextColor(getResources().getColor(R.color.title_red));
			img_night.setVisibility(View.GONE);
		}
		img_today = (ImageView) findViewById(R.id.img_today);
		tv_city = (TextView) findViewById(R.id.tv_city);
		// Placeholder text that stays until weatherHandler replaces it with
		// UILApplication.cityName.
		tv_city.setText("加载中...");
		tv_temp_today = (TextView) findViewById(R.id.tv_temp_today);
		tv_data_today = (TextView) findViewById(R.id.tv_date_today);
		tv_weather_today = (TextView) findViewById(R.id.tv_weather_today);
		tv_wind_today = (TextView) findViewById(R.id.tv_wind_today);

		img_tomorrow = (ImageView) findViewById(R.id.img_tomorrow);
		tv_temp_tomorrow = (TextView) findViewById(R.id.tv_temp_tomorrow);
		tv_weather_tomorrow = (TextView) findViewById(R.id.tv_weather_tomorrow);
		img_daythree = (ImageView) findViewById(R.id.img_daythree);
		tv_temp_daythree = (TextView) findViewById(R.id.tv_temp_daythree);
		tv_weather_daythree = (TextView) findViewById(R.id.tv_weather_daythree);
		try {
			// Without an active network no thread is started, and only a toast is shown.
			if (isOpenNetwork()) {
				// The delayed run starts a worker thread for the blocking HTTP request; weatherHandler
				// brings the result back to the UI thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						new Thread(new Runnable() {
							@Override
							public void run() {
								initWaetherData();
							}
						}).start();
					}
				}, 200);

			} else {
				toastinfo("网络不可用,请稍后重试！");
			}

		} catch (Exception e) {
		}

	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views. msg.obj must be the JSONObject posted by
	 * initWaetherData.
	 */
	@SuppressLint("HandlerLeak")
	Handler weatherHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				JSONObject data = (JSONObject) msg.obj;
				// f1 must hold at least three day entries. A shorter array throws partway through,
				// and days already filled keep their new values.
				JSONArray f1 = data.getJSONArray("f1");
				tv_city.setText(UILApplication.cityName);
				String fa = f1.getJSONObject(0).getString("fa");
				String fb = f1.getJSONObject(0).getString("fb");
				// The code is taken from fa, or from fb when fa is empty, and it selects both the
				// text and the icon.
				String tq = getwheatherimg(fa, fb);
				String weather = getwheatherstr(fa, fb);
				String fc = f1.getJSONObject(0).getString("fc");
				String fd = f1.getJSONObject(0).getString("fd");
				String wd = gettemp(fc, fd);
				String fe = f1.getJSONObject(0).getString("fe");
				String ff = f1.getJSONObject(0).getString("ff");
				String fg = f1.getJSONObject(0).getString("fg");
				String fh = f1.getJSONObject(0).getString("fh");
				String wind = getwindstr(fe, ff, fg, fh);
				tv_temp_today.setText(wd);
				tv_weather_today.setText(weather);
				tv_wind_today.setText(wind);
				// fi is shown as it is, after a fixed sunrise|sunset label.
				tv_data_today.setText("日出|日落    "
						+ f1.getJSONObject(0).getString("fi"));
				// parseInt throws on an empty or non-numeric code, which ends the update with the
				// parse-error toast.
				getweatherpic(img_today, Integer.parseInt(tq));

				// Entry 1 fills tomorrow's temperature, weather text and icon.
				fa = f1.getJSONObject(1).getString("fa");
				fb = f1.getJSONObject(1).getString("fb");
				tq = getwheatherimg(fa, fb);
				weather = getwheatherstr(fa, fb);
				fc = f1.getJSONObject(1).getString("fc");
				fd = f1.getJSONObject(1).getString("fd");
				wd = gettemp(fc, fd);
				fe = f1.getJSONObject(1).getString("fe");
				ff = f1.getJSONObject(1).getString("ff");
				fg = f1.getJSONObject(1).getString("fg");
				fh = f1.getJSONObject(1).getString("fh");
				wind = getwindstr(fe, ff, fg, fh);
				tv_temp_tomorrow.setText(wd);
				tv_weather_tomorrow.setText(weather);
				getweatherpic(img_tomorrow, Integer.parseInt(tq));

				// Entry 2 fills the third day in the same way.
				fa = f1.getJSONObject(2).getString("fa");
				fb = f1.getJSONObject(2).getString("fb");
				tq = getwheatherimg(fa, fb);
				weather = getwheatherstr(fa, fb);
				fc = f1.getJSONObject(2).getString("fc");
				fd = f1.getJSONObject(2).getString("fd");
				wd = gettemp(fc, fd);
				fe = f1.getJSONObject(2).getString("fe");
				ff = f1.getJSONObject(2).getString("ff");
				fg = f1.getJSONObject(2).getString("fg");
				fh = f1.getJSONObject(2).getString("fh");
				wind = getwindstr(fe, ff, fg, fh);
				tv_temp_daythree.setText(wd);
				tv_weather_daythree.setText(weather);
				getweatherpic(img_daythree, Integer.parseInt(tq));
			} catch (Exception e) {
				toastinfo("解析数据出错");
				e.printStackTrace();
			}

		}
	};

	/**
	 * Runs on a worker thread. Fetches the forecast and hands the "f" object to weatherHandler. If the
	 * request fails, queryStringForGet returns null, and the error toast is shown.
	 */
	public void initWaetherData() {
		try {
			// PushUtils supplies the request URL, and null means no city could be determined.
			String indexurl = PushUtils.getWeatherUrl(WeatherActivity.this);
			
			if (indexurl != null) {
				String data_str = queryStringForGet(indexurl);
				JSONObject data = new JSONObject(data_str);
				JSONObject info = data.getJSONObject("f");
				// The message carries the parsed object itself, and handleMessage casts msg.obj
				// back to JSONObject.
				Message msg = new Message();
				msg.obj = info;
				weatherHandler.sendMessage(msg);

			} else {
				toastinfo("未获取到所在城市");
			}

		} catch (Exception e) {
			e.printStackTrace();
			toastinfo("解析数据出错");
		}

	}

	/**
	 * Uses fe with fg when fe is non-empty, otherwise ff with fh. For example, fe="3" and fg="1"
	 * give "东南风|3-4级". Direction code 0 gives an empty direction, so the result then starts with
	 * "|".
	 */
	private String getwindstr(String fe, String ff, String fg, String fh) {
		String windstr;
		String windlevel;
		if (fe != null && !"".equals(fe)) {
			windstr = getwind(fe);
			windlevel = getwindstrong(fg);
		} else {
			windstr = getwind(ff);
			windlevel = getwindstrong(fh);
		}
		return windstr + "|" + windlevel;
	}

	/**
	 * Puts the lower value first: fc="5", fd="12" gives "5~12 ℃", and fc="12", fd="5" also gives
	 * "5~12 ℃". Equal values come out as fd~fc. A null or empty fc shows only fd.
	 */
	private String gettemp(String fc, String fd) {
		String wd;
		if (fc != null && !"".equals(fc)) {
			int intfc = Integer.parseInt(fc);
			int intfd = Integer.parseInt(fd);
			if (intfc < intfd) {
				wd = fc + "~" + fd + " ℃";
			} else {
				wd = fd + "~" + fc + " ℃";
			}
		} else {
			wd = fd + " ℃";
		}
		return wd;
	}

	/**
	 * Joins two descriptions with 转 only when both codes are present, differ and neither is 99.
	 * For example, fa="0" and fb="1" give "晴转多云". Otherwise it describes the single code chosen by
	 * getwheatherimg.
	 */
	private String getwheatherstr(String fa, String fb) {
		String tq = getwheatherimg(fa, fb);
		String weather;
		if (fa != null && !"".equals(fa) && fb != null && !"".equals(fb)
				&& Integer.parseInt(fa) != Integer.parseInt(fb)
				&& Integer.parseInt(fa) != 99 && Integer.parseInt(fb) != 99) {
			weather = getWheather(fa) + "转" + getWheather(fb);
		} else {
			weather = getWheather(tq);
		}
		return weather;
	}

	/**
	 * Returns fa unless it is null or empty, then returns fb, which may itself be empty.
	 */
	private String getwheatherimg(String fa, String fb) {
		String tq;
		if (fa != null && !"".equals(fa)) {
			tq = fa;
		} else {
			tq = fb;
		}
		return tq;
	}

	/**
	 * Force codes 0 to 9 map to labels, and any other number keeps the default 微风. Non-numeric
	 * input throws NumberFormatException.
	 */
	private String getwindstrong(String level) {
		String wind = "微风";
		int num = Integer.parseInt(level);
		switch (num) {
		case 0:
			wind = "微风";
			break;
		case 1:
			wind = "3-4级";
			break;
		case 2:
			wind = "4-5级";
			break;
		case 3:
			wind = "5-6级";
			break;
		case 4:
			wind = "6-7级";
			break;
		case 5:
			wind = "7-8级";
			break;
		case 6:
			wind = "8-9级";
			break;
		case 7:
			wind = "9-10级";
			break;
		case 8:
			wind = "10-11级";
			break;
		case 9:
			wind = "11-12级";
			break;
		default:
			break;
		}
		return wind;
	}

	/**
	 * Direction codes 1 to 9 map to names, 0 maps to an empty string, and any other number returns
	 * null.
	 */
	private String getwind(String code) {
		String wind = null;
		int num = Integer.parseInt(code);
		switch (num) {
		case 0:
			wind = "";
			break;
		case 1:
			wind = "东北风";
			break;
		case 2:
			wind = "东风";
			break;
		case 3:
			wind = "东南风";
			break;

		case 4:
			wind = "南风";
			break;
		case 5:
			wind = "西南风";
			break;
		case 6:
			wind = "西风";
			break;

		case 7:
			wind = "西北风";
			break;

		case 8:
			wind = "北风";
			break;

		case 9:
			wind = "旋转风";
			break;
		default:
			break;
		}
		return wind;
	}
	/**
	 * Covers codes 0 to 31 and 53, and any other code returns null. Non-numeric input throws
	 * NumberFormatException.
	 */
	private String getWheather(String code) {
		int num = Integer.parseInt(code);
		String weather = null;
		switch (num) {
		case 0:
			weather = "晴";
			break;
		case 1:
			weather = "多云";
			break;
		case 2:
			weather = "阴";
			break;
		case 3:
			weather = "阵雨";
			break;

		case 4:
			weather = "雷阵雨";
			break;
		case 5:
			weather = "雷阵雨伴有冰雹";
			break;
		case 6:
			weather = "雨夹雪";
			break;

		case 7:
			weather = "小雨";
			break;

		case 8:
			weather = "中雨";
			break;

		case 9:
			weather = "大雨";
			break;

		case 10:
			weather = "暴雨";
			break;
		case 11:
			weather = "大暴雨";
			break;
		case 12:
			weather = "特大暴雨";
			break;
		case 13:
			weather = "阵雪";
			break;
		case 14:
			weather = "小雪";
			break;
		case 15:
			weather = "中雪";
			break;
		case 16:
			weather = "大雪";
			break;
		case 17:
			weather = "暴雪";
			break;
		case 18:
			weather = "雾";
			break;
		case 19:
			weather = "冻雨";
			break;
		case 20:
			weather = "沙尘暴";
			break;
		case 21:
			weather = "小到中雨";
			break;
		case 22:
			weather = "中到大雨";
			break;
		case 23:
			weather = "大到暴雨";
			break;
		case 24:
			weather = "暴雨到大暴雨";
			break;
		case 25:
			weather = "大暴雨到特大暴雨";
			break;
		case 26:
			weather = "小到中雪";
			break;
		case 27:
			weather = "中到大雪";
			break;
		case 28:
			weather = "大到暴雪";
			break;
		case 29:
			weather = "浮尘";
			break;
		case 30:
			weather = "扬沙";
			break;
		case 31:
			weather = "强沙尘暴";
			break;
		case 53:
			weather = "霾";
			break;
		default:
			break;
		}
		return weather;
	}

	/**
	 * Returns null for any status other than 200 or on any I/O or protocol error; the body is
	 * decoded as UTF-8. The client's connections are shut down in every case.
	 */
	private String queryStringForGet(String uri) {
		String result = null;
		HttpGet httpGet = new HttpGet(uri);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// execute blocks until the response arrives, so this method must stay off the UI
			// thread.
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				result = EntityUtils
						.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Looks up a drawable by name, so code 7 resolves the resource named b7. getIdentifier returns
	 * 0 when no such drawable exists, and getDrawable(0) then throws, which the handler's catch
	 * turns into a toast.
	 */
	private void getweatherpic(ImageView view, int code) {
		String imgName = "b" + code;
		int resId = getResources().getIdentifier(imgName, "drawable",
				getPackageName());
		view.setImageDrawable(getResources().getDrawable(resId));
	}

	/**
	 * A null active network means no connection, so the method returns false.
	 */
	private boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	/**
	 * Posts through runOnUiThread so that the worker thread in initWaetherData can call it.
	 */
	private void toastinfo(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(WeatherActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Back finishes the screen with the slide animation. Every key returns false, so no event is
	 * reported as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
		return false;

	}

	/**
	 * Has the public void (View) shape the framework requires of a layout onClick handler, and
	 * performs the same finish and animation as the back key.
	 */
	public void titlebreakonclick(View v) {
		finish();
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
}
