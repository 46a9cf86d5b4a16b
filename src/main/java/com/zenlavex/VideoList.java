/*
 * Shows a grid of videos for one column and hands a tapped video to an external player. Callers
 * set the static columnTitle and columnID before the activity starts; onCreate applies the day or
 * night palette, shows the title and requests the column's videos with columnID as takePartId. A
 * successful response goes to setData, which refills list and binds an ImageAdapter to the
 * GridView held in the static AbsListViewBaseActivity.listView. The adapter and the click listener
 * both read list by position, and the back key and title button both close with the same slide
 * animation.
 */
package com.zenlavex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralratra.News.R;
import com.ralratra.http.httpUtil;
import com.ralratra.imageloader.AbsListViewBaseActivity;
import com.ralratra.imageloader.BaseActivity;
import com.ralratra.newscontent.AnalysisJSON;
import com.ralratra.slidingmenu.activity.SlidingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoList extends Activity {
	 // 页面背景
	LinearLayout vd_ll_out_box;
	ImageView vl_img_back;//返回箭头
	TextView vl_txt_back;//返回文字
	TextView textView;//标题文字
	// 栏目标题
	public static String columnTitle;
	// 请求接口地址
	private String URL;
	// 接口栏目ID
	public static String columnID;
	
	/**
	 * One map per video with keys newsId, videoUrl, videoPic and videoTitle, all strings; rebuilt
	 * by setData and read by position elsewhere.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Read once from the "default_night" preference in onCreate; getView also reads it so grid
	 * items match the header palette.
	 */
	boolean night;

	String lastID;
	RelativeLayout vd_rl_box;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videogridlist);
		vl_img_back = (ImageView) findViewById(R.id.vl_img_back);
		vl_txt_back = (TextView) findViewById(R.id.vl_txt_back);
		textView = (TextView) findViewById(R.id.textview_videolisttitle);
		vd_rl_box = (RelativeLayout) findViewById(R.id.vd_rl_box);
		vd_ll_out_box = (LinearLayout) findViewById(R.id.vd_ll_out_box);
		// 读取本地缓存信息
		Application application = getApplication();
		night = application.getSharedPreferences("default_night", MODE_PRIVATE).getBoolean("default_night", false);
		ImageView img_night = (ImageView) findViewById(R.id.imageView_night_videolist);
		if (night) {
			img_night.setVisibility(View.VISIBLE);
			 vl_img_back.setBackgroundResource(R.drawable.left_arrow_night);
			vl_txt_back.setTextColor(getResources().getColor(R.color.night_title_color));
			vd_rl_box.setBackgroundResource(R.color.black);
			textView.setTextColor(getResources().getColor(R.color.night_title_color));
			vd_ll_out_box.setBackgroundResource(R.color.black);
		}else {
			vl_img_back.setBackgroundResource(R.drawable.left_arrow);
			vl_txt_back.setTextColor(getResources().getColor(R.color.title_red));
			img_night.setVisibility(View.GONE);
			vd_rl_box.setBackgroundResource(R.color.white);
			textView.setTextColor(getResources().getColor(R.color.title_red));
			vd_ll_out_box.setBackgroundResource(R.color.white);
		}
		textView.setText(columnTitle);
		
		
		URL = getString(R.string.news_nenurl) + "takePart";
		// The request is sent before the grid is looked up; setData relies on
		// AbsListViewBaseActivity.listView, which is assigned just below.
		getnews(URL);
		// 初始化listview
		AbsListViewBaseActivity.listView = (GridView) findViewById(R.id.gridview_video);
		AbsListViewBaseActivity.listView //可以设置点击监听器
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击监听器
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {		 
				 // Position indexes list directly, matching the adapter, whose getItemId returns
				 // the position.
				 String videoUrl = list.get(position).get("videoUrl").toString();
				 if (videoUrl != null && !"".equals(videoUrl)) {
					 try {
						 	// The URL is also stored in the static AnalysisJSON.videoUrl, which
						 	// other code can read, before being parsed for the intent.
						 	AnalysisJSON.videoUrl = videoUrl;
							Uri uri = Uri.parse(AnalysisJSON.videoUrl);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.setType("video/*");
							intent.setDataAndType(uri, "video/*");
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} catch (Exception e) {
							toastinfo("跳转出错");
						}	
				}else{
					toastinfo("视频路径是空的,请重新获取!");
				}
			}
		});
	}

	private void getnews(String urlString) {
		RequestParams params = new RequestParams();
		params.put("takePartId", columnID);
		httpUtil.get(urlString, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(Throwable error) {
				// Failures only show a toast; list and grid keep their previous contents.
				toastinfo("连接服务器失败！");
			}

			@Override
			public void onSuccess(String response) {
				try {
					// Exceptions setData does not catch, such as NumberFormatException from a
					// non-numeric columnID, are swallowed here and the grid is left unchanged.
					setData(response);
				} catch (Exception e) {

				}
			}
		});
	}

	private void toastinfo(String str) {
		Toast.makeText(VideoList.this, str, Toast.LENGTH_SHORT).show();
	}

	private void setData(String json) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			// getJSONArray throws when "videos" is missing, before list.clear runs, so old items
			// stay and the error toast is shown.
			JSONArray jsonArray = jsonObj.getJSONArray("videos");
			list.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("newsId", jsonArray.getJSONObject(i).getString("newsId"));
				map.put("videoUrl",jsonArray.getJSONObject(i).getString("videoUrl"));
				map.put("videoPic", jsonArray.getJSONObject(i).getString("videoPic"));
				// For column 8 titles are split on "】" and the second piece kept: "【A】B" becomes
				// "B", "A】B】C" becomes "B", and a title without the bracket stays whole.
				if (Integer.parseInt(columnID) == 8) {
					String strarray [] = jsonArray.getJSONObject(i).getString("videoTitle").split("】");
					if (strarray.length > 1) {
						map.put("videoTitle", strarray[1]);
					}else {
						map.put("videoTitle", jsonArray.getJSONObject(i).getString("videoTitle"));
					}
				}else {
					map.put("videoTitle", jsonArray.getJSONObject(i).getString("videoTitle"));
				}
				list.add(map);
			}
			// 绑定listview
			AbsListViewBaseActivity.listView.setAdapter(new ImageAdapter());
		} catch (JSONException e) {
			toastinfo("解析网络数据出错！");
		}
	}
	
	/**
	 * Exposes list to the grid; getCount follows list.size() and getView binds rows by position.
	 */
	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View view = convertView;
			// Child views are looked up once per new row and cached in a ViewHolder; recycled rows
			// take the holder from the tag.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.video_gridlist_item, parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view
						.findViewById(R.id.image_videolist);
				holder.title = (TextView) view
						.findViewById(R.id.textView_gridvideotitle);
				holder.ll_item_box = (LinearLayout) 
						view.findViewById(R.id.ll_item_box);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Map<String, Object> mapitem = list.get(position);
			BaseActivity.imageLoader.displayImage(mapitem.get("videoPic").toString(), holder.imageView,SlidingActivity.options);
			// Colors are set on every bind because a recycled row may still carry the other
			// palette.
			if (night) {
				holder.ll_item_box.setBackgroundResource(R.color.black);
				holder.title.setTextColor(getResources().getColor(R.color.night_title_color));
			}else {
				holder.ll_item_box.setBackgroundResource(R.color.white);
				holder.title.setTextColor(getResources().getColor(R.color.black));
			}
			holder.title.setText(mapitem.get("videoTitle").toString());
			return view;
		}
		
		class ViewHolder {
			LinearLayout ll_item_box;
			ImageView imageView;
			TextView title;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the slide animation; the method returns false for every key, back
		// included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return false;
	}

	//按钮样式点击事件
	public void titlebreakonclick(View view) {
		// Closes with the same slide animation as the back key.
		this.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
