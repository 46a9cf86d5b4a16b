/*
 * Shows the paged list of replies for one complaint, whose id arrives as the "Id" intent extra.
 * onCreate wires up the XListView, applies night colours read from shared preferences and calls
 * getData for page 1. A pull-down (onRefresh) resets to page 1 and a pull-up (onLoadMore) moves to
 * the next page, and both end in getData. getData requests the page and parses the JSON reply into
 * ReplyBean objects. dispalyList then either puts them in a fresh Adapter or appends them to the
 * shared list field that the Adapter reads. The currentPage field is shared by all these steps and
 * decides whether rows are replaced or appended.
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
import com.loopj.android.http.RequestParams;
import com.ralratra.News.R;
import com.ralratra.bean.ReplyBean;
import com.ralratra.http.httpUtil;
import com.xlist.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyListActivity extends Activity implements XListView.IXListViewListener {
	XListView reply_list;
	TextView txt_title,txt_on_reply;
	ImageView arrow;
	String Id;
	/**
	 * Rows shown by the Adapter, which reads this field directly, so reassigning it swaps the data
	 * behind the list.
	 */
	ArrayList<ReplyBean> list;
	SharedPreferences preferences;
	boolean night;
	/**
	 * One-based page number sent as pageNum; onRefresh resets it to 1, onLoadMore raises it and
	 * onFailure lowers it again.
	 */
	int currentPage = 1; // 当前页
	int pageSize = 10;//每页条数
	Adapter adapter;
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_list_layout);
		txt_title = (TextView)this.findViewById(R.id.txt_title);
		arrow = (ImageView)findViewById(R.id.arrow);
		preferences = getSharedPreferences("default_night", Context.MODE_PRIVATE);
		// Night mode is assigned only here, so the colours chosen below and in getView stay fixed
		// for the life of this activity.
		night = preferences.getBoolean("default_night", false);
		txt_on_reply = (TextView)findViewById(R.id.txt_on_reply);
		// Falls back to an empty string when the extras carry no "Id"; the value is sent as
		// complainId and passed on to ReplyActivity.
		Id = getIntent().getExtras().getString("Id", "");
		list = new ArrayList<ReplyBean>();
		reply_list = (XListView) findViewById(R.id.reply_list);
		// Both pull gestures are enabled so the view calls back onRefresh and onLoadMore on this
		// listener.
		reply_list.setPullRefreshEnable(true);
		reply_list.setPullLoadEnable(true);
		reply_list.setXListViewListener(this);
		txt_on_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ReplyListActivity.this,ReplyActivity.class).putExtra("Id", Id));
			}
		});
		if(night){
			reply_list.setBackgroundResource(R.color.black);
			txt_title.setTextColor(getResources().getColor(R.color.night_title_color));
			txt_on_reply.setTextColor(getResources().getColor(R.color.night_title_color));
			arrow.setBackgroundResource(R.drawable.left_arrow_night);
		}else{
			reply_list.setBackgroundResource(R.color.white);
		}
		// Loads the first page, since currentPage starts at 1.
		getData();
		
		
	}
	public void getData(){
		String url = "http://complain-service.example/MingShengComplain/ComplainServlet";
		RequestParams params = new RequestParams();
		params.put("formFlag", "getComplainInfoById");
		params.put("complainId", ""+Id);
		// Example: with currentPage 3 and pageSize 10 the request carries pageNum=3 and
		// pagingNum=10.
		params.put("pageNum", ""+this.currentPage);
		params.put("pagingNum", ""+this.pageSize);
		
		httpUtil.get(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {				
				// A local list for this page only; it shadows the activity's list field, which
				// dispalyList merges it into.
				ArrayList<ReplyBean> list = new ArrayList<ReplyBean>();
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(content);
					
					// When isValidate is anything other than "true", the empty list still goes to
					// dispalyList, so a first page shows empty and a later page adds nothing.
					if(jsonObj.getString("isValidate").equals("true")){
						JSONArray Array = jsonObj.getJSONArray("relist");
							for(int i = 0;i<Array.length();i++){
								final ReplyBean entity = new ReplyBean();
								// Each field is read with getString, which throws JSONException
								// when a key is missing, sending the whole page to onFailure.
								entity.setComplainId(Array.getJSONObject(i).getString("complainId"));
								entity.setReviewContent(Array.getJSONObject(i).getString("reviewContent"));
								entity.setReviewId(Array.getJSONObject(i).getString("reviewId"));
								entity.setReviewTime(Array.getJSONObject(i).getString("reviewTime"));
								entity.setShowName(Array.getJSONObject(i).getString("showName"));
								list.add(entity);
								}}
						dispalyList(list);
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse errors take the same path as network failures, undoing the page step
					// and stopping both pull indicators.
					onFailure(e);
				}
			}
			
			// The list stays as it was, and a page that failed is asked for again by the next load-more.
			@Override
			public void onFailure(Throwable error) {			
				if (currentPage > 1)
					currentPage--;
				reply_list.stopRefresh();
				reply_list.stopLoadMore();
			}
			
			@Override
			public void onFinish() {			
			}
		});
	}
	public void dispalyList(ArrayList<ReplyBean> result){
		// Page 1 replaces the data with a new Adapter, whose constructor fills the list field from
		// result; later pages append to the existing list and tell the current adapter to redraw.
		if (this.currentPage == 1) {
			list = new ArrayList<ReplyBean>();
			adapter = new Adapter(result);
			reply_list.setAdapter(adapter);
		}else{
			list.addAll(result);
			adapter.notifyDataSetChanged();
		}
		// Both indicators are stopped because this method does not know which gesture started the
		// load.
		reply_list.stopRefresh();
		reply_list.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		currentPage = 1;
		getData();
	}
	@Override
	public void onLoadMore() {
		// Once a page is shown, the page number is raised before the request, so each pull-up asks
		// for the next pageSize rows; until then the first page is asked for again.
		if (adapter != null)
			currentPage++;
		getData();
	}
	class Adapter extends BaseAdapter{
		LayoutInflater inflater ;
		public Adapter(ArrayList<ReplyBean> result){
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// On page 1 the constructor resets the activity's list before adding result, so a
			// refresh replaces rows rather than stacking them.
			if (currentPage ==1) {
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
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewHolder = null;
			
			// Row views are recycled: a row is inflated and tagged with a ViewCache only when none
			// is passed in, and a reused row gets its cache back from the tag.
			if(convertView ==null){
				convertView = inflater.inflate(R.layout.reply_list_item_layout,null);
				viewHolder = new ViewCache(convertView); 
				convertView.setTag(viewHolder);	
			}else {
				viewHolder = (ViewCache) convertView.getTag();
			}
			// Only night mode recolours the text; otherwise rows keep the colours from the item
			// layout.
			if(night)
			{
				viewHolder.getName().setTextColor(getResources().getColor(R.color.night_title_color));
				viewHolder.getContent().setTextColor(getResources().getColor(R.color.night_title_color));
				viewHolder.getTime().setTextColor(getResources().getColor(R.color.night_title_color));
			}
			viewHolder.getName().setText(list.get(position).getShowName());
			viewHolder.getContent().setText(list.get(position).getReviewContent());
			viewHolder.getTime().setText(list.get(position).getReviewTime());
			return convertView;
		}
		
	}
	/**
	 * Looks up each TextView of a row at most once, on first use, then returns the cached
	 * reference.
	 */
	public class ViewCache {
		private View baseView;
		private TextView txt_name,txt_time,txt_content;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}
	
		public TextView getName(){
			if(txt_name==null){
				txt_name = (TextView) baseView.findViewById(R.id.txt_name);
			}
			return txt_name;
		}
		public TextView getTime(){
			if(txt_time==null){
				txt_time = (TextView) baseView.findViewById(R.id.txt_time);
			}
			return txt_time;
		}
		public TextView getContent(){
			if(txt_content==null){
				txt_content = (TextView) baseView.findViewById(R.id.txt_content);			
			}
			return txt_content;
		}
	}
	
	/**
	 * Closes this screen and returns to the previous activity.
	 */
	public void titlebreakonclick(View view){
		this.finish();
	}
}
