/*
 * Shows a paged, pull-to-refresh list of consultation entries for a city, fetched as JSON from a
 * service whose query string carries the page and area. Tapping a row opens
 * ConsumeDisplayActivity. The starting city is read from ConsumeFramgment._activity, so that
 * instance has to exist before this screen is created. Paging follows the complaint list: refush,
 * onRefresh and onLoadMore set currentPage, getData fetches, and dispalyList replaces the shared
 * list field on page 1 or appends to it. The last refresh time is kept under time_four in the
 * preferences file the complaint list also uses.
 */
package com.ralratra.slidingmenu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralratra.News.R;
import com.ralratra.bean.DialogUtil;
import com.ralratra.bean.ListBean;
import com.ralratra.http.httpUtil;
import com.xlist.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultListActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Static handle that lets other screens reach this instance, for example to call refush; it is
	 * cleared when this instance is destroyed.
	 */
	public static ConsultListActivity _activity;

	/**
	 * Page put into the query string. At 1 the response replaces the rows; onLoadMore raises it
	 * and onFailure lowers it.
	 */
	int currentPage = 1;
	int pageSize = 10;
	Adapter adapter;
	String _cityName = "沈阳";
	/**
	 * Rows shown by the adapter and used by the click handler; only dispalyList and the Adapter
	 * constructor change it.
	 */
	ArrayList<ListBean> list;
	XListView aropose_list;

	/**
	 * Fixed in onCreate. It chooses the background and the text colour in getView.
	 */
	boolean night;

	SharedPreferences sharedpreUpdataTime;
	SharedPreferences.Editor edit;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aropose_list_layout);
		_activity = this;

		// Shares the update_time_complaint file with the complaint list but uses the time_four
		// key, so the two screens keep separate refresh times.
		sharedpreUpdataTime = this.getSharedPreferences("update_time_complaint", MODE_PRIVATE);

		edit = sharedpreUpdataTime.edit();
		preferences = this.getSharedPreferences("default_night", Context.MODE_PRIVATE);
		night = preferences.getBoolean("default_night", false);
		// Needs ConsumeFramgment._activity to be set here, or this line throws
		// NullPointerException. Its city becomes the first areaName sent.
		_cityName = ConsumeFramgment._activity.cityName;

		setContentView(R.layout.aropose_list_layout);
		DialogUtil.getInstance().show(this.getParent(), "正在加载....");
		list = new ArrayList<ListBean>();
		aropose_list = (XListView) this.findViewById(R.id.aropose_list);
		aropose_list.setPullRefreshEnable(true);
		aropose_list.setPullLoadEnable(true);
		aropose_list.setXListViewListener(this);
		// Sends the same extra keys as the complaint list, with op 1, to ConsumeDisplayActivity.
		aropose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header, so items start at 1
				startActivity(new Intent(ConsultListActivity.this, ConsumeDisplayActivity.class)
						.putExtra("op", 1)
						.putExtra("Id", list.get(position - 1).getId())
						.putExtra("address", list.get(position - 1).getAddress())
						.putExtra("time", list.get(position - 1).getTime())
						.putExtra("title", list.get(position - 1).getTitle())
						.putExtra("answerContent", list.get(position - 1).getAnswerContent())
						.putExtra("complainDept", list.get(position - 1).getComplainDept())
						.putExtra("showName", list.get(position - 1).getShowName())
						.putExtra("imgPath", list.get(position - 1).getImgPath())
						.putExtra("complainDept", list.get(position - 1).getComplainDept())
						.putExtra("complainContent", list.get(position - 1).getComplainContent())
						.putExtra("path", list.get(position - 1).getPath()));
			}
		});
		getData();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		// Saved so the first pull-to-refresh shows this start time as the previous update.
		edit.putString("time_four", date);
		edit.commit();
		aropose_list.setRefreshTime(date);
		if (night) {
			aropose_list.setBackgroundResource(R.color.black);
		} else {
			aropose_list.setBackgroundResource(R.color.white);
		}
	}

	/**
	 * Reloads for a new city from page 1, so the old city's rows are replaced rather than
	 * extended.
	 */
	public void refush(String cityName) {
		DialogUtil.getInstance().show(this.getParent(), "正在加载....");
		this._cityName = cityName;
		currentPage = 1;
		getData();
	}

	/**
	 * Page size, page and the UTF-8 encoded area name all go into the URL, so no RequestParams are
	 * passed. For example, the second page asks for pageSize=10&currentPage=2 followed by the
	 * encoded city.
	 */
	public void getData() {
		String url;
		try {
			url = "http://consult.example/service.aspx?type=consult&pageSize=" + pageSize + "&currentPage=" + currentPage + "&areaName="
					+ URLEncoder.encode(_cityName, "UTF-8");
			httpUtil.get(url, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String jsonString) {
					// Shadows the field; the rows built here reach the field only through
					// dispalyList.
					ArrayList<ListBean> list = new ArrayList<ListBean>();
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						// If isValidate is not "true", an empty list is still displayed. That
						// clears page 1 and leaves later pages unchanged.
						if (jsonObject.getString("isValidate").equals("true")) {
							JSONArray Array = jsonObject.getJSONArray("data");
							for (int i = 0; i < Array.length(); i++) {
								ListBean entity = new ListBean();
								entity.setId(Array.getJSONObject(i).getString("Com_id"));
								entity.setTitle(Array.getJSONObject(i).getString("Com_subject"));
								entity.setContent(Array.getJSONObject(i).getString("ComText"));
								entity.setTime(Array.getJSONObject(i).getString("Com_time"));
								// The address joins Area and Sub_area with no separator. Com_user
								// fills both showName and complainDept, and Com_image fills both
								// imgPath and path.
								entity.setAddress(Array.getJSONObject(i).getString("Area") + Array.getJSONObject(i).getString("Sub_area"));
								entity.setShowName(Array.getJSONObject(i).getString("Com_user"));
								entity.setImgPath(Array.getJSONObject(i).getString("Com_image"));
								entity.setComplainDept(Array.getJSONObject(i).getString("Com_user"));
								entity.setComplainContent(Array.getJSONObject(i).getString("ComText"));
								entity.setPath(Array.getJSONObject(i).getString("Com_image"));
								list.add(entity);
							}
						}
						dispalyList(list);
					} catch (JSONException e) {
						e.printStackTrace();
						// A bad body or a missing key is handled like a network failure.
						onFailure(e);
					}
				}

				@Override
				public void onFinish() {
				}

				/** The list stays as it was, and a page that failed is asked for again by the next load-more. */
				@Override
				public void onFailure(Throwable error) {
					// For example, a failed page 4 sets currentPage to 3, so the next load-more
					// asks for page 4 again.
					if (currentPage > 1)
						currentPage -= 1;
					aropose_list.stopRefresh();
					aropose_list.stopLoadMore();
					DialogUtil.getInstance().close();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Page 1 builds a new Adapter, whose constructor fills the list field; later pages append and
	 * redraw. Both list indicators and the dialog are then stopped.
	 */
	public void dispalyList(ArrayList<ListBean> result) {

		if (currentPage == 1) {
			list = new ArrayList<ListBean>();
			adapter = new Adapter(result);
			aropose_list.setAdapter(adapter);
		} else {
			list.addAll(result);
			adapter.notifyDataSetChanged();
		}
		aropose_list.stopRefresh();
		aropose_list.stopLoadMore();
		DialogUtil.getInstance().close();
	}

	/**
	 * Reads the activity's list field rather than holding rows; getItem and getItemId return fixed
	 * values.
	 */
	class Adapter extends BaseAdapter {
		LayoutInflater inflater;

		public Adapter(ArrayList<ListBean> result) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Page 1 replaces the rows; any other page adds them to the end.
			if (currentPage == 1) {
				list = new ArrayList<ListBean>();
			}
			list.addAll(result);
			this.notifyDataSetChanged();
		}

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
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewHolder;
			// Reuses the ViewCache stored as the tag of a recycled row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.complaint_list_item, null);
				viewHolder = new ViewCache(convertView);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewCache) convertView.getTag();
			}
			// Never reset to the day colour, which is unneeded because night does not change after
			// onCreate.
			if (night) {
				viewHolder.getTitle().setTextColor(getResources().getColor(R.color.night_title_color));
				viewHolder.getTime().setTextColor(getResources().getColor(R.color.night_title_color));
			}
			viewHolder.getTitle().setText(list.get(position).getTitle());
			viewHolder.getTime().setText(list.get(position).getTime() + " " + list.get(position).getAddress());
			return convertView;
		}
	}

	/**
	 * Looks up each text view of a row on its first request and caches it.
	 */
	public class ViewCache {
		private View baseView;
		private TextView txt_comp_title;
		private TextView txt_comp_time;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTitle() {
			if (txt_comp_title == null) {
				txt_comp_title = (TextView) baseView.findViewById(R.id.txt_comp_title);
			}
			return txt_comp_title;
		}

		public TextView getTime() {
			if (txt_comp_time == null) {
				txt_comp_time = (TextView) baseView.findViewById(R.id.txt_comp_time);
			}
			return txt_comp_time;
		}
	}

	/**
	 * Shows the time saved by the previous refresh, then saves now for the next one, and reloads
	 * from page 1.
	 */
	@Override
	public void onRefresh() {
		aropose_list.setRefreshTime(sharedpreUpdataTime.getString("time_four", ""));
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		edit.putString("time_four", date);
		edit.commit();
		currentPage = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// For example, after two load-mores the request asks for page 3, which holds rows 21 to 30
		// with pageSize 10. Until a page is shown, the first page is asked for again.
		if (adapter != null)
			currentPage += 1;
		getData();
	}

	/**
	 * Leaves the handle alone if another instance has already taken it.
	 */
	@Override
	protected void onDestroy() {
		if (_activity == this)
			_activity = null;
		super.onDestroy();
	}

}
