/*
 * Hosts a two-tab screen: the first tab runs ComplainListActivity, the second runs
 * ConsultListActivity, two radio buttons act as the tab bar, and a city picker is shared by both
 * lists. The op field records which tab is shown ("1" or "2"), and cityName holds the last chosen
 * city. Picking a city refreshes only the visible list, while switching tabs refreshes the newly
 * shown list when its own _cityName differs, so the hidden list catches up later. Night mode is
 * read from preferences and recolours only the top bar and back arrow.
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

public class ConsumeFramgment extends TabActivity {

	ImageView img_back;
	private TabHost tabHost;
	private Intent intent_one;
	private Intent intent_two;
	/**
	 * Each tag is used both as the tab spec tag and as its indicator label.
	 */
	public String TAB_TAG_ONE = "tag_tag_one";
	public String TAB_TAG_TWO = "tag_tag_two";
	public String TAG_ONE = "tag_one";
	public String TAG_TWO = "tag_two";
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static ConsumeFramgment _activity;
	TextView txt_city;
	String[] city_array;

	TextView txt_bottom_one, txt_bottom_two;

	// 标记是投诉还是建议
	String op = "1";
	/**
	 * Starts at a fixed default city and changes only through the city dialog. It is compared
	 * against each list's _cityName to decide whether that list needs refreshing.
	 */
	String cityName = "沈阳";
	RelativeLayout layout_top;
	TextView txt_jianyi;

	SharedPreferences preferences;
	boolean night;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_framgment_layout);
		
		img_back = (ImageView) findViewById(R.id.img_back);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		txt_jianyi = (TextView) findViewById(R.id.txt_jianyi);
		
		
		preferences = getSharedPreferences("default_night", MODE_PRIVATE);
		night = preferences.getBoolean("default_night", false);
		
		_activity = this;

		// The same array feeds the dialog items, so the dialog's index maps directly into it.
		city_array = getResources().getStringArray(R.array.city);

		txt_city = (TextView) findViewById(R.id.txt_city);

		txt_bottom_one = (TextView) findViewById(R.id.txt_bottom_one);
		txt_bottom_two = (TextView) findViewById(R.id.txt_bottom_two);

		tabHost = getTabHost();

		intent_one = new Intent(this, ComplainListActivity.class);
		intent_two = new Intent(this, ConsultListActivity.class);

		tabHost.addTab(tabHost
				.newTabSpec(TAB_TAG_ONE)
				.setIndicator(TAB_TAG_ONE).setContent(intent_one));
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_TWO)
				.setIndicator(TAB_TAG_TWO).setContent(intent_two));

		// Tab 0 starts shown, which matches op's initial value "1".
		tabHost.setCurrentTab(0);

		final RadioButton rb_one = (RadioButton) findViewById(R.id.rb_one);
		final RadioButton rb_two = (RadioButton) findViewById(R.id.rb_two);

		rb_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Refreshes the complaint list only if it still shows another city, for example
				// after a city was picked while the suggestion tab was showing.
				if(!cityName.equals(ComplainListActivity._activity._cityName)){
					ComplainListActivity._activity.refush(cityName);
				}
				
				op = "1";
				// The other button is unchecked by hand; the selected one gets white text, and its
				// bottom bar is made visible.
				rb_two.setChecked(false);
				tabHost.setCurrentTab(0);
				
				rb_one.setTextColor(getResources().getColor(R.color.white));
				rb_two.setTextColor(getResources().getColor(R.color.night_title_color));

				txt_bottom_one.setVisibility(View.VISIBLE);
				txt_bottom_two.setVisibility(View.INVISIBLE);

			}
		});
		rb_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The consult list's static instance is checked for null before its city is
				// compared.
				if(ConsultListActivity._activity!=null){
					
					if(!cityName.equals(ConsultListActivity._activity._cityName)){
						ConsultListActivity._activity.refush(cityName);
					}
					
				}
				
				op = "2";
				rb_one.setChecked(false);
				tabHost.setCurrentTab(1);
				
				rb_one.setTextColor(getResources().getColor(R.color.night_title_color));
				rb_two.setTextColor(getResources().getColor(R.color.white));

				txt_bottom_one.setVisibility(View.INVISIBLE);
				txt_bottom_two.setVisibility(View.VISIBLE);

			}
		});

		txt_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(ConsumeFramgment.this);
				b.setTitle("市列表");
				b.setItems(city_array, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The label gets a "▼" suffix while cityName keeps the bare name, so
						// comparisons with _cityName use the unsuffixed value.
						txt_city.setText(city_array[which] + "▼");
						cityName = city_array[which];
						// Only the list for the current tab is refreshed here; the other list
						// catches up when its tab is next selected.
						if (op.equals("1")) {
							ComplainListActivity._activity.refush(city_array[which]);
						} else {
							ConsultListActivity._activity.refush(city_array[which]);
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
		
		if(night){
			txt_city.setTextColor(getResources().getColor(R.color.night_title_color));
			txt_jianyi.setTextColor(getResources().getColor(R.color.night_title_color));
			

			layout_top.setBackgroundResource(R.color.black);
			img_back.setBackgroundResource(R.drawable.left_arrow_night);
			
		}

	}

	/**
	 * Opens the publish screen; it takes a View so it can serve as a click handler.
	 */
	public void publish(View v){
		
		startActivity(new Intent(this,ConsumePublishActivity.class));
		
		
	}
	
	
}
