/*
 * Shows a paged, pull-to-refresh list of complaint entries fetched as JSON for one area name, and
 * opens a detail screen when a row is tapped. getData builds the request from currentPage,
 * pageSize and _cityName. Its response handler parses the rows into ListBean objects and passes
 * them to dispalyList, which replaces the shared list on page 1 and appends to it on later pages.
 * onRefresh and refush reset currentPage to 1, onLoadMore advances it, and onFailure steps it
 * back. The Adapter and the click handler both read the same list field, so it must match the rows
 * on screen.
 */
package com.ralratra.slidingmenu.fragment;

import android.annotation.SuppressLint;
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

public class ComplainListActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Points at the most recently created instance so refush can be reached from outside;
	 * onDestroy clears it only if no newer instance has replaced it.
	 */
	public static ComplainListActivity _activity;
	XListView complaint_list;

	/**
	 * One-based page index sent to the service; when it is 1 the reply replaces the list, and when
	 * it is higher the reply is appended.
	 */
	int currentPage = 1;
	int pageSize = 10;
	/**
	 * Backing rows for both the adapter and the click handler; it is rebuilt on page 1 and grown
	 * on later pages.
	 */
	ArrayList<ListBean> list;
	Adapter adapter;
	SharedPreferences sharedpreUpdataTime;
	SharedPreferences.Editor edit;
	/**
	 * Area name sent as areaName; refush replaces it.
	 */
	String _cityName = "沈阳";
	SharedPreferences preferences;
	boolean night;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_list_layout);
		_activity = this;
		setContentView(R.layout.complaint_list_layout);
		preferences = this.getSharedPreferences("default_night", MODE_PRIVATE);
		// Night flag read once here; it picks the list background below and the row text colours
		// in the adapter.
		night = preferences.getBoolean("default_night", false);

		// The dialog is shown on the parent activity; dispalyList closes it, or onFailure when the
		// reply fails.
		DialogUtil.getInstance().show(this.getParent(), "正在加载....");

		sharedpreUpdataTime = this.getSharedPreferences("update_time_complaint",
				MODE_PRIVATE);
		edit = sharedpreUpdataTime.edit();

		list = new ArrayList<ListBean>();
		complaint_list = (XListView) this.findViewById(R.id.complaint_list);
		complaint_list.setPullRefreshEnable(true);
		complaint_list.setPullLoadEnable(true);
		complaint_list.setXListViewListener(this);
		complaint_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each extra is read from list at position - 1, so the row at position 1 opens the
				// first loaded item; op is always passed as 0 from here.
				ComplainListActivity.this.startActivity(new Intent(
						ComplainListActivity.this, ConsumeDisplayActivity.class)
						.putExtra("op", 0)

						.putExtra("Id", list.get(position - 1).getId())
						.putExtra("address",
								list.get(position - 1).getAddress())
						.putExtra("time", list.get(position - 1).getTime())
						.putExtra("title", list.get(position - 1).getTitle())
						.putExtra("answerContent",
								list.get(position - 1).getAnswerContent())
						.putExtra("complainDept",
								list.get(position - 1).getComplainDept())
						.putExtra("showName",
								list.get(position - 1).getShowName())
						.putExtra("imgPath",
								list.get(position - 1).getImgPath())
						.putExtra("complainDept",
								list.get(position - 1).getComplainDept())
						.putExtra("complainContent",
								list.get(position - 1).getComplainContent())
						.putExtra("path",
								list.get(position - 1).getPath()));
			}
		});
		// The current time is shown as the refresh time and stored as time_three, which onRefresh
		// later shows as the previous refresh time.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		complaint_list.setRefreshTime(date);
		edit.putString("time_three", date);
		edit.commit();
		if (night) {
			complaint_list.setBackgroundResource(R.color.black);
			
		} else {
			complaint_list.setBackgroundResource(R.color.white);
		}
		getData();
	}

	/**
	 * Reloads the first page for another area; resetting currentPage makes dispalyList replace the
	 * list instead of appending to it.
	 */
	public void refush(String cityName) {
		DialogUtil.getInstance().show(this.getParent(), "正在加载....");

		this._cityName = cityName;
		currentPage = 1;

		getData();
	}

	public void getData() {
		try {
			// pageSize and currentPage go as plain numbers, while the area name is percent-encoded
			// as UTF-8 because it is non-ASCII text.
			String url = "http://api.news.example/service.aspx?type=comment&pageSize="
					+ pageSize + "&currentPage=" + currentPage + "&areaName="
					+ URLEncoder.encode(this._cityName, "UTF-8");
			httpUtil.get(url, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String jsonString) {
					// Local list that shadows the field; it is filled here and reaches the screen
					// only through dispalyList.
					ArrayList<ListBean> list = new ArrayList<ListBean>();

					try {
						JSONObject jsonObject = new JSONObject(jsonString);

						// When isValidate is not the string true, no rows are parsed and an empty
						// list is displayed, which on page 1 empties the screen.
						if (jsonObject.getString("isValidate").equals("true")) {

							JSONArray Array = jsonObject.getJSONArray("data");

							for (int i = 0; i < Array.length(); i++) {
								ListBean entity = new ListBean();
								entity.setId(Array.getJSONObject(i)
										.getString("Com_id"));
								entity.setTitle(Array.getJSONObject(i)
										.getString("Com_subject"));
								entity.setContent(Array.getJSONObject(i)
										.getString("ComText"));
								entity.setTime(Array.getJSONObject(i)
										.getString("Com_time"));
								// Area and Sub_area are joined with no separator.
								entity.setAddress(Array.getJSONObject(i)
										.getString("Area")
										+ Array.getJSONObject(i).getString(
												"Sub_area"));
								entity.setShowName(Array.getJSONObject(i)
										.getString("Com_user"));
								entity.setImgPath(Array.getJSONObject(i)
										.getString("Com_image"));
								entity.setComplainDept(Array.getJSONObject(i)
										.getString("Com_user"));
								entity.setComplainContent(Array.getJSONObject(i)
										.getString("ComText"));
								entity.setPath(Array.getJSONObject(i).getString(
										"Com_image"));
								list.add(entity);

							}
						}
						dispalyList(list);
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed reply is handled like a failed request, so the dialog and
						// the refresh indicators are still closed.
						onFailure(e);
					}

				}

				/** The list stays as it was, and a page that failed is asked for again by the next load-more. */
				@Override
				public void onFailure(Throwable throwable) {
					// Page 1 is left alone so the index never drops below 1.
					if (currentPage > 1)
						currentPage -= 1;
					complaint_list.stopRefresh();
					complaint_list.stopLoadMore();
					DialogUtil.getInstance().close();
				}

				@Override
				public void onFinish() {

				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On page 1 a new Adapter is built, and its constructor fills list from result; on later pages
	 * the rows are appended and the existing adapter is told to redraw. In both cases the refresh
	 * and load-more indicators and the loading dialog are closed.
	 */
	public void dispalyList(ArrayList<ListBean> result) {
		if (currentPage == 1) {
			list = new ArrayList<ListBean>();
			adapter = new Adapter(result);
			complaint_list.setAdapter(adapter);
		} else {
			list.addAll(result);
			adapter.notifyDataSetChanged();
		}
		complaint_list.stopRefresh();
		complaint_list.stopLoadMore();

		DialogUtil.getInstance().close();

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// Shows the stored time before overwriting it, so the header reports when the list was
		// last refreshed rather than now.
		complaint_list.setRefreshTime(sharedpreUpdataTime.getString("time_three",
				""));
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		edit.putString("time_three", date);
		edit.commit();
		currentPage = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Once a page is shown, the page is raised before the fetch, so the reply is treated as an
		// appended page; until then the first page is asked for again.
		if (adapter != null)
			currentPage++;
		getData();
	}

	@Override
	protected void onDestroy() {
		if (_activity == this)
			_activity = null;
		super.onDestroy();
	}

	/**
	 * Reads the outer list field rather than a copy of its own, so rows appended by dispalyList
	 * appear after notifyDataSetChanged.
	 */
	class Adapter extends BaseAdapter {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public Adapter(ArrayList<ListBean> result) {

			// On page 1 it starts a fresh list before adding result, so the new adapter holds only
			// the first page.
			if (currentPage == 1) {
				list = new ArrayList<ListBean>();
			}
			list.addAll(result);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {// 这个方法返回要呈现的list列表的条数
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {// 这个方法返回你要呈现的item布局View实例
			ViewCache viewHolder;
			// Rows are recycled: a row is inflated only when no convertView is offered, and its
			// ViewCache travels in the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.complaint_list_item, null);
				viewHolder = new ViewCache(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewCache) convertView.getTag();
			}
			// Night colours are applied only in night mode; otherwise the text keeps the layout's
			// own colours.
			if (night) {
				viewHolder.getTitle().setTextColor(
						getResources().getColor(R.color.night_title_color));
				viewHolder.getTime().setTextColor(
						getResources().getColor(R.color.night_title_color));
				
			}
			viewHolder.getTitle().setText(list.get(position).getTitle());
			// Second line is the time and the address joined by one space.
			viewHolder.getTime().setText(
					list.get(position).getTime() + " "
							+ list.get(position).getAddress());

			return convertView;
		}

	}

	/**
	 * Holds the two text views of one row, looking each one up only the first time it is asked
	 * for.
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
				txt_comp_title = (TextView) baseView
						.findViewById(R.id.txt_comp_title);
			}
			return txt_comp_title;
		}

		public TextView getTime() {
			if (txt_comp_time == null) {
				txt_comp_time = (TextView) baseView
						.findViewById(R.id.txt_comp_time);
			}
			return txt_comp_time;
		}

	}

}
