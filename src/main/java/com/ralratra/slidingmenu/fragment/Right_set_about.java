/*
 * Shows the about text from string resources and applies the same day or night title colours as
 * the settings screen, based on the shared "default_night" preference. Back and the title button
 * both close it with the push_right animation pair, a different pair from the one Right_set uses
 * to open it.
 */
package com.ralratra.slidingmenu.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralratra.News.R;

public class Right_set_about extends Activity {
	TextView  rsa_txt_back,rsa_txt_title;
	ImageView rsa_img_back;
	RelativeLayout rsa_rl_box;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.right_set_about);	
		this.rsa_txt_back=(TextView) findViewById(R.id.rsa_txt_back);
		this.rsa_img_back=(ImageView) findViewById(R.id.rsa_img_back);	
		this.rsa_rl_box=(RelativeLayout)findViewById(R.id.rsa_rl_box);
		this.rsa_txt_title=(TextView) findViewById(R.id.rsa_txt_title);
        // Reads the same file and key as Right_set, defaulting to day colours when the flag is
        // unset.
        boolean night = getApplication().getSharedPreferences("default_night", MODE_PRIVATE).getBoolean("default_night", false);
        ImageView img_night= (ImageView) findViewById(R.id.imageView_night_about);
        if (night) {
        	rsa_txt_back.setTextColor(getResources().getColor(R.color.night_title_color));
        	rsa_img_back.setBackgroundResource(R.drawable.left_arrow_night);
	        img_night.setVisibility(View.VISIBLE);
			rsa_rl_box.setBackgroundResource(R.color.black);
			rsa_txt_title.setTextColor(getResources().getColor(R.color.night_title_color));
        } else {
        	rsa_txt_back.setTextColor(getResources().getColor(R.color.title_red));
        	rsa_img_back.setBackgroundResource(R.drawable.left_arrow);
	        rsa_rl_box.setBackgroundResource(R.color.white);
	        rsa_txt_title.setTextColor(getResources().getColor(R.color.title_red));
	        img_night.setVisibility(View.GONE);
        }		
		TextView textView_content1=(TextView)findViewById(R.id.textview_about_content1);
		TextView textView_content2=(TextView)findViewById(R.id.textview_about_content2);
		// Both texts come from string resources, so the content is edited there, not in code.
		textView_content1.setText(R.string.about_content1);
		textView_content2.setText(R.string.about_content2);
	}
	/**
	 * Returns false for every key; only back finishes the activity, with the push_right animation.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		}
		return false;
	}
	/**
	 * Public with a View parameter so a layout onClick attribute can call it; it exits the same
	 * way as the back key.
	 */
	public void titlebreakonclick(View view){
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

}
