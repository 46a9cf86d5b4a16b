/*
 * Shows one complaint or suggestion in detail, built from the values in the starting Intent; only
 * the image is fetched from the network. op picks the complaint or suggestion labels,
 * answerContent decides the status line, and imgPath decides whether an image is loaded from the
 * complaint server. A reply list for the same Id and a share sheet can be opened; ShareSDK is
 * started in onCreate and stopped in onDestroy. Text size and night colours are read from settings
 * each time the screen is created.
 */
package com.ralratra.slidingmenu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralratra.News.R;
import com.ralratra.imageloader.BaseActivity;
import com.ralratra.slidingmenu.activity.SlidingActivity;

public class ComplaintDisplayActivity extends Activity {
	TextView txt_title;
	TextView txt_time;
	TextView txt_address;
	TextView txt_show_name;
	TextView txt_content;
	TextView txt_result;
	TextView txt_state;
	TextView txt_mark;
	TextView txt_bumen;
	TextView txt_reply;
	ImageView img_view;
	ImageView img_share;
	TextView cn_txt_back;
	ImageView cn_img_back;
	String Id;
	/**
	 * 0 selects the complaint labels; any other value selects the suggestion labels.
	 */
	int op = 0;
	RelativeLayout collect_rl_box;
	ScrollView sll_main;
	SharedPreferences preferences;
	boolean night;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_display_layout);
		preferences = this.getSharedPreferences("default_night", MODE_PRIVATE);
		night = preferences.getBoolean("default_night", false);
		ShareSDK.initSDK(this);

		// getExtras() is used without a null check, so this screen must be started with extras.
		Id = this.getIntent().getExtras().getString("Id", "");
		op = this.getIntent().getExtras().getInt("op", 0);
		initView();
		// A negative saved size falls back to 5, and then 10 is added: a stored -1 gives 15, and a
		// stored 3 gives 13.
		int size = Right_set.getTextSize(this.getApplicationContext());
		if (size < 0)
			size = 5;
		size += 10;
		txt_title.setTextSize(size);
		txt_bumen.setTextSize(size);
		txt_result.setTextSize(size);
		txt_show_name.setTextSize(size);

		txt_title.setText(getIntent().getExtras().getString("title", ""));
		txt_address.setText(getIntent().getExtras().getString("address", ""));
		txt_time.setText(getIntent().getExtras().getString("time", ""));
		// An empty answer means no reply yet, so the status shows the investigating message; any
		// answer blanks the status instead.
		if (getIntent().getExtras().getString("answerContent", "").equals(""))
			txt_state.setText("记者正在调查");
		else
			txt_state.setText("");
		if (op == 0) {
			txt_show_name.setText("【举报市民】 "
					+ getIntent().getExtras().getString("showName", ""));
			txt_bumen.setText("【投诉部门】 "
					+ getIntent().getExtras().getString("complainDept", ""));
		} else {
			txt_show_name.setText("【建议市民】 "
					+ getIntent().getExtras().getString("showName", ""));
			txt_bumen.setText("【建议部门】 "
					+ getIntent().getExtras().getString("complainDept", ""));
		}
		txt_content.setTextSize(size);
		txt_content.setText("  "
				+ getIntent().getExtras().getString("complainContent", ""));
		txt_result.setText(getIntent().getExtras().getString("answerContent",
				""));
		// The image view is made visible only when imgPath is given; the path is joined to the
		// server base with a slash.
		if (!getIntent().getExtras().getString("imgPath", "").equals("")) {
			img_view.setVisibility(View.VISIBLE);
			BaseActivity.imageLoader.displayImage(
					"http://complain.news.example/MingShengComplain/"
							+ getIntent().getExtras().getString("imgPath", ""),
					img_view, SlidingActivity.options);
		}
		txt_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the same Id so the reply list belongs to this entry.
				ComplaintDisplayActivity.this.startActivity(new Intent(
						ComplaintDisplayActivity.this, ReplyListActivity.class)
						.putExtra("Id", Id));
			}
		});
		img_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_shareonclick();
			}
		});
		// Night mode only swaps icons, colours and backgrounds; day mode keeps the layout's own.
		if (night) {
			cn_img_back.setBackgroundResource(R.drawable.left_arrow_night);
			img_share.setBackgroundResource(R.drawable.btn_share_night);
			cn_txt_back.setTextColor(getResources().getColor(
					R.color.night_title_color));
			txt_reply.setTextColor(getResources().getColor(
					R.color.night_title_color));
			collect_rl_box.setBackgroundResource(R.color.black);
			txt_title.setTextColor(getResources().getColor(
					R.color.night_title_color));
			txt_address.setTextColor(getResources().getColor(
					R.color.night_title_color));
			txt_time.setTextColor(getResources().getColor(
					R.color.night_title_color));
			txt_state.setTextColor(getResources().getColor(
					R.color.night_title_color));
			txt_show_name.setTextColor(getResources().getColor(
					R.color.night_title_color));
			txt_content.setTextColor(getResources().getColor(
					R.color.night_title_color));
			txt_result.setTextColor(getResources().getColor(
					R.color.night_title_color));
			txt_bumen.setTextColor(getResources().getColor(
					R.color.night_title_color));
			sll_main.setBackgroundResource(R.color.black);
			txt_mark.setTextColor(getResources().getColor(
					R.color.night_title_color));
		}
	}

	private void initView() {
		txt_title = (TextView) this.findViewById(R.id.txt_title);
		txt_address = (TextView) this.findViewById(R.id.txt_address);
		txt_time = (TextView) this.findViewById(R.id.txt_time);
		txt_state = (TextView) this.findViewById(R.id.txt_state);
		txt_show_name = (TextView) this.findViewById(R.id.txt_show_name);
		txt_content = (TextView) this.findViewById(R.id.txt_content);
		txt_result = (TextView) this.findViewById(R.id.txt_result);
		txt_bumen = (TextView) this.findViewById(R.id.txt_bumen);
		img_view = (ImageView) this.findViewById(R.id.img_view);
		img_share = (ImageView) this.findViewById(R.id.img_share);
		txt_reply = (TextView) this.findViewById(R.id.txt_reply);
		cn_txt_back = (TextView) this.findViewById(R.id.cn_txt_back);
		sll_main = (ScrollView) this.findViewById(R.id.sll_main);
		txt_mark = (TextView) this.findViewById(R.id.txt_mark);
		cn_img_back = (ImageView) this.findViewById(R.id.cn_img_back);
		collect_rl_box = (RelativeLayout) this.findViewById(R.id.collect_rl_box);
	}

	// 分享监听
	public void ly_shareonclick() {
		String img_url = "";

		// When imgPath is empty, img_url stays empty and no image is shared.
		if (!this.getIntent().getExtras().getString("imgPath").equals("")) {
			img_url = "http://complain.news.example/MingShengComplain/"
					+ getIntent().getExtras().getString("imgPath");
		}
		// Unlike the image URL, no slash is inserted here, so path is appended directly to the
		// base.
		String news_url = "http://complain.news.example/MingShengComplain"
				+ this.getIntent().getExtras().getString("path");
		OnekeyShare oks = new OnekeyShare();

		oks.setNotification(R.drawable.notification_logo, "掌上资讯");
		oks.setTitle("掌上资讯");
		oks.setTitleUrl(news_url);
		oks.setImageUrl(img_url);
		// Share text is the title followed directly by the link, with no separator.
		oks.setText(this.getIntent().getExtras().getString("title") + news_url);
		oks.setUrl(news_url);
		oks.show(this);
	}

	/**
	 * Has the public void (View) shape that an XML onClick attribute needs; it only closes the
	 * screen.
	 */
	public void titlebreakonclick(View v) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
