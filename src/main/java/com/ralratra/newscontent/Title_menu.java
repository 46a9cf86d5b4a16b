/*
 * Shows an overlay menu for the news item that is currently open, where the user can collect or
 * un-collect it, share it, or set the article font size. The news fields come from static fields
 * on AnalysisJSON, so the menu acts on whichever item those fields last held. onCreate looks up
 * the news id in the collection table to set collectTF and the icon, then loads the saved size
 * into the seek bar. The collect button then toggles on collectTF, and seek bar moves save the
 * size and apply it to both content web views.
 */
package com.ralratra.newscontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralratra.News.R;
import com.ralratra.slidingmenu.fragment.Right_set;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 标题顶部导航条，分享和收藏
 * 
 */
public class Title_menu extends Activity {

	private SeekBar seek; 
    private TextView text_textsize;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_menu);
		//是否夜间模式
		SharedPreferences state= getApplication().getSharedPreferences("default_night", MODE_PRIVATE);
		boolean night=state.getBoolean("default_night", false);
		ImageView img_night = (ImageView) findViewById(R.id.imageView_night_titilemenu);
		if (night)
		{
			img_night.setVisibility(View.VISIBLE);
		}	
		else
			img_night.setVisibility(View.GONE);
		
		try{
			//判断这条新闻是否收藏过了
			SQLOpenHelper mOpenHelper = new SQLOpenHelper(Title_menu.this);
			mOpenHelper.open();
			Cursor cursor =  mOpenHelper.fetchDataByNewsId(AnalysisJSON.Newsid);
			// Only zero versus non-zero matters here, so duplicate rows for one news id still
			// count as collected.
			if(cursor.getCount()==0)
			{
				collectTF=false;
			}
			else{
				collectTF=true;//收藏过啦
				ImageView img_collect = (ImageView) findViewById(R.id.img_collect);
				img_collect.setImageResource(R.drawable.frame_collect_t);
			}
			cursor.close();
			mOpenHelper.close();
			//滑动条记录内容字体大小设置
			seek = (SeekBar) findViewById(R.id.SeekBar_titlesetsize);
			
			
			int size =Right_set.getTextSize(getApplicationContext());
			// A negative stored size falls back to progress 5, which the label then shows as 15.
			if(size<0)
				size=5;
			seek.setProgress(size);
			seek.setOnSeekBarChangeListener(seekListener);
			text_textsize = (TextView)findViewById(R.id.text_titlesetsize);
			// The label shows progress plus 10, the same offset the listener uses as the font
			// size.
			text_textsize.setText(size+10+"");
		}catch(Exception e)
		{
			
		}

	}
	/**
	 * Matches whether the table holds the current news id. It is set in onCreate and flipped only
	 * after a delete or an insert step has run without throwing.
	 */
	private Boolean collectTF = false;
	//收藏按钮
	@SuppressLint("SimpleDateFormat")
	public void ly_collectonclick(View view)
	{
		try{
			SQLOpenHelper mOpenHelper = new SQLOpenHelper(Title_menu.this);
			mOpenHelper.open();
			ImageView img_collect = (ImageView) findViewById(R.id.img_collect);
			if (collectTF)//收藏过，就取消收藏
			{
				// Removes every row with this news id, so the item is un-collected even if it was
				// stored twice.
				mOpenHelper.deletenews(AnalysisJSON.Newsid);
				collectTF=false;
				toastinfo("取消收藏");
				img_collect.setImageResource(R.drawable.frame_collect_f);
			}
			else//没收藏，收藏进去
			{
				try{
					// The date is stored at day precision from the device clock, and SqlAdapter
					// shows it exactly as stored.
					SimpleDateFormat  sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd");       
					String date = sDateFormat.format(new   Date());  
					// The order must match insertData: news id, title, date, type. The int type
					// becomes text, and SqlAdapter parses it back to pick a label.
					String data[]={AnalysisJSON.Newsid ,AnalysisJSON.title,date,AnalysisJSON.type+""}; 
					mOpenHelper.insertData(data);
					toastinfo("收藏成功");
					img_collect.setImageResource(R.drawable.frame_collect_t);
					// If any earlier step in this block throws, the inner catch skips this line
					// and collectTF stays false.
					collectTF = true;
				}catch(Exception e)
				{
					
				}
			}
			mOpenHelper.close();
		}catch(Exception e)
		{
			
		}
	}
	//分享按钮
	public void ly_shareonclick(View view)
	{
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.notification_logo, "晨光资讯" );
		// title标题
		oks.setTitle("晨光资讯");
		// titleUrl是标题的网络链接
		oks.setTitleUrl(AnalysisJSON.sharenewsURL);
		// 分享图片和分享文本
		oks.setImageUrl(AnalysisJSON.imgpash);
		// The share text is the title followed directly by the share URL, with no separator.
		oks.setText(AnalysisJSON.title+AnalysisJSON.sharenewsURL);
		// 分享链接
		oks.setUrl(AnalysisJSON.sharenewsURL);

		// 启动分享GUI   
		oks.show(this);
	}
	//弹出提示框
	private void toastinfo(String str)
	{
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	//滑动记录内容改变
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			 
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			try{
				// The progress is saved first, then shown and applied with an offset of 10; for
				// example, progress 5 sets a default font size of 15 on both static content web
				// views.
				Right_set.setTextSize(getApplicationContext(), progress);
				int setsize = progress+10;
				text_textsize.setText(setsize+"");
				NewsContent.web_content.getSettings().setDefaultFontSize(setsize);
				News_imgsContent.web_content.getSettings().setDefaultFontSize(setsize);
			}catch(Exception e)
			{
				
			}
		}
	};
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An Activity receives touch events that no child view handled, so tapping outside the
		// menu's controls closes it.
		finish();
		return true;
	}
}
