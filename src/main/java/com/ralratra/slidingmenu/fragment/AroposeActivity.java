/*
 * Shows a paged list of complaints for one city, fetched over HTTP, and opens a detail screen when
 * a row is tapped. onCreate reads the night flag and the city from FrameListActivity, makes this
 * activity the XListView's refresh listener and loads page one. Pull-to-refresh goes back to page
 * one, load-more moves to the next page, and refush switches city and reloads. getData builds the
 * query, parses the JSON reply into ListBean rows and passes them to dispalyList, which replaces
 * the list on page one and appends to it otherwise. The list field is shared by the click handler,
 * the adapter and dispalyList, and currentPage decides whether a reply replaces the list or
 * extends it.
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
import com.loopj.android.http.RequestParams;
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

public class AroposeActivity extends Activity implements  XListView.IXListViewListener{
	
	/**
	 * Set in onCreate to the instance created most recently.
	 */
	public static AroposeActivity _activity;
	
	XListView aropose_list;
	/**
	 * One-based page number sent as pageNum; onFailure never takes it below 1.
	 */
	int currentPage = 1;
	int pageSize = 10;
	Adapter adapter;
	ArrayList<ListBean> list;
	
	/**
	 * Default city, which onCreate overwrites with FrameListActivity's cityName before the first
	 * request.
	 */
	String _cityName = "沈阳";
	
	/**
	 * Holds the last refresh time under the key time_two, which is passed to setRefreshTime.
	 */
	SharedPreferences sharedpreUpdataTime;
	SharedPreferences.Editor edit;
	SharedPreferences preferences;
	boolean night;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_activity = this;
		
		
		sharedpreUpdataTime = this.getSharedPreferences(
				"update_time_complaint", Context.MODE_PRIVATE);
		edit = sharedpreUpdataTime.edit();
		
		preferences = this.getSharedPreferences("default_night", Context.MODE_PRIVATE);
		night = preferences.getBoolean("default_night", false);
		
		// Must run before getData below, because the query uses _cityName; if
		// FrameListActivity._activity is still null, this line throws NullPointerException.
		_cityName = FrameListActivity._activity.cityName;
		
		setContentView(R.layout.aropose_list_layout);
		
		// The dialog is shown on the parent activity and is closed again in dispalyList or
		// onFailure.
		DialogUtil.getInstance().show(this.getParent(), "正在加载....");
		
		list = new ArrayList<ListBean>();
		
		aropose_list = (XListView) findViewById(R.id.aropose_list);
		aropose_list.setPullRefreshEnable(true);
		aropose_list.setPullLoadEnable(true);
		
		aropose_list.setXListViewListener(this);
		
		aropose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is reduced by one to index list, so row position 1 maps to list
				// element 0; the intent carries that ListBean's fields plus op set to 1.
				startActivity(new Intent(AroposeActivity.this, ComplaintDisplayActivity.class).putExtra("op", 1)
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
		
		// The request is asynchronous, so the timestamp below is saved before any reply arrives.
		getData();//获取数据
		
		// Formats the current time as year-month-day hours:minutes:seconds, saves it under
		// time_two and shows it as the refresh time.
		Date nowtime = new Date();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeString = sDateFormat.format(nowtime);
		edit.putString("time_two", timeString);
		edit.commit();
		aropose_list.setRefreshTime(timeString);
		
		if(night){
			aropose_list.setBackgroundResource(R.color.black);
		}else{
			aropose_list.setBackgroundResource(R.color.white);
		}
	}
	
	/**
	 * Reloads from page one for another city; because currentPage is 1, the reply replaces the
	 * whole list.
	 */
	public void refush(String cityName) {
		DialogUtil.getInstance().show(this.getParent(), "正在加载....");
		this._cityName = cityName;
		currentPage = 1;
		getData();
	}
	
	/**
	 * Requests page currentPage, with pageSize rows, for _cityName; the city is URL-encoded as
	 * UTF-8 before it is added as a parameter.
	 */
	public void getData(){
		try {
			String url = "http://complaints.example/MingShengComplain/ComplainServlet";
			RequestParams params = new RequestParams();
			params.put("formFlag", "getComplainManagerList");
			params.put("queryName", URLEncoder.encode(_cityName, "UTF-8"));
			params.put("registId", "0");
			params.put("spFlag", "-2");
			params.put("mainType", "1");
			params.put("pageNum", currentPage + "");
			params.put("pagingNum", pageSize + "");
			params.put("queryType", "mainList");
			params.put("queryMessageType", "2");

			httpUtil.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String s) {

					// A local list shadows the field; if isValidate is not "true", it stays empty
					// and is still passed to dispalyList, which clears the screen on page one and
					// otherwise appends nothing.
					ArrayList<ListBean> list = new ArrayList<ListBean>();
					try {
						JSONObject jsonObject = new JSONObject(s);
						if (jsonObject.getString("isValidate").equals("true")) {
							JSONArray Array = jsonObject.getJSONArray("clist");
							for (int i = 0; i < Array.length(); i++) {
								ListBean entity = new ListBean();
								// Every field is read with getString, so a missing key throws
								// JSONException and sends the whole page to onFailure; content and
								// answerTitle are both filled from answerTitle.
								entity.setId(Array.getJSONObject(i).getString("complainId"));
								entity.setTitle(Array.getJSONObject(i).getString(
										"answerTitle"));
								entity.setContent(Array.getJSONObject(i).getString(
										"answerTitle"));
								entity.setTime(Array.getJSONObject(i).getString(
										"updateTime"));
								entity.setAddress(Array.getJSONObject(i).getString(
										"userAddress"));
								
								entity.setShowName(Array.getJSONObject(i).getString(
										"showName"));
								entity.setImgPath(Array.getJSONObject(i).getString(
										"imgPath"));
								entity.setComplainDept(Array.getJSONObject(i).getString(
										"complainDept"));
								entity.setAnswerTitle(Array.getJSONObject(i).getString(
										"answerTitle"));
								entity.setComplainContent(Array.getJSONObject(i).getString(
										"complainContent"));
								entity.setAnswerContent(Array.getJSONObject(i).getString(
										"answerContent"));
								entity.setPath(Array.getJSONObject(i).getString(
										"path"));
								list.add(entity);
							}
						}
						dispalyList(list);
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error is routed to onFailure, so the page number is stepped back
						// and the indicators and dialog are stopped.
						onFailure(e);
					}
				}

				// The list stays as it was, and a page that failed is asked for again by the next load-more.
				@Override
				public void onFailure(Throwable t) {
					// Page 1 is never decremented, so a failed first load keeps currentPage at 1.
					if (currentPage > 1)
						currentPage -= 1;
					aropose_list.stopRefresh();
					aropose_list.stopLoadMore();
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
	 * On page one it resets list and builds a new Adapter, whose constructor fills list from
	 * result. On later pages it appends result to the same list the adapter reads and notifies the
	 * adapter. In both cases the refresh and load-more indicators and the dialog are stopped.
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
	 * Reads the activity's list field directly, so changes made to that field by dispalyList show
	 * up here; getItem and getItemId return fixed placeholders.
	 */
	class Adapter extends BaseAdapter {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/**
		 * Clears list only on page one and then appends result; for example, with currentPage 1
		 * and 10 results, list ends up holding exactly those 10.
		 */
		public Adapter(ArrayList<ListBean> result) {

			if (currentPage == 1) {
				list = new ArrayList<ListBean>();
			}
			list.addAll(result);
			notifyDataSetChanged();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView and its ViewCache tag when given one; the night colour is applied
		 * only when night is true, then the title and a "time address" line are set.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewCache viewCache;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.complaint_list_item, null);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			}else {
				viewCache = (ViewCache) convertView.getTag();
			}
			
			if(night){
				viewCache.getTitle().setTextColor(getResources().getColor(R.color.night_title_color));
				viewCache.getTime().setTextColor(getResources().getColor(R.color.night_title_color));
			}
			
			viewCache.getTitle().setText(list.get(position).getTitle());
			viewCache.getTime().setText(list.get(position).getTime()
					+ " " + list.get(position).getAddress());
			
			return convertView;
		}
	}

	/**
	 * Looks up each TextView the first time it is asked for and keeps it, so findViewById runs at
	 * most once per view for each row layout.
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

	/**
	 * Shows the previously saved time as the refresh time, saves the current time for the next
	 * pull, then reloads page one, which replaces the list.
	 */
	@Override
	public void onRefresh() {
		aropose_list.setRefreshTime(sharedpreUpdataTime.getString("time_two", ""));
		Date nowtime = new Date();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeString = sDateFormat.format(nowtime);
		edit.putString("time_two", timeString);
		edit.commit();
		currentPage = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Once a page is shown, the page advances before the request; a failed load steps it back.
		// Until then the first page is asked for again.
		if (adapter != null)
			currentPage = currentPage + 1;
		getData();
	}
	
	public void titlebreakonclick(View view) {

		finish();
	}
}
