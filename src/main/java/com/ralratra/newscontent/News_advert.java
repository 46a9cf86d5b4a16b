/*
 * Shows, in a full-screen WebView, the carousel advert page whose URL PagerFragment.imageadvertUrl
 * holds at creation. Back closes the screen with a slide animation.
 */
package com.ralratra.newscontent;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralratra.News.R;
import com.ralratra.viewpager.PagerFragment;

/** Shows the page of a carousel advert (PagerFragment.imageadvertUrl). */
public class News_advert extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		// With a WebViewClient set, links open inside this WebView instead of in another app.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(PagerFragment.imageadvertUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the screen, even after links were followed inside the page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
