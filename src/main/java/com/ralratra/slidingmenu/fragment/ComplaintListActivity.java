/*
 * Shows a paged, pull-to-refresh list of complaints for one city, fetched as JSON from a servlet,
 * and opens a detail screen when a row is tapped. onCreate, refush, onRefresh and onLoadMore each
 * set currentPage and then call getData. The success handler in getData turns the clist array into
 * ListBean rows and passes them to dispalyList, which replaces the shared list field when
 * currentPage is 1 and appends to it otherwise. The inner Adapter reads that same list field, so
 * it shows whatever dispalyList last put there. A loading dialog opened before a load is closed by
 * dispalyList or onFailure.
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

public class ComplaintListActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Static handle to the current instance, so other screens can call refush when the city
	 * changes; it is cleared when this instance is destroyed.
	 */
	public static ComplaintListActivity _activity;

	/**
	 * Page to ask for next. At 1 the response replaces the rows instead of being appended;
	 * onLoadMore steps it forward and onFailure steps it back.
	 */
	int currentPage = 1;
	/**
	 * Rows per page, sent as pagingNum.
	 */
	int pageSize = 10;
	Adapter adapter;
	/**
	 * City sent as queryName; refush replaces it.
	 */
	String _cityName = "沈阳";
	/**
	 * Rows the adapter shows. getCount, getView and the click handler all read this field, so
	 * replacing it changes what the list displays.
	 */
	ArrayList<ListBean> list;

	/**
	 * Read once in onCreate. It picks the list background and, in getView, the text colour.
	 */
	boolean night;

	XListView complaint_list;

	/**
	 * Keeps the time of the last refresh under time_one, so the next pull can show it.
	 */
	SharedPreferences sharedpreUpdataTime;
	SharedPreferences.Editor edit;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_activity = this;
		setContentView(R.layout.complaint_list_layout);

		preferences = this.getSharedPreferences("default_night", Context.MODE_PRIVATE);
		night = preferences.getBoolean("default_night", false);

		// The dialog is shown on the parent activity; dispalyList or onFailure closes it when the
		// request ends.
		DialogUtil.getInstance().show(this.getParent(), "正在加载....");
		sharedpreUpdataTime = this.getSharedPreferences("update_time_complaint", MODE_PRIVATE);

		edit = sharedpreUpdataTime.edit();

		list = new ArrayList<ListBean>();
		complaint_list = (XListView) this.findViewById(R.id.complaint_list);
		complaint_list.setPullRefreshEnable(true);
		complaint_list.setPullLoadEnable(true);
		complaint_list.setXListViewListener(this);
		// Tapping a row opens ComplaintDisplayActivity with that row's fields as extras and op set
		// to 0; the consult list sends 1.
		complaint_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header, so items start at 1
				startActivity(new Intent(ComplaintListActivity.this, ComplaintDisplayActivity.class)
						.putExtra("op", 0)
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
		// The current time, as yyyy-MM-dd HH:mm:ss, becomes the first refresh-time label.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		complaint_list.setRefreshTime(date);

		// Stored so that the first pull-to-refresh shows this start time as the previous update.
		edit.putString("time_one", date);
		edit.commit();

		if (night) {
			complaint_list.setBackgroundResource(R.color.black);
		} else {
			complaint_list.setBackgroundResource(R.color.white);
		}
		getData();
	}

	/**
	 * Switches city and reloads from page 1, so dispalyList replaces the old city's rows instead
	 * of appending to them.
	 */
	public void refush(String cityName) {
		DialogUtil.getInstance().show(this.getParent(), "正在加载....");
		this._cityName = cityName;
		currentPage = 1;
		getData();
	}

	/**
	 * Requests page currentPage for _cityName, with the city URL-encoded as UTF-8. Results come
	 * back in the handler below, not as a return value, so callers must set currentPage before
	 * calling.
	 */
	public void getData() {
		String url;
		try {
			url = "http://complaints.example/MingShengComplain/ComplainServlet";
			RequestParams params = new RequestParams();

			params.put("formFlag", "getComplainManagerList");
			params.put("queryName", URLEncoder.encode(_cityName, "UTF-8"));
			params.put("registId", "0");
			params.put("spFlag", "-2");
			params.put("mainType", "1");
			params.put("pageNum", currentPage + "");
			params.put("pagingNum", pageSize + "");
			params.put("queryType", "mainList");
			params.put("queryMessageType", "1");
			httpUtil.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String jsonString) {
					// This local list shadows the field; rows reach the field only through
					// dispalyList.
					ArrayList<ListBean> list = new ArrayList<ListBean>();
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						// When isValidate is not "true" the row list stays empty and dispalyList
						// still runs. On page 1 that clears the screen; on later pages it appends
						// nothing.
						if (jsonObject.getString("isValidate").equals("true")) {
							JSONArray Array = jsonObject.getJSONArray("clist");
							for (int i = 0; i < Array.length(); i++) {
								ListBean entity = new ListBean();
								entity.setId(Array.getJSONObject(i).getString("complainId"));
								entity.setTitle(Array.getJSONObject(i).getString("answerTitle"));
								entity.setContent(Array.getJSONObject(i).getString("answerTitle"));
								entity.setTime(Array.getJSONObject(i).getString("updateTime"));
								entity.setAddress(Array.getJSONObject(i).getString("userAddress"));
								entity.setShowName(Array.getJSONObject(i).getString("showName"));
								entity.setImgPath(Array.getJSONObject(i).getString("imgPath"));
								entity.setComplainDept(Array.getJSONObject(i).getString("complainDept"));
								entity.setAnswerTitle(Array.getJSONObject(i).getString("answerTitle"));
								entity.setComplainContent(Array.getJSONObject(i).getString("complainContent"));
								entity.setAnswerContent(Array.getJSONObject(i).getString("answerContent"));
								entity.setPath(Array.getJSONObject(i).getString("path"));

								list.add(entity);
							}
						}
						dispalyList(list);
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed response, or a row missing any key read above, makes
						// getString throw. It is then handled like a network failure, so the page
						// counter is stepped back.
						onFailure(e);
					}
				}

				@Override
				public void onFinish() {
				}

				/** The list stays as it was, and a page that failed is asked for again by the next load-more. */
				@Override
				public void onFailure(Throwable error) {
					// For example, if page 3 fails, currentPage drops to 2 and the next load-more
					// raises it to 3 again. Page 1 is never lowered.
					if (currentPage > 1)
						currentPage -= 1;
					complaint_list.stopRefresh();
					complaint_list.stopLoadMore();
					DialogUtil.getInstance().close();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On page 1 a new Adapter is built and attached, and its constructor fills the list field with
	 * result. Later pages are appended to the existing list and the attached adapter is told to
	 * redraw. Either way both list indicators and the dialog are stopped.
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

	/**
	 * The label first gets the time saved by the previous refresh, and only then is the saved time
	 * overwritten with now. So each pull shows when the list was last refreshed.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onRefresh() {
		complaint_list.setRefreshTime(sharedpreUpdataTime.getString("time_one", ""));
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		edit.putString("time_one", date);
		edit.commit();
		currentPage = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Once a page is shown, the page number moves forward before the request is sent. For
		// example, with pageSize 10, the third load asks for page 3, which holds rows 21 to 30.
		// Until then the first page is asked for again.
		if (adapter != null)
			currentPage += 1;
		getData();
	}

	/**
	 * The check keeps the handle if a newer instance has already replaced this one.
	 */
	@Override
	protected void onDestroy() {
		if (_activity == this)
			_activity = null;
		super.onDestroy();
	}

	/**
	 * Holds no rows of its own and reads the activity's list field. getItem and getItemId return
	 * fixed values, so the click handler finds the row by position.
	 */
	class Adapter extends BaseAdapter {
		LayoutInflater inflater;

		public Adapter(ArrayList<ListBean> result) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// On page 1 the rows replace what was there; otherwise they go on the end.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewCache viewHolder;
			// Recycled rows carry their ViewCache as the tag, so each inflated row looks up its
			// two text views only once.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.complaint_list_item, null);
				viewHolder = new ViewCache(convertView);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewCache) convertView.getTag();
			}
			// The night colour is set but never reset. Night is assigned only in onCreate, so a
			// recycled row never needs the day colour back.
			if (night) {
				viewHolder.getTitle().setTextColor(getResources().getColor(R.color.night_title_color));
				viewHolder.getTime().setTextColor(getResources().getColor(R.color.night_title_color));
			}
			viewHolder.getTitle().setText(list.get(position).getTitle());
			// The second line joins the update time and the user address with one space.
			viewHolder.getTime().setText(list.get(position).getTime() + " " + list.get(position).getAddress());
			return convertView;
		}
	}

	/**
	 * Holds one row's view and finds each text view on its first request, then reuses it for later
	 * binds.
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
	 * Closes this screen; the (View) signature matches what a layout onClick attribute calls.
	 */
	public void titlebreakonclick(View view) {
		this.finish();
	}

}
