/*
 * Shows the history of pushed news in a pull-to-refresh list and opens the matching news screen
 * when a row is tapped. A refresh or load-more request goes through getnews, whose handler parses
 * the "today", "yesterday" and "earlier" arrays of the JSON reply into five parallel arrays. After
 * each array it calls getData, which appends rows to list and raises leng; onFinish then rebuilds
 * or notifies the adapter, and onLoad stops the list's indicators. The night flag from shared
 * preferences sets the colours in onCreate and onResume and is read again by the adapter for each
 * row. lastID, the newsId of the last item parsed, is the paging cursor that onLoadMore sends.
 */
package com.ralratra.slidingmenu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Pelvaren.set.SettingUtils;
import com.baidu.push.PushUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralratra.News.R;
import com.ralratra.http.httpUtil;
import com.ralratra.imageloader.BaseActivity;
import com.ralratra.newscontent.NewsContent;
import com.ralratra.newscontent.News_imgsContent;
import com.ralratra.newscontent.News_imgspaper;
import com.ralratra.newscontent.News_special;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.xlist.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description:历史推送信息界面
 */
public class PushNews_Record extends Activity implements XListView.IXListViewListener {

	/* 创建ListView */
	private XListView mListView;
	/**
	 * Replaced with a new instance on every finished refresh in onFinish, so no other code should
	 * keep an older reference to it.
	 */
	ItemAdapter adapter;
	ImageView pr_img_back, img_night;
	TextView pr_txt_back;
	RelativeLayout pn_rl_box;
	TextView pn_txt_title;
	LinearLayout layout;
	private String URL;
	/**
	 * Each row map holds the string keys "img", "title", "time", "newsid" and "type"; both the
	 * adapter and the click listener read rows by these keys.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * True for a refresh and false for a load-more; onRefresh and onLoadMore set it just before
	 * calling getnews, whose handler copies it at creation.
	 */
	boolean downupTF = true;
	/**
	 * Stays null until a reply contains at least one item, and while it is null onLoadMore sends
	 * no request.
	 */
	String lastID = null;
	/**
	 * Parallel scratch arrays where index i in all five describes one item of the JSON array being
	 * parsed; they are reassigned for each of the three arrays and copied out by getData.
	 */
	String[] newstitle = new String[0], newstime = new String[0],
			newsid = new String[0], newspic = new String[0],
			newstype = new String[0];
	/**
	 * Used as the adapter's row count; getData and the reset on refresh keep it equal to
	 * list.size().
	 */
	private int leng = 0;// 列表行数
	SharedPreferences preferences;
	boolean night;
	DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushnews_record);

		pr_img_back = (ImageView) findViewById(R.id.pr_img_back);
		pr_txt_back = (TextView) findViewById(R.id.pr_txt_back);
		pn_rl_box = (RelativeLayout) findViewById(R.id.pn_rl_box);
		pn_txt_title = (TextView) findViewById(R.id.pn_txt_title);
		layout = (LinearLayout) findViewById(R.id.linearLayout_pushbg);

		// 夜间模式
		preferences = getSharedPreferences("default_night", MODE_PRIVATE);
		// The same file and key are read again in onResume, so a mode change made on another
		// screen shows when the user returns here.
		night = preferences.getBoolean("default_night", false);
		img_night = (ImageView) findViewById(R.id.imageView_night_push);
		if (night) {
			img_night.setVisibility(View.VISIBLE);
			pr_img_back.setBackgroundResource(R.drawable.left_arrow_night);
			
			
			pr_txt_back.setTextColor(getResources().getColor(
					R.color.night_title_color));
			layout.setBackgroundResource(R.color.black);
			pn_rl_box.setBackgroundResource(R.color.black);
			pn_txt_title.setTextColor(getResources().getColor(
					R.color.night_title_color));
		} else {
			img_night.setVisibility(View.GONE);
			pr_img_back.setBackgroundResource(R.drawable.left_arrow);
			pr_txt_back.setTextColor(getResources().getColor(R.color.title_red));
			pn_rl_box.setBackgroundResource(R.color.white);
			pn_txt_title.setTextColor(getResources().getColor(R.color.title_red));
			layout.setBackgroundResource(R.color.white);
		}
		// Refresh and load-more both use this one endpoint and differ only in their request
		// parameters.
		URL = getString(R.string.news_nenurl) + "PushHistoryServlet";

		// Empty or failing image URLs show the imgdown placeholder, and images are cached on disc
		// and decoded as RGB_565, which uses two bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.imgdown)
				.showImageOnFail(R.drawable.imgdown).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(1000)).build();
		mListView = (XListView) findViewById(R.id.push_xListView);
		mListView.setPullLoadEnable(true);
		adapter = new ItemAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		// The first load starts from the list's own refresh; onCreate does not call getnews
		// itself.
		mListView.startRefresh();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// XListView puts a header row at position 0, so data rows start at position 1;
				// e.g. the first news item arrives as position 1 and maps to list index 0. A tap on
				// the header row opens nothing.
				int index = position-1;
				if (index < 0) {
					return;
				}
				Map<String, Object> map = list.get(index);
				// The news id and type are passed on through PushUtils, and the activities below
				// are started with plain intents that carry no extras.
				PushUtils.setLogText(PushNews_Record.this.getApplicationContext(), map.get("newsid").toString());
				String type = map.get("type").toString();
				// Integer.parseInt throws NumberFormatException for a non-numeric type, and this
				// listener does not catch it.
				int newstypint = Integer.parseInt(type);
				PushUtils.setNewsType(PushNews_Record.this.getApplicationContext(), newstypint);
				// Only types 0 to 3 open a screen; any other value has already been stored through
				// PushUtils but opens nothing.
				switch(newstypint){
				case 0:
					startActivity(new Intent(
							PushNews_Record.this.getApplicationContext(),
							NewsContent.class));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 1:
					startActivity(new Intent(
							PushNews_Record.this.getApplicationContext(),
							News_special.class));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 2:
					startActivity(new Intent(
							PushNews_Record.this.getApplicationContext(),
							News_imgspaper.class));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 3:
					startActivity(new Intent(
							PushNews_Record.this.getApplicationContext(),
							News_imgsContent.class));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				}	
			}
		});
	}

	/**
	 * Example of a refresh reply with 2 "today" items, 1 "yesterday" item and 0 "earlier" items:
	 * list is cleared, three rows are appended in that order, leng becomes 3, and lastID becomes
	 * the yesterday item's newsId.
	 */
	private void getnews(String url, RequestParams params) {
		httpUtil.get(url, params, new AsyncHttpResponseHandler() {
			// Running total of items across the three arrays of this reply; if it is still zero
			// after all three, the empty-data toast is shown.
			int arrayleng = 0;
			// Whether this request is a refresh, kept apart from later requests.
			boolean refresh = downupTF;
			@Override
			public void onSuccess(String response) {
				try {
					if (refresh) {
						// Clearing happens only when a reply arrives, so the old rows stay on
						// screen during the request and after a failed refresh.
						list.clear();
						leng = 0;
					}
					JSONObject jObjectimg = new JSONObject(response);
					// getJSONArray and getString throw when a key is missing, which jumps to the
					// catch block; rows from arrays already passed to getData stay in list. For
					// example, with no "earlier" key the today and yesterday rows are kept.
					JSONArray newsarray = jObjectimg.getJSONArray("today");
					arrayleng = arrayleng + newsarray.length();
					newsid = new String[newsarray.length()];
					newstitle = new String[newsarray.length()];
					newstime = new String[newsarray.length()];
					newspic = new String[newsarray.length()];
					newstype = new String[newsarray.length()];
					for (int i = 0; i < newsarray.length(); i++) {
						newstitle[i] = newsarray.getJSONObject(i).getString(
								"title");
						newsid[i] = newsarray.getJSONObject(i).getString("newsId");
						newspic[i] = newsarray.getJSONObject(i).getString("img");
						newstime[i] = newsarray.getJSONObject(i).getString("pushTime");
						newstype[i] = newsarray.getJSONObject(i).getString("type");
						// An empty array leaves lastID unchanged, so after all three arrays it
						// holds the id of the last item in the last non-empty array.
						lastID = newsid[i];
					}
					// Must run before the arrays are reassigned for the next key; otherwise this
					// batch would be overwritten without being added.
					getData();
					
					newsarray = jObjectimg.getJSONArray("yesterday");
					arrayleng = arrayleng + newsarray.length();
					newsid = new String[newsarray.length()];
					newstitle = new String[newsarray.length()];
					newstime = new String[newsarray.length()];
					newspic = new String[newsarray.length()];
					newstype = new String[newsarray.length()];
					for (int i = 0; i < newsarray.length(); i++) {
						newstitle[i] = newsarray.getJSONObject(i).getString(
								"title");
						newsid[i] = newsarray.getJSONObject(i).getString("newsId");
						newspic[i] = newsarray.getJSONObject(i).getString("img");
						newstime[i] = newsarray.getJSONObject(i).getString("pushTime");
						newstype[i] = newsarray.getJSONObject(i).getString("type");
						lastID = newsid[i];
					}
					getData();
					
					newsarray = jObjectimg.getJSONArray("earlier");
					arrayleng = arrayleng + newsarray.length();
					newsid = new String[newsarray.length()];
					newstitle = new String[newsarray.length()];
					newstime = new String[newsarray.length()];
					newspic = new String[newsarray.length()];
					newstype = new String[newsarray.length()];
					for (int i = 0; i < newsarray.length(); i++) {
						newstitle[i] = newsarray.getJSONObject(i).getString(
								"title");
						newsid[i] = newsarray.getJSONObject(i).getString("newsId");
						newspic[i] = newsarray.getJSONObject(i).getString("img");
						newstime[i] = newsarray.getJSONObject(i).getString("pushTime");
						newstype[i] = newsarray.getJSONObject(i).getString("type");
						lastID = newsid[i];
					}
					getData();
					
					// Reached only when all three arrays were empty.
					if (arrayleng == 0) {
						if (arrayleng < 1) {
							toastinfo("没有数据啦！");
						}
					}
				} catch (Exception e) {
					// Malformed JSON, a missing array key or a missing item field all end up here.
					toastinfo("解析网络数据出错！");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				toastinfo("连接服务器失败！");
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure. A refresh rebuilds and reattaches the
				// adapter, while a load-more only notifies the existing one of the appended rows.
				if (refresh) {
					adapter = new ItemAdapter();
					mListView.setAdapter(adapter);
					onLoad();
				} else {
					adapter.notifyDataSetChanged();
					onLoad();
				}				
			}
		});
	}

	private void toastinfo(String str) {
		Toast.makeText(PushNews_Record.this.getApplicationContext(), str,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Copies the current parallel arrays into new row maps appended to list, adding one to leng
	 * per row; zero-length arrays add nothing.
	 */
	private void getData() {
		for (int i = 0; i < newstitle.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img", newspic[i]);
			map.put("title", newstitle[i]);
			map.put("time", newstime[i]);
			map.put("newsid", newsid[i]);
			map.put("type", newstype[i]);
			list.add(map);
			leng++;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd  HH:mm:ss");
		String date = sDateFormat.format(new Date());
		mListView.setRefreshTime(date);
	}

	@Override
	// 刷新
	public void onRefresh() {
		downupTF = true;
		RequestParams params = new RequestParams();
		getnews(URL, params);
	}

	@Override
	public void onLoadMore() {
		downupTF = false;
		// Without a cursor from an earlier reply, no request is made.
		if (lastID != null) {
			RequestParams params = new RequestParams();
			// The last newsId seen is sent as the sinceId parameter.
			params.put("sinceId", lastID);
			getnews(URL, params);
		}
	}

	/**
	 * @description:listView内部类Adapter
	 */
	class ItemAdapter extends BaseAdapter {
		/**
		 * One listener instance is shared by all rows of this adapter.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			// The count comes from leng, not list.size(); both change together in getData and in
			// the refresh reset.
			return leng;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new view gets its child views looked up once and stored in a tag; a recycled view
			// reuses that holder.
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(
						R.layout.push_list_item, parent, false);
				holder = new ViewHolder();
				holder.text_title = (TextView) convertView
						.findViewById(R.id.push_list_title);
				holder.text_type = (TextView) convertView
						.findViewById(R.id.push_list_type);
				holder.image = (ImageView) convertView
						.findViewById(R.id.push_list_img);
				holder.text_time = (TextView) convertView
						.findViewById(R.id.push_list_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// If any step throws, for example because of a missing key or a non-numeric type,
			// binding stops quietly and the remaining fields keep what the recycled view showed
			// before.
			try {
				Map<String, Object> map = list.get(position);
				holder.text_title.setText(map.get("title").toString());
				holder.text_time.setText(map.get("time").toString());
				String type = map.get("type").toString();
				int newstypint = Integer.parseInt(type);
				// Colours are set on every bind because a recycled view may still have the other
				// mode's colours; onResume refreshes night and then notifies the adapter.
				if (night) {
					holder.text_title.setTextColor(getResources().getColor(R.color.night_title_color));
					holder.text_time.setTextColor(getResources().getColor(R.color.night_title_color));
				} else {
					holder.text_title.setTextColor(getResources().getColor(R.color.black));
					holder.text_time.setTextColor(getResources().getColor(R.color.black));
				}

				String stype;
				// Labels are text for 0, special topic for 1, picture for 2 and video for 3; any
				// other value falls back to text.
				switch (newstypint) {
				case 0:
					stype = "文字";
					break;
				case 1:
					stype = "专题";
					break;
				case 2:
					stype = "图片";
					break;
				case 3:
					stype = "视频";
					break;
				default:
					stype = "文字";
					break;
				}
				holder.text_type.setText(stype);

				// An empty URL hides the image view.
				String imgurl = map.get("img").toString();
				if ("".equals(imgurl) || imgurl == null) {
					holder.image.setVisibility(View.GONE);
				} else {
					holder.image.setVisibility(View.VISIBLE);
				}

				// Images are requested only when the "Set_downimg" setting, which defaults to
				// true, was on when this holder was created.
				if (holder.downimg) {
					BaseActivity.imageLoader.displayImage(map.get("img").toString(),
							holder.image, options, animateFirstListener);
				}
			} catch (Exception e) {
			}

			return convertView;
		}

		private class ViewHolder {
			public ImageView image;
			public LinearLayout layout;
			public TextView text_time, text_title, text_type;
			/**
			 * Read once per holder, so a changed setting affects only rows inflated after the
			 * change.
			 */
			public Boolean downimg = SettingUtils.get_down(
					getApplicationContext(), "Set_downimg", true);

		}
	}

	/**
	 * @description:图片首次显示时淡入
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener instance for as long as the process lives; it
		 * records URIs that have already faded in so that later displays skip the animation.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade plays only the first time a URI is loaded successfully; later
				// loads of the same URI appear without it.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * @description:后退键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same slide animation that is used when a news item is
		// opened.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return false;
	}

	/**
	 * @description:后退键
	 */
	public void titlebreakonclick(View v) {
		// Closes the screen the same way as the Back key.
		this.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reads the flag again so that a mode change made elsewhere takes effect on return;
    	// notifyDataSetChanged rebinds the visible rows so they pick up the new colours.
    	night = preferences.getBoolean("default_night", false);
		if (night) {
			adapter.notifyDataSetChanged();
			img_night.setVisibility(View.VISIBLE);
			pr_img_back.setBackgroundResource(R.drawable.left_arrow_night);
			pr_txt_back.setTextColor(getResources().getColor(
					R.color.night_title_color));
			layout.setBackgroundResource(R.color.black);
			pn_rl_box.setBackgroundResource(R.color.black);
			pn_txt_title.setTextColor(getResources().getColor(
					R.color.night_title_color));
		} else {
			adapter.notifyDataSetChanged();
			pr_img_back.setBackgroundResource(R.drawable.left_arrow);
			pr_txt_back.setTextColor(getResources().getColor(R.color.title_red));
			img_night.setVisibility(View.GONE);
			pn_rl_box.setBackgroundResource(R.color.white);
			pn_txt_title.setTextColor(getResources().getColor(R.color.title_red));
			layout.setBackgroundResource(R.color.white);
		}
    }
}
