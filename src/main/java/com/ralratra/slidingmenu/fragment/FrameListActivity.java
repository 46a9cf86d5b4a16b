/*
 * Hosts two list screens, ComplaintListActivity and AroposeActivity, as tabs of a TabHost that two
 * radio buttons switch, under a header with a city picker. op records the active tab ("1" or "2")
 * and cityName the chosen city. Choosing a city refreshes only the active tab through its static
 * _activity. Switching tabs refreshes the newly shown tab when its _cityName differs from
 * cityName, so the hidden tab catches up when it is next selected. The night-mode flag restyles
 * the header once at creation.
 */
package com.ralratra.slidingmenu.fragment;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralratra.News.R;

public class FrameListActivity extends TabActivity {
	private TabHost tabHost;
	/**
	 * Each tag is used both as the tab spec tag and as its indicator text.
	 */
	public String TAB_TAG_ONE = "tag_tag_one",
			TAB_TAG_TWO = "tag_tag_two";
	public String TAG_ONE = "tag_one",
			TAG_TWO = "tag_two";
	private Intent intent_one, intent_two;
	ImageView  img_back;
	SharedPreferences preferences;
	boolean night;
	TextView txt_city, txt_jianyi;
	/**
	 * Set to the current instance in onCreate, so other classes can reach the most recently
	 * created instance.
	 */
	public static FrameListActivity _activity;
	String[] city_array;
	RelativeLayout layout_top;
	String op = "1";// 1是投诉，2是爆料  默认是投诉列表
	String cityName="沈阳";
	TextView txt_bottom_one,txt_bottom_two;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_list_layout);
		img_back = (ImageView) findViewById(R.id.img_back);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		txt_jianyi = (TextView) findViewById(R.id.txt_jianyi);
		preferences = getSharedPreferences("default_night", MODE_PRIVATE);
		night = preferences.getBoolean("default_night", false);
		_activity=this;
		city_array = getResources().getStringArray(R.array.city);
		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_bottom_one=(TextView)findViewById(R.id.txt_bottom_one);
		txt_bottom_two=(TextView)findViewById(R.id.txt_bottom_two);
		tabHost = getTabHost();
		intent_one = new Intent(this, ComplaintListActivity.class);
		intent_two = new Intent(this, AroposeActivity.class);

		tabHost.addTab(tabHost
				.newTabSpec(TAB_TAG_ONE)
				.setIndicator(TAB_TAG_ONE)
				.setContent(intent_one));
		tabHost.addTab(tabHost
				.newTabSpec(TAB_TAG_TWO)
				.setIndicator(TAB_TAG_TWO)
				.setContent(intent_two));
		// Tab 0 matches the default op of "1", so the complaint list is shown first.
		tabHost.setCurrentTab(0);

		final RadioButton rb_one = (RadioButton) findViewById(R.id.rb_one);
		final RadioButton rb_two = (RadioButton) findViewById(R.id.rb_two);

		rb_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The complaint tab is refreshed only when its city lags behind cityName, for
				// example after a city was picked while the second tab was active.
				if(!cityName.equals(ComplaintListActivity._activity._cityName)){
					ComplaintListActivity._activity.refush(cityName);
				}
				op = "1";
				rb_two.setChecked(false);
				tabHost.setCurrentTab(0);
				rb_one.setTextColor(getResources().getColor(R.color.white));
				rb_two.setTextColor(getResources().getColor(
						R.color.night_title_color));
				txt_bottom_one.setVisibility(View.VISIBLE);
				txt_bottom_two.setVisibility(View.INVISIBLE);
			}
		});
		rb_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The second tab is refreshed only when its activity has set _activity and its
				// city differs from cityName.
				if(AroposeActivity._activity!=null && !cityName.equals(AroposeActivity._activity._cityName)){
					AroposeActivity._activity.refush(cityName);
				}
				
				op = "2";
				rb_one.setChecked(false);
				tabHost.setCurrentTab(1);
				rb_one.setTextColor(getResources().getColor(
						R.color.night_title_color));
				rb_two.setTextColor(getResources().getColor(R.color.white));
				txt_bottom_one.setVisibility(View.INVISIBLE);
				txt_bottom_two.setVisibility(View.VISIBLE);
			}
		});
		
		

		txt_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(FrameListActivity.this);
				b.setTitle("市列表");
				// which indexes city_array; the arrow is added only to the displayed label, and
				// cityName keeps the plain name.
				b.setItems(city_array, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						txt_city.setText(city_array[which] + "▼");
						cityName=city_array[which];
						// Only the active tab, chosen by op, is refreshed now; the other one
						// catches up through the city check in its radio button handler.
						if (op.equals("1")) {
							ComplaintListActivity._activity.refush(city_array[which]);
						} else {
							AroposeActivity._activity.refush(city_array[which]);
						}

					}
				}).show();
			}
		});
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only night mode changes the header; day mode keeps the layout's styling.
		if (night) {
			 txt_city.setTextColor(getResources().getColor(
			 R.color.night_title_color));

			txt_jianyi.setTextColor(getResources().getColor(
					R.color.night_title_color));
			layout_top.setBackgroundResource(R.color.black);
			img_back.setBackgroundResource(R.drawable.left_arrow_night);
		}

	}

	/**
	 * The View parameter gives this the signature a layout onClick attribute needs; it opens
	 * MainFrameActivity on top of this screen.
	 */
	public void skip(View view) {
		startActivity(new Intent(this, MainFrameActivity.class));
	}
}
