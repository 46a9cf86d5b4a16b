/*
 * Shows one consumer complaint or suggestion passed in through the Intent extras, fetches its
 * reply text from the web service, and shares the item through ShareSDK's one-key share dialog.
 * onCreate binds the views, scales the fonts, fills each field from the extras, applies night
 * colours and wires the reply and share buttons. It then calls getData, whose asynchronous result
 * may overwrite the answer field. The Id extra is the shared key: it goes into the reply-list
 * Intent, the reply request and the shared link. ShareSDK is initialised in onCreate and stopped
 * in onDestroy, so sharing works only between the two.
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralratra.News.R;
import com.ralratra.http.httpUtil;
import com.ralratra.imageloader.BaseActivity;
import com.ralratra.slidingmenu.activity.SlidingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeDisplayActivity extends Activity {

	ImageView img_share;
	TextView txt_title, txt_address, txt_time, txt_state, txt_show_name,
			txt_content, txt_result, txt_bumen;
	ImageView img_view;
	String Id;
	TextView txt_reply;
	TextView cn_txt_back;
	
	TextView txt_mark;
	ScrollView sll_main;
	RelativeLayout collect_rl_box;
	ImageView cn_img_back;
	SharedPreferences preferences;
	boolean night;
	/**
	 * Chooses the department label prefix: 0 gives the complaint label and any other value gives
	 * the suggestion label.
	 */
	int op = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.consume_display_layout);
		// Night mode is read once here from the "default_night" preference file and key, so a
		// change made while this screen is open shows only after it is recreated.
		preferences = getSharedPreferences("default_night", MODE_PRIVATE);
		night = preferences.getBoolean("default_night", false);
		
		ShareSDK.initSDK(this);

		// Id defaults to an empty string when the extra is missing, and that value flows unchanged
		// into the reply request and the share link.
		Id = getIntent().getExtras().getString("Id", "");
		op = getIntent().getExtras().getInt("op", 0);

		initView();

		// A negative stored size falls back to 5, and the +10 offset then gives the body size,
		// with 5 more for the title. For example, a stored 3 gives 13 for the body and 18 for the
		// title, and a negative value gives 15 and 20.
		int size = Right_set.getTextSize(getApplicationContext());

		if (size < 0)
			size = 5;
		size += 10;
		txt_content.setTextSize(size);
		txt_title.setTextSize(size + 5);
		txt_bumen.setTextSize(size);
		txt_result.setTextSize(size);

		txt_title.setText(getIntent().getExtras().getString("title", ""));
		txt_address.setText(getIntent().getExtras().getString("address", ""));
		txt_time.setText(getIntent().getExtras().getString("time", ""));
		if (op == 0) {
			txt_bumen.setText("【投诉商家】 "
					+ getIntent().getExtras().getString("complainDept", ""));
		} else {
			txt_bumen.setText("【建议商家】 "
					+ getIntent().getExtras().getString("complainDept", ""));
		}
		txt_content.setText("  "
				+ getIntent().getExtras().getString("complainContent", ""));
		// This is the answer carried in the Intent; getData may later replace it with the server's
		// reply.
		txt_result.setText(getIntent().getExtras().getString("answerContent",
				""));

		// The image is shown and loaded only when imgPath is non-empty. Backslashes are turned
		// into forward slashes, so a path like a\b.jpg becomes the URL segment a/b.jpg.
		if (!getIntent().getExtras().getString("imgPath", "").equals("")) {
			img_view.setVisibility(View.VISIBLE);
			BaseActivity.imageLoader.displayImage("http://315.portal.example/CtrlOut/"
					+ getIntent().getExtras()
							.getString("imgPath", "").replace("\\", "/"),
					img_view, SlidingActivity.options);

		}

		txt_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current title text along with Id so the reply list gets the item's
				// title together with its key.
				startActivity(new Intent(ConsumeDisplayActivity.this,
						ConsumeReplyListActivity.class).putExtra("Id", Id)
						.putExtra("title", txt_title.getText().toString()));

			}
		});

		img_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ly_shareonclick();
			}
		});
		
		// Night styling runs after initView because it recolours the views that initView looks up.
		if(night){
			
			sll_main.setBackgroundResource(R.color.black);
			cn_img_back.setBackgroundResource(R.drawable.left_arrow_night);
			img_share.setBackgroundResource(R.drawable.btn_share_night);
			
			cn_txt_back.setTextColor(getResources().getColor(R.color.night_title_color));
			collect_rl_box.setBackgroundResource(R.color.black);
			txt_reply.setTextColor(getResources().getColor(R.color.night_title_color));
			txt_title.setTextColor(getResources().getColor(R.color.night_title_color));
			txt_address.setTextColor(getResources().getColor(R.color.night_title_color));
			txt_time.setTextColor(getResources().getColor(R.color.night_title_color));
			txt_state.setTextColor(getResources().getColor(R.color.night_title_color));
			txt_show_name.setTextColor(getResources().getColor(R.color.night_title_color));
			txt_content.setTextColor(getResources().getColor(R.color.night_title_color));
			txt_result.setTextColor(getResources().getColor(R.color.night_title_color));
			txt_bumen.setTextColor(getResources().getColor(R.color.night_title_color));

			txt_mark.setTextColor(getResources().getColor(R.color.night_title_color));
			
			
		}

		// Started last so the server reply lands on a field that has already been filled from the
		// extras.
		getData();

	}

	private void initView() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_address = (TextView) findViewById(R.id.txt_address);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_state = (TextView) findViewById(R.id.txt_state);
		txt_show_name = (TextView) findViewById(R.id.txt_show_name);
		txt_content = (TextView) findViewById(R.id.txt_content);
		txt_result = (TextView) findViewById(R.id.txt_result);
		txt_bumen = (TextView) findViewById(R.id.txt_bumen);
		img_view = (ImageView) findViewById(R.id.img_view);
		img_share = (ImageView) findViewById(R.id.img_share);
		txt_reply = (TextView) findViewById(R.id.txt_reply);
		cn_txt_back = (TextView) findViewById(R.id.cn_txt_back);
		sll_main = (ScrollView) findViewById(R.id.sll_main);
		
		txt_mark = (TextView) findViewById(R.id.txt_mark);
		cn_img_back = (ImageView) findViewById(R.id.cn_img_back);
		collect_rl_box = (RelativeLayout) findViewById(R.id.collect_rl_box);
	}

	/**
	 * Requests the reply for this Id. On success it replaces the answer text only when isValidate
	 * is the string "true" and data.ReMsgs is non-empty. Failure and finish do nothing, so the
	 * answer from the Intent stays in place.
	 */
	public void getData() {
		String url = "http://315api.portal.example/service.aspx?type=remsg&com_id=" + Id;

		httpUtil.get(url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable error) {
			}

			@Override
			public void onSuccess(String content) {
				JSONObject jsonobject = null;
				try {
					jsonobject = new JSONObject(content);

					if (jsonobject.getString("isValidate").equals("true")) {
						jsonobject = jsonobject.getJSONObject("data");

						if (!jsonobject.getString("ReMsgs").equals("")) {
							txt_result.setText(jsonobject.getString("ReMsgs"));

						}

					}

				} catch (JSONException e) {
					// A malformed response is only printed and leaves the screen unchanged.
					e.printStackTrace();
				}
			}

		});

	}

	// 分享
	public void ly_shareonclick() {
		// img_url stays empty when there is no imgPath, so the share carries no picture. Otherwise
		// it is built the same way as the displayed image URL.
		String img_url = "";
		if (!getIntent().getExtras().getString("imgPath", "").equals("")) {
			img_url = "http://315.portal.example/CtrlOut/"
					+ getIntent().getExtras().getString("imgPath", "")
							.replace("\\", "/");
		}
		
		String news_url = "http://315.portal.example/ctrlout/Contxt.aspx?id="+Id;
		
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.notification_logo, "示例资讯");
		// title标题
		oks.setTitle("示例资讯");
		// titleUrl 跳转链接
		oks.setTitleUrl(news_url);
		// The share text set below joins the title and the link with no separator, so a title "A"
		// and Id 7 give "A" followed directly by a link ending in id=7.
		oks.setImageUrl(img_url);
		// text是分享文本
		oks.setText(getIntent().getExtras().getString("title", "")+news_url);

		oks.setUrl(news_url);
		// 启动分享GUI
		oks.show(this);

	}

	/**
	 * Closes the screen; the public void (View) signature lets it serve as a click handler.
	 */
	public void titlebreakonclick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Releases ShareSDK before the superclass teardown, pairing with the initSDK call in
		// onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	
	
}
