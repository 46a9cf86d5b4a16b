/*
 * Lists saved news items from a local SQLite database and opens the matching news screen when one
 * is tapped. onCreate applies the night or day theme, opens SQLOpenHelper, loads every row into a
 * cursor and binds it through SqlAdapter, hiding the list when it is empty. A tap reads the row's
 * news id and type, stores them through PushUtils and starts one of four screens chosen by the
 * type. onRestart rebuilds the helper, cursor and adapter, onResume reapplies the theme, and the
 * handler reloads the cursor on an UPDATE message.
 */
package com.ralratra.slidingmenu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.PushUtils;
import com.ralratra.News.R;
import com.ralratra.newscontent.NewsContent;
import com.ralratra.newscontent.News_imgsContent;
import com.ralratra.newscontent.News_imgspaper;
import com.ralratra.newscontent.News_special;
import com.ralratra.newscontent.SQLOpenHelper;
import com.ralratra.newscontent.SqlAdapter;

/**
 * @效果 【新闻收藏界面】
 */
public class Collection_News extends Activity {
	
	SQLOpenHelper mOpenHelper;
	Cursor mCursor;
	ListView sqlList;
	Button removeButton;
	View funView;
	long longPressedId;
	/**
	 * Column names used to read cursors returned by SQLOpenHelper; KEY_NewsID and KEY_Type are
	 * read in the click handler.
	 */
	public static final String KEY_ID="_id";
	public static final String KEY_Title = "newstitle";
	public static final String KEY_Type = "newstype";
	public static final String KEY_Time = "newstime";
	public static final String KEY_NewsID = "newsid";
	SqlAdapter mSqlAdapter;
	/**
	 * Message code that makes mHandler reload the cursor.
	 */
	private static final int UPDATE=1;
	
	ImageView cn_img_back,img_night;
	TextView cn_txt_back, cn_txt_title;
	
	RelativeLayout collect_rl_box;
	LinearLayout layout;
	
	SharedPreferences preferences;
	boolean night;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collect_news);
		
		cn_img_back = (ImageView) findViewById(R.id.cn_img_back);
		cn_txt_back = (TextView) findViewById(R.id.cn_txt_back);
		cn_txt_title = (TextView) findViewById(R.id.cn_txt_title);
		collect_rl_box = (RelativeLayout) findViewById(R.id.collect_rl_box);
		layout = (LinearLayout) findViewById(R.id.linearLayout_collectionbg);
		
		
		preferences = this.getSharedPreferences("default_night",
				Context.MODE_PRIVATE);
		night = preferences.getBoolean("default_night", false);
		img_night = (ImageView) findViewById(R.id.imageView_night_collect);
		
		// onResume repeats this block with the flag read again, so the theme follows the stored
		// preference each time the screen is shown.
		if (night) {
			img_night.setVisibility(View.VISIBLE);
			cn_img_back.setBackgroundResource(R.drawable.left_arrow_night);
			cn_txt_back.setTextColor(getResources().getColor(R.color.night_title_color));
			layout.setBackgroundResource(R.color.black);
			collect_rl_box.setBackgroundResource(R.color.black);
			cn_txt_title.setTextColor(getResources().getColor(R.color.night_title_color));
		}else {
			img_night.setVisibility(View.GONE);
			cn_img_back.setBackgroundResource(R.drawable.left_arrow);
			cn_txt_back.setTextColor(getResources().getColor(R.color.title_red));
			layout.setBackgroundResource(R.color.white);
			collect_rl_box.setBackgroundResource(R.color.white);
			cn_txt_title.setTextColor(getResources().getColor(R.color.title_red));
		}
	
		sqlList = (ListView) findViewById(R.id.collect_list);
		mOpenHelper = new SQLOpenHelper(this);
		mOpenHelper.open();
		mCursor = mOpenHelper.fetchAllData();
		
		// A null cursor counts as non-empty here and leaves the list visible.
		if(mCursor != null && mCursor.getCount()==0){
			sqlList.setVisibility(View.GONE);
		}else{
			sqlList.setVisibility(View.VISIBLE);
		}
		
		// The night flag is fixed into the adapter when it is built; onRestart builds a new
		// adapter to pick up a changed value.
		mSqlAdapter = new SqlAdapter(this,mCursor,R.layout.collectlist_item,night);
		sqlList.setAdapter(mSqlAdapter);
	  
		sqlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id passed by the list is used as the row id to fetch that single row.
				Cursor listCursor = null;
				try {
					// Reopens the helper, which is closed again below before the new screen
					// starts.
					mOpenHelper.open();
					listCursor = mOpenHelper.fetchDataById(id);
					int newsIdColumn=listCursor.getColumnIndex(KEY_NewsID);//新闻id
					// If no row matches, moveToFirst leaves the cursor before the first row and
					// getString throws, which is caught below.
					listCursor.moveToFirst();
					String newsid = listCursor.getString(newsIdColumn);
					
					int typeColumn=listCursor.getColumnIndex(KEY_Type);//新闻类型
					listCursor.moveToFirst();
					String newstype = listCursor.getString(typeColumn);
					 
					// A type that is not a number throws NumberFormatException, also caught below.
					int newstypint=Integer.parseInt(newstype);
    				
					// The id and type are stored before the screen starts, because the target
					// screens are started with no extras.
					PushUtils.setLogText(getApplicationContext(), newsid);// 存入当前转载的新闻id
					PushUtils.setNewsType(getApplicationContext(), newstypint);// 存入当前所转载的新闻类型
						
					listCursor.close();
					mOpenHelper.close();
					// Types 0 to 3 each start a screen with the same slide animation; any other
					// value starts nothing.
					switch (newstypint) {
					case 0:
						startActivity(new Intent(getApplicationContext(),
								NewsContent.class));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 1:
						startActivity(new Intent(getApplicationContext(),
								News_special.class));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 2:
						startActivity(new Intent(getApplicationContext(),
								News_imgspaper.class));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 3:
						startActivity(new Intent(getApplicationContext(),
								News_imgsContent.class));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					}
				} catch (Exception e) {
					if (listCursor != null) {
						listCursor.close();
					}
					toastinfo("收藏记录被取消了！");
				}

			}
		});
	}
	 private void toastinfo(String str){
	 	Toast.makeText(Collection_News.this, str,
	 			Toast.LENGTH_SHORT).show();
	    }
	 
	 /**
	  * Created on the thread that builds the activity, so handleMessage runs on that thread's
	  * looper.
	  */
	 @SuppressLint("HandlerLeak")
	 Handler mHandler=new Handler(){
			 @SuppressLint("HandlerLeak")
			public void handleMessage(android.os.Message msg) {
				 switch (msg.what) {
				case UPDATE:			
					// Swaps in the new cursor with changeCursor and then recomputes the list's
					// visibility the same way onCreate does.
					mCursor = mOpenHelper.fetchAllData(); 
					mSqlAdapter.changeCursor(mCursor); 
					mSqlAdapter.notifyDataSetChanged(); 
					
					if(mCursor != null && mCursor.getCount()==0){
						sqlList.setVisibility(View.GONE);
					}else{
						sqlList.setVisibility(View.VISIBLE);
					}
					
					break;
				}
				 super.handleMessage(msg);
			  };
	 };
	 
	@Override
	protected void onDestroy() {
		if (mOpenHelper != null) {
			mCursor.close();
			mOpenHelper.close();
		}
		super.onDestroy();
	}
	
	 
	@Override
	protected void onRestart() {
		// Closes the previous cursor and helper, then reopens the database and rebuilds the
		// adapter with the night flag as it is now.
		mCursor.close();
		mOpenHelper.close();
		night = preferences.getBoolean("default_night", false);
		mOpenHelper = new SQLOpenHelper(this);
		mOpenHelper.open();
		mCursor = mOpenHelper.fetchAllData();
		
		if(mCursor != null && mCursor.getCount()==0){
			sqlList.setVisibility(View.GONE);
		}else{
			sqlList.setVisibility(View.VISIBLE);
		}
		
		mSqlAdapter = new SqlAdapter(this,mCursor,R.layout.collectlist_item,night);
		sqlList.setAdapter(mSqlAdapter);
		
		super.onRestart();
	}
	 
	/* 退出按钮 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Returns false for every key, including back after finishing, so the event is reported as
	    // not handled.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    }
	    return false;
	}

	/* 标题栏返回按钮 */
	public void titlebreakonclick(View view) {
		this.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Reads the night flag again and restyles the title bar and backgrounds; the adapter is only
	 * notified, so its rows are redrawn without rebuilding it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		night = preferences.getBoolean("default_night", false);
		if (night) {
			mSqlAdapter.notifyDataSetChanged();
			cn_img_back.setBackgroundResource(R.drawable.left_arrow_night);
			cn_txt_back.setTextColor(getResources().getColor(R.color.night_title_color));
			img_night.setVisibility(View.VISIBLE);
			layout.setBackgroundResource(R.color.black);
			collect_rl_box.setBackgroundResource(R.color.black);
			cn_txt_title.setTextColor(getResources().getColor(R.color.night_title_color));
		}else {
			mSqlAdapter.notifyDataSetChanged();
			cn_img_back.setBackgroundResource(R.drawable.left_arrow);
			cn_txt_back.setTextColor(getResources().getColor(R.color.title_red));
			img_night.setVisibility(View.GONE);
			layout.setBackgroundResource(R.color.white);
			collect_rl_box.setBackgroundResource(R.color.white);
			cn_txt_title.setTextColor(getResources().getColor(R.color.title_red));
		}
	}
	
}
