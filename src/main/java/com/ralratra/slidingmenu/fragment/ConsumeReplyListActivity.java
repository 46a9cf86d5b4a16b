/*
 * Shows a paged list of replies for the item whose id arrives in the "Id" extra, loaded as JSON
 * from a suggestion endpoint into an XListView that supports pull-to-refresh and load-more.
 * onCreate reads the night-mode flag, wires the reply button and calls getData for page 1;
 * onRefresh and onLoadMore set currentPage and then call getData as well. A successful response is
 * parsed into ReplyBean rows and handed to dispalyList. currentPage is the shared state that
 * decides whether dispalyList rebuilds the adapter or appends to the outer list field, which the
 * Adapter reads directly.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralratra.News.R;
import com.ralratra.bean.ReplyBean;
import com.ralratra.http.httpUtil;
import com.xlist.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeReplyListActivity extends Activity implements
		XListView.IXListViewListener {
	XListView reply_list;
	/**
	 * Backing rows for the Adapter: replaced when page 1 is shown, extended when a later page is
	 * shown.
	 */
	ArrayList<ReplyBean> list;
	SharedPreferences preferences;
	boolean night;
	TextView txt_on_reply,txt_title;
	ImageView arrow;
	// 第几页
	int currentPage = 1;
	// 默认10条
	int pageSize = 10;
	String Id, title;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_reply_list_layout);
		txt_title = (TextView) findViewById(R.id.txt_title);
		arrow=(ImageView)findViewById(R.id.arrow);
		preferences = getSharedPreferences("default_night", MODE_PRIVATE);
		night = preferences.getBoolean("default_night", false);
		txt_on_reply = (TextView) findViewById(R.id.txt_on_reply);
		// Id becomes com_id in the request URL, and both values are passed on to
		// ConsumeReplyActivity when the reply button is clicked.
		Id = getIntent().getExtras().getString("Id", "");
		title = getIntent().getExtras().getString("title", "");
		list = new ArrayList<ReplyBean>();
		reply_list = (XListView) findViewById(R.id.reply_list);
		reply_list.setPullRefreshEnable(true);
		reply_list.setPullLoadEnable(true);
		// This listener makes pull-down call onRefresh and pull-up call onLoadMore.
		reply_list.setXListViewListener(this);
		txt_on_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ConsumeReplyListActivity.this,
						ConsumeReplyActivity.class).putExtra("Id", Id).putExtra("title", title));
			}
		});
		// The theme is applied once here, so a night-mode change takes effect only on the next
		// launch of this screen.
		if (night) {
			reply_list.setBackgroundResource(R.color.black);
			txt_title.setTextColor(getResources().getColor(
					R.color.night_title_color));
			txt_on_reply.setTextColor(getResources().getColor(
					R.color.night_title_color));
			arrow.setBackgroundResource(R.drawable.left_arrow_night);
		} else {
			reply_list.setBackgroundResource(R.color.white);
		}
		getData();
	}

	public void getData() {
		// For example, pageSize 10, currentPage 2 and Id "5" give
		// "...pageSize=10&currentPage=2&com_id=5".
		String url = "http://api.news.example/service.aspx?type=suggestion&pageSize="
				+ pageSize + "&currentPage=" + currentPage + "&com_id=" + Id;
		httpUtil.get(url, null, new AsyncHttpResponseHandler() {

			public void onSuccess(String jsonString) {
				// This local list shadows the field, so each response builds its own page and only
				// dispalyList merges it.
				ArrayList<ReplyBean> list = new ArrayList<ReplyBean>();
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// Rows are read only when isValidate is the string "true"; otherwise an empty
					// page still reaches dispalyList, which on page 1 empties the view.
					if (jsonObject.getString("isValidate").equals("true")) {
						JSONArray Array = jsonObject.getJSONArray("data");
						// Each element must carry all five keys; a missing one throws
						// JSONException, and the whole page is then dropped.
						for (int i = 0; i < Array.length(); i++) {
							ReplyBean entity = new ReplyBean();
							entity.setComplainId(Array.getJSONObject(i)
									.getString("Sug_id"));
							entity.setReviewContent(Array.getJSONObject(i)
									.getString("Suggestion1"));
							entity.setReviewId(Array.getJSONObject(i)
									.getString("Com_id"));
							entity.setReviewTime(Array.getJSONObject(i)
									.getString("Sug_time"));
							entity.setShowName(Array.getJSONObject(i)
									.getString("Sug_name"));
							list.add(entity);
						}

					}
					dispalyList(list);
				} catch (JSONException e) {

					e.printStackTrace();
					// A parse error takes the same path as a network failure, so the page number
					// rolls back and both indicators stop.
					onFailure(e);
				}
			}

			/** The list stays as it was, and a page that failed is asked for again by the next load-more. */
			public void onFailure(Throwable error) {
				// The page number never drops below 1, so a failed refresh still requests page 1
				// next time.
				if (currentPage > 1)
					currentPage -= 1;
				// Both indicators are stopped because this handler cannot tell whether a refresh
				// or a load-more started the request.
				reply_list.stopRefresh();
				reply_list.stopLoadMore();
			}

			public void onFinish() {
			}
		});
	}

	/**
	 * The adapter stays null until the first page is displayed, and onLoadMore checks this to
	 * decide whether to advance the page.
	 */
	Adapter adapter;

	public void dispalyList(ArrayList<ReplyBean> result) {
		if (currentPage == 1) {
			// On page 1 the list is reset here, and the Adapter constructor then resets it again
			// and fills it with result.
			list = new ArrayList<ReplyBean>();
			adapter = new Adapter(result);
			reply_list.setAdapter(adapter);
		} else {
			// For a later page, the new rows are appended and the existing adapter is notified,
			// which keeps the scroll position.
			list.addAll(result);
			adapter.notifyDataSetChanged();
		}
		reply_list.stopRefresh();
		reply_list.stopLoadMore();
	}

	/**
	 * Serves rows from the activity's list field rather than from a copy, so appends made in
	 * dispalyList show after notifyDataSetChanged.
	 */
	class Adapter extends BaseAdapter {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public Adapter(ArrayList<ReplyBean> result) {
			// The constructor fills the outer list, so on page 1 the list holds exactly the rows
			// of the response.
			if (currentPage == 1) {
				list = new ArrayList<ReplyBean>();
			}
			list.addAll(result);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are looked up by position in getView, so getItem and getItemId are not used to
			// find rows.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewHolder;
			// A new row view is inflated only when none is recycled; the ViewCache kept in its tag
			// avoids repeated lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.reply_list_item_layout,
						null);
				viewHolder = new ViewCache(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewCache) convertView.getTag();
			}
			// Night colours are set only in night mode; day mode keeps the colours from the
			// layout.
			if (night) {
				viewHolder.getName().setTextColor(
						getResources().getColor(R.color.night_title_color));
				viewHolder.getContent().setTextColor(
						getResources().getColor(R.color.night_title_color));
				viewHolder.getTime().setTextColor(
						getResources().getColor(R.color.night_title_color));
			}
			viewHolder.getName().setText(list.get(position).getShowName());
			viewHolder.getContent().setText(list.get(position).getReviewContent());
			viewHolder.getTime().setText(list.get(position).getReviewTime());
			return convertView;
		}

	}

	/**
	 * Looks up each of a row's three TextViews on the first request and keeps it for later calls.
	 */
	public class ViewCache {

		private TextView txt_name, txt_time, txt_content;

		private View baseView;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getName() {
			if (txt_name == null) {
				txt_name = (TextView) baseView.findViewById(R.id.txt_name);
			}
			return txt_name;
		}

		public TextView getTime() {
			if (txt_time == null) {
				txt_time = (TextView) baseView.findViewById(R.id.txt_time);
			}
			return txt_time;
		}

		public TextView getContent() {
			if (txt_content == null) {
				txt_content = (TextView) baseView.findViewById(R.id.txt_content);
			}
			return txt_content;
		}

	}

	@Override
	public void onRefresh() {
		// Going back to page 1 makes dispalyList replace the list instead of appending to it.
		currentPage = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Once a page is shown, the page number goes up before the request, so the next page is asked
		// for; a load that returns no rows still leaves it advanced.
		if (adapter != null)
			currentPage++;
		getData();
	}

	public void titlebreakonclick(View view) {
		finish();
	}
}
