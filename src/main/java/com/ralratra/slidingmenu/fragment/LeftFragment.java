/*
 * Builds the left sliding-menu panel: onCreateView inflates the layout, starts a background
 * weather fetch, and wires a click handler to each row. Most rows first clear every row's
 * highlight through setleft_frametitlebg and initLeftMenuRes, then highlight themselves and open
 * another screen, toggle a sub-panel, flip night mode or start offline caching. Offline caching
 * reads visible column ids from SQLColumn, schedules one delayed list request per column, and for
 * each returned item fetches its content, storing every response in SharedPreferences. Static
 * flags night, nightonclick, weatheronclick and offlineoverTF carry state between the handlers,
 * the weather task and later instances of this fragment.
 */
package com.ralratra.slidingmenu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.PushUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralratra.News.R;
import com.ralratra.http.httpUtil;
import com.ralratra.newscontent.SQLColumn;
import com.ralratra.slidingmenu.activity.SlidingActivity;
import com.ralratra.slidingmenu.view.SlidingMenu;
import com.ralratra.weather.WeatherActivity;
import com.ralratra.weather.WeatherUtil;
import com.zenlavex.VideoList;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "ResourceAsColor" })
public class LeftFragment extends Fragment {

	// Row containers. Each highlighting handler resets the eight top-level rows to
	// left_menu_normal_bg through setleft_frametitlebg before giving its own row
	// left_menu_select_bg; the three relayout_ video rows and layout_column are not part of that
	// reset.
	private View layout_news;
	private View layout_push;
	private View layout_collect;
	private View layout_subscribe;
	private View layout_day_night;
	private View layout_settting;
	private View layout_off_line;
	private View layout_weather;
	private View relayout_jrwt;
	private View relayout_wszds;
	private View relayout_yyt;
	private View layout_column;

	// num is the progress step per column, cont the running total that the delayed offline
	// runnables add to, title the loop index used while scheduling them, and loadcount the item
	// count sent with each column request.
	int num;
	int title;
	int cont = 0;
	int loadcount;
	// List endpoint for offline caching, rebuilt at the start of each downnewsdata run and read by
	// every scheduled runnable.
	String URL;
	// editor writes raw column-list JSON into newsJSON and is shared by all getnewsid callbacks;
	// preferencesNews receives the per-item content.
	SharedPreferences.Editor editor;
	SharedPreferences preferencesNews;
	SharedPreferences sharedpreNewsJSON;
	SharedPreferences sharedpreradionum;
	ImageView img_new;
	ImageView img_push;
	ImageView img_collect;
	ImageView img_subscribe;
	ImageView img_off_line;
	ImageView img_sun;
	ImageView img_settting;
	ImageView img_weather;
	TextView txt_off_line;
	TextView txt_sun;
	TextView txt_settting;
	TextView txt_weather;
	TextView txt_new;
	TextView txt_collect;
	TextView txt_push;
	TextView txt_subscribe;
	EditText edit_serach;
	// Kept in step with layout_column's visibility; the subscribe row flips both together.
	Boolean columnvisible = false;
	// Current night-mode flag, reloaded from the default_night preference in every onCreateView;
	// being static, it is shared by every instance of this class.
	public static boolean night;
	SharedPreferences.Editor editornight;

	// nightonclick guards the night toggle while it runs, weatheronclick becomes true only after a
	// weather reply has been parsed and shown, and offlineoverTF is true when no offline run is
	// active; setting it back to true makes pending column downloads do nothing.
	public static boolean nightonclick = true;
	public static boolean weatheronclick = false;
	public static boolean offlineoverTF = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The weather request starts before the views are looked up; its result touches
		// txt_weather only in onPostExecute, which runs on the main thread after this method has
		// returned and the field has been assigned.
		WeatherTask task = new WeatherTask();
		task.execute();
		
		// 检查当前是什么模式
		SharedPreferences nightModel = getActivity().getSharedPreferences(
				"default_night", Context.MODE_PRIVATE);
		// The stored mode is read before inflation; the editor is kept for the day-night handler
		// to persist the flipped value.
		night = nightModel.getBoolean("default_night", false);
		editornight = nightModel.edit();
		View view = inflater.inflate(R.layout.left, null);
		layout_news = view.findViewById(R.id.layout_news);
		layout_push = view.findViewById(R.id.layout_push);
		layout_collect = view.findViewById(R.id.layout_collect);
		layout_subscribe = view.findViewById(R.id.layout_subscribe);
		layout_column = view.findViewById(R.id.layout_column);
		relayout_yyt= view.findViewById(R.id.relativeLayout_yyt);
		relayout_jrwt= view.findViewById(R.id.relativeLayout_jrwt);
		relayout_wszds= view.findViewById(R.id.relativeLayout_wszds);
		layout_day_night = view.findViewById(R.id.layout_day_night);
		layout_settting = view.findViewById(R.id.layout_settting);
		layout_off_line = view.findViewById(R.id.layout_off_line);
		layout_weather = view.findViewById(R.id.layout_weather);
		img_collect = (ImageView) view.findViewById(R.id.img_collect);
		img_push = (ImageView) view.findViewById(R.id.img_push);
		img_new = (ImageView) view.findViewById(R.id.img_new);
		img_subscribe = (ImageView) view.findViewById(R.id.img_subscribe);
		img_off_line = (ImageView) view.findViewById(R.id.img_off_line);
		img_sun = (ImageView) view.findViewById(R.id.img_sun);
		img_settting = (ImageView) view.findViewById(R.id.img_settting);
		img_weather = (ImageView) view.findViewById(R.id.img_weather);
		txt_collect = (TextView) view.findViewById(R.id.txt_collect);
		txt_push = (TextView) view.findViewById(R.id.txt_push);
		txt_new = (TextView) view.findViewById(R.id.txt_new);
		txt_subscribe = (TextView) view.findViewById(R.id.txt_subscribe);
		txt_off_line = (TextView) view.findViewById(R.id.txt_off_line);
		txt_sun = (TextView) view.findViewById(R.id.txt_sun);
		txt_settting = (TextView) view.findViewById(R.id.txt_settting);
		txt_weather = (TextView) view.findViewById(R.id.txt_weather);
		edit_serach = (EditText) view.findViewById(R.id.edit_serach);
		// Tapping the search field opens Select_News instead of editing text here.
		edit_serach.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击搜索
				Intent in = new Intent(getActivity(), Select_News.class);
				startActivity(in);
				getActivity().overridePendingTransition(
						R.anim.push_right_out, R.anim.push_right_in);
			}
		});

		layout_weather.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear every row first, then highlight this one; reversing the order would wipe
				// the new highlight. The other highlighting row handlers start with the same two
				// calls.
				setleft_frametitlebg();
				initLeftMenuRes();
				txt_weather.setTextColor(getResources()
						.getColor(R.color.white));
				img_weather.setBackgroundResource(R.drawable.frame_weather_w);
				layout_weather
						.setBackgroundResource(R.color.left_menu_select_bg);
				// Until WeatherTask has parsed a reply, a click only highlights the row.
				if (weatheronclick) {
					Intent it = new Intent(getActivity(), WeatherActivity.class);
					startActivity(it);
					getActivity().overridePendingTransition(
							R.anim.push_right_out, R.anim.push_right_in);
				}
			}
		});
		layout_news.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("ResourceAsColor")
			public void onClick(View v) {
				setleft_frametitlebg();
				initLeftMenuRes();
				txt_new.setTextColor(getResources().getColor(R.color.white));
				img_new.setBackgroundResource(R.drawable.frame_new_w);
				layout_news.setBackgroundResource(R.color.left_menu_select_bg);
				// The news row opens no activity; it returns the sliding menu to its center view
				// through the static mSlidingMenu.
				SlidingActivity.mSlidingMenu.showCenterView();
			}
		});
		layout_push.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("ResourceAsColor")
			public void onClick(View v) {
				setleft_frametitlebg();
				initLeftMenuRes();
				txt_push.setTextColor(getResources().getColor(R.color.white));
				img_push.setBackgroundResource(R.drawable.frame_push_w);
				layout_push.setBackgroundResource(R.color.left_menu_select_bg);
				Intent it = new Intent();
				it.setClass(getActivity(), PushNews_Record.class);
				startActivity(it);
				getActivity().overridePendingTransition(
						R.anim.push_right_out, R.anim.push_right_in);
			}
		});
		layout_collect.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("ResourceAsColor")
			public void onClick(View v) {
				setleft_frametitlebg();
				initLeftMenuRes();
				txt_collect.setTextColor(getResources().getColor(R.color.white));
				img_collect.setBackgroundResource(R.drawable.frame_collect_t_w);
				layout_collect
						.setBackgroundResource(R.color.left_menu_select_bg);
				Intent it = new Intent();
				it.setClass(getActivity(), Collection_News.class);
				startActivity(it);
				getActivity().overridePendingTransition(
						R.anim.push_right_out, R.anim.push_right_in);
			}
		});
		layout_subscribe.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("ResourceAsColor")
			public void onClick(View v) {
				setleft_frametitlebg();
				initLeftMenuRes();
				txt_subscribe.setTextColor(getResources().getColor(R.color.white));
				img_subscribe.setBackgroundResource(R.drawable.frame_subscribe_w);
				layout_subscribe.setBackgroundResource(R.color.left_menu_select_bg);
				// Each click flips the column sub-panel between shown and gone.
				if(columnvisible){
					layout_column.setVisibility(View.GONE);
					columnvisible=false;
				}else{
					layout_column.setVisibility(View.VISIBLE);
					columnvisible=true;
				}
			}
		});

		layout_day_night.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setleft_frametitlebg();
				initLeftMenuRes();
				txt_sun.setTextColor(getResources().getColor(R.color.white));
				img_sun.setBackgroundResource(R.drawable.frame_sun_w);
				layout_day_night
						.setBackgroundResource(R.color.left_menu_select_bg);

				// The guard is cleared while the toggle runs and restored afterwards, even when
				// starting the activity fails.
				if (nightonclick) {
					nightonclick = false;
					// Flip the flag and persist it; commit writes synchronously, so the restarted
					// screen's onCreateView reads the new value.
					if (night) {
						night = false;
						editornight.putBoolean("default_night", false);
					} else {
						night = true;
						editornight.putBoolean("default_night", true);
					}

					editornight.commit();
					try {
						// Both SlidingMenu click flags are reset before SlidingActivity is started
						// with FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an
						// existing SlidingActivity; an exception from the start is ignored.
						SlidingMenu.hasClickRight = false;
						SlidingMenu.hasClickLeft=false;
						Intent i = new Intent(getActivity(),
								SlidingActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					} catch (Exception e) {
					}
					nightonclick = true;
				}
			}
		});

		layout_settting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setleft_frametitlebg();
				initLeftMenuRes();
				txt_settting.setTextColor(getResources().getColor(R.color.white));
				img_settting.setBackgroundResource(R.drawable.frame_setting_w);
				layout_settting.setBackgroundResource(R.color.left_menu_select_bg);
				Intent it = new Intent(getActivity(), Right_set.class);
				startActivity(it);
				getActivity().overridePendingTransition(
						R.anim.push_right_out, R.anim.push_right_in);
			}
		});
		layout_off_line.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setleft_frametitlebg();
				initLeftMenuRes();
				txt_off_line.setTextColor(getResources().getColor(R.color.white));
				layout_off_line.setBackgroundResource(R.color.left_menu_select_bg);

				// When idle, a run starts by posting MyRunnable to a Handler on this thread's
				// looper, so it runs after the click returns. When a run is active, the click
				// cancels it by setting the flag back to true, which makes every still-pending
				// column runnable skip its work.
				if (offlineoverTF) {
					Handler handler = new Handler();
					handler.post(new MyRunnable());
				} else {
					offlineoverTF = true;
					toastinfo("离线已取消");
				}
			}
		});
		relayout_yyt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The column id and title are passed through static fields on VideoList rather
				// than Intent extras, so they must be set before startActivity.
				VideoList.columnID = "8";
				VideoList.columnTitle = "一言堂";
				Intent i = new Intent();
				i.setClass(getActivity(), VideoList.class);
				startActivity(i);
				getActivity().overridePendingTransition(
						R.anim.push_right_out, R.anim.push_right_in);
			}
		});
		relayout_jrwt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoList.columnID = "6";
				VideoList.columnTitle = "今日网谈";
				Intent i = new Intent();
				i.setClass(getActivity(), VideoList.class);
				startActivity(i);
				getActivity().overridePendingTransition(
						R.anim.push_right_out, R.anim.push_right_in);
			}
		});
		relayout_wszds.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoList.columnID = "7";
				VideoList.columnTitle = "网事知多少";
				Intent i = new Intent();
				i.setClass(getActivity(), VideoList.class);
				startActivity(i);
				getActivity().overridePendingTransition(
						R.anim.push_right_out, R.anim.push_right_in);
			}
		});

		return view;
	}

	// Marks a run active and resets progress before downnewsdata. An exception thrown while
	// reading the database or scheduling, including the case with no visible columns, restores the
	// idle flag and shows an error toast; failures inside the later network callbacks are not
	// caught here.
	private class MyRunnable implements Runnable {
		@Override
		public void run() {
			try {
				offlineoverTF = false;
				cont = 0;
				downnewsdata();
			} catch (Exception e) {
				offlineoverTF = true;
				toastinfo("离线出错");
			}
		}
	}

	// Collects visible column ids from SQLColumn and schedules one list download per column on the
	// main looper, spaced in time. It returns right after scheduling; the downloads happen when
	// the delayed runnables fire.
	@SuppressLint("CommitPrefEdits")
	private void downnewsdata() {
		URL = getString(R.string.news_nenurl) + "getColumnList";
		// 获取新闻条数
		sharedpreradionum = getActivity()
				.getSharedPreferences("RadioNum", Context.MODE_PRIVATE);
		// Items requested per column; 10 when the RadioNum preference has never been set.
		loadcount = sharedpreradionum.getInt("Num", 10);
		preferencesNews = getActivity()
				.getSharedPreferences("NewsContent", Context.MODE_PRIVATE);
		// 缓存获取到的标题json数据
		sharedpreNewsJSON = getActivity()
				.getSharedPreferences("newsJSON", Context.MODE_PRIVATE);
		editor = sharedpreNewsJSON.edit();

		SQLColumn mOpenHelper = new SQLColumn(getActivity());
		mOpenHelper.open();
		Cursor mCursor = mOpenHelper.fetchAllData();
		String[] nestitleid;
		int lengT = 0;
		// 查询总可见标题
		mCursor.moveToFirst();
		// The first pass only counts rows whose hidden value parses to 1, so the array can be
		// sized. A value that is not an integer throws NumberFormatException and ends the run
		// through MyRunnable's catch.
		while (!mCursor.isAfterLast()) {
			String is = mCursor.getString(mCursor.getColumnIndex("hidden"));
			int intis = Integer.parseInt(is);
			if (intis == 1) {
				lengT++;
			}
			mCursor.moveToNext();
		}
		nestitleid = new String[lengT];

		int Ti = 0;
		// 保存可见标题到数组对象
		mCursor.moveToFirst();
		// The second pass copies the columnid of the same rows into the array, in cursor order.
		while (!mCursor.isAfterLast()) {
			String is = mCursor.getString(mCursor.getColumnIndex("hidden"));
			int intis = Integer.parseInt(is);
			if (intis == 1) {
				nestitleid[Ti] = mCursor.getString(mCursor
						.getColumnIndex("columnid"));
				Ti++;
			}
			mCursor.moveToNext();

		}

		mCursor.close();
		mOpenHelper.close();

		// Integer division over the visible column count: 3 columns give num = 33, so cont climbs
		// 33, 66, 99 and the last column reaches num times the count. If no column is visible, the
		// array is empty and this throws ArithmeticException, which MyRunnable turns into the
		// "离线出错" toast.
		num = 100 / nestitleid.length;
		toastinfo("下载中...");
		title = 0;
		// Column k is scheduled at 2000 + 3000·k ms: with 3 columns the requests go out at 2 s, 5
		// s and 8 s. Each runnable captures its own id through the final local.
		int Delay = 2000;
		// 每个栏目间隔3秒依次下载
		while (title < nestitleid.length) {
			final String id = nestitleid[title];
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					// Skipped once the run has been cancelled or has already finished.
					if (!offlineoverTF) {
						getnewsid(URL, id);
						// Progress counts requests sent, not responses received, so the completion
						// toast can appear while the last column's items are still downloading.
						cont += num;
						// The run is finished when the last column is reached, whatever the
						// remainder lost by integer division: 13 columns give num = 7 and end at
						// 13 × 7 = 91. Each run starts cont again from 0.
						if (cont >= num * nestitleid.length) {
							cont = 100;
							toastinfo("离线完成!");
							offlineoverTF = true;
						}
					}
				}
			}, Delay);
			Delay = Delay + 3000;
			title++;
		}
	}

	// 通过栏目获取新闻列表
	private void getnewsid(String URL, final String titleID) {
		// Fetches the list for one column. The raw response is committed to newsJSON under the
		// column id before parsing, so it is kept even when it is not valid JSON. Each entry of
		// the data array is then fetched by newsId: type 2 from getImagesList, any other type from
		// getNewscontent. A parse error on one entry silently stops the loop, leaving that
		// column's later entries unfetched.
		RequestParams params = new RequestParams();
		params.put("columnID", titleID);
		params.put("count", loadcount + "");
		httpUtil.get(URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					editor.putString(titleID, response);
					editor.commit();
					JSONArray newsarray = new JSONObject(response)
							.getJSONArray("data");
					String newsURL = getString(R.string.news_nenurl)
							+ "getNewscontent";
					String newsImgURL = getString(R.string.news_nenurl)
							+ "getImagesList";
					for (int i = 0; i < newsarray.length(); i++) {
						String newsid = newsarray.getJSONObject(i).getString(
								"newsId");
						String type = newsarray.getJSONObject(i).getString(
								"type");
						int intype = Integer.parseInt(type);
						if (intype == 2) {
							getnewsdata(newsImgURL, newsid);
						} else {
							getnewsdata(newsURL, newsid);
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	// 通过newsId获取新闻
	private void getnewsdata(String URL, final String Newsid) {
		// Stores one item's response in NewsContent keyed by its newsId, overwriting any earlier
		// copy. Only onSuccess stores anything, and write errors are ignored.
		RequestParams params = new RequestParams();
		params.put("titleId", Newsid);
		httpUtil.get(URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					SharedPreferences.Editor editor = preferencesNews.edit();
					editor.putString(Newsid, response);
					editor.commit();
				} catch (Exception e) {
				}
			}
		});
	}

	// Blocking GET that returns the UTF-8 body only on status 200, and null for any other status
	// or a transport error. It uses a fresh client on each call and shuts its connection manager
	// down in finally. It is called from WeatherTask.doInBackground, off the main thread.
	private String queryStringForGet(String url) {
		HttpGet request = new HttpGet(url);
		HttpResponse response;
		String result = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200)// 成功返回
			{
				result = EntityUtils.toString(response.getEntity(), "UTF-8");// 响应信息
			}
		} catch (ClientProtocolException ex) {
			ex.printStackTrace();
		} catch (ParseException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	// Resets all eight row backgrounds to the normal colour; paired with initLeftMenuRes before
	// each highlight.
	public void setleft_frametitlebg() {
		layout_news.setBackgroundResource(R.color.left_menu_normal_bg);
		layout_push.setBackgroundResource(R.color.left_menu_normal_bg);
		layout_collect.setBackgroundResource(R.color.left_menu_normal_bg);
		layout_subscribe.setBackgroundResource(R.color.left_menu_normal_bg);
		layout_day_night.setBackgroundResource(R.color.left_menu_normal_bg);
		layout_settting.setBackgroundResource(R.color.left_menu_normal_bg);
		layout_off_line.setBackgroundResource(R.color.left_menu_normal_bg);
		layout_weather.setBackgroundResource(R.color.left_menu_normal_bg);
	}

	// Restores each row's normal icon and text colour, undoing the white variants a handler set.
	public void initLeftMenuRes() {
		img_collect.setBackgroundResource(R.drawable.frame_collect_t);
		img_push.setBackgroundResource(R.drawable.frame_push);
		img_new.setBackgroundResource(R.drawable.frame_new);
		img_subscribe.setBackgroundResource(R.drawable.frame_subscribe);
		img_off_line.setBackgroundResource(R.drawable.frame_off_line);
		img_sun.setBackgroundResource(R.drawable.frame_sun);
		img_settting.setBackgroundResource(R.drawable.frame_setting);
		img_weather.setBackgroundResource(R.drawable.frame_weather);
		txt_collect.setTextColor(getResources().getColor(
				R.color.left_menu_text_normal));
		txt_push.setTextColor(getResources().getColor(
				R.color.left_menu_text_normal));
		txt_new.setTextColor(getResources().getColor(
				R.color.left_menu_text_normal));
		txt_subscribe.setTextColor(getResources().getColor(
				R.color.left_menu_text_normal));
		txt_off_line.setTextColor(getResources().getColor(
				R.color.left_menu_text_normal));
		txt_sun.setTextColor(getResources().getColor(
				R.color.left_menu_text_normal));
		txt_settting.setTextColor(getResources().getColor(
				R.color.left_menu_text_normal));
		txt_weather.setTextColor(getResources().getColor(
				R.color.left_menu_text_normal));
	}

	// Runs the weather GET on a background thread and fills txt_weather on the main thread.
	class WeatherTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Any exception here, such as one raised by a null body or by JSON without the f
			// object, lands in the catch, so every failure returns null.
			JSONObject weatherObject = null;
			try {
				String weatherJson = queryStringForGet(PushUtils
						.getWeatherUrl(getActivity()));
				Log.e("天气", PushUtils.getWeatherUrl(getActivity()));
				Log.e("天气", weatherJson);
				weatherObject = new JSONObject(weatherJson).getJSONObject("f");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return weatherObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				// null means the fetch or the first parse failed; the label then shows a
				// placeholder and weatheronclick stays false.
				if (result == null) {
					toastinfo("解析天气数据出错");
					txt_weather.setText("无天气数据");
				} else {
					JSONArray array = result.getJSONArray("f1");
					// 天气情况
					String fa = array.getJSONObject(0).getString("fa");
					String fb = null;
					if (fa == null || "".equals(fa)) {
						fb = array.getJSONObject(0).getString("fb");
					}
					// 气温范围
					String wd;
					String fc = array.getJSONObject(0).getString("fc");
					String fd = array.getJSONObject(0).getString("fd");

					// When fc is present, the two values are ordered low to high: fc = 12, fd = 5
					// gives "5~12 ℃". When fc is empty, only fd is shown, as "5 ℃". A value that
					// is not an integer raises NumberFormatException, caught below.
					if (fc != null && !("".equals(fc))) {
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
					// 天气状况
					fa = array.getJSONObject(0).getString("fa");
					fb = array.getJSONObject(0).getString("fb");
					String weatherstr = WeatherUtil.getwheatherstr(fa, fb);

					txt_weather.setText(weatherstr + " " + wd);
					// Set only after the label is filled, so the weather row opens WeatherActivity
					// only once a reply has been parsed.
					weatheronclick = true;
				}
			} catch (NumberFormatException e) {
				toastinfo("解析天气内容出错");
				e.printStackTrace();
			} catch (JSONException e) {
				toastinfo("解析天气内容出错");
				e.printStackTrace();
			}
		}
	}

	// Short toast on the current activity; every caller here runs on the main thread: click
	// handlers, delayed runnables and onPostExecute.
	private void toastinfo(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	// Only delegates to the superclass; all setup happens in onCreateView.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
