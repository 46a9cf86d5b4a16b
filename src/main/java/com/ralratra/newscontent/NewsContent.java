/*
 * Shows one news article inside a WebView, together with its title, source line, related-news
 * links and share, favourite and night-mode buttons. onCreate reads the article id and type from
 * PushUtils and applies the saved day/night theme. It checks the favourites database, then loads
 * the article JSON either from a SharedPreferences cache keyed by id or from the server, which
 * then fills that cache. newsjsondata hands the JSON to setTitleData for the header and related
 * list, and to setStr for the HTML body. Title, share URL, share image and id live in
 * AnalysisJSON's static fields, which onPause and onRestart snapshot and restore around another
 * article opened from this one.
 */
package com.ralratra.newscontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.socialization.QuickCommentBar;

import com.Pelvaren.set.SettingUtils;
import com.baidu.push.PushUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralratra.News.R;
import com.ralratra.http.httpUtil;
import com.ralratra.slidingmenu.activity.SlidingActivity;
import com.ralratra.slidingmenu.fragment.LeftFragment;
import com.ralratra.slidingmenu.fragment.Right_set;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class NewsContent extends Activity implements OnClickListener {
	/**
	 * Static, so each new instance's onCreate repoints it at its own WebView; MyWebViewClient uses
	 * this field rather than its view argument.
	 */
	public static WebView web_content;
	LinearLayout abnewslayout,ll_title_time,ll_back;
	String[] abtitle;
	String[] abtitleid;
	String[] abtype;
	TextView textView_title,textView_time,nc_txt_back;
	public View view;
	/**
	 * Guide-overlay flags: when firstloding is true at onCreate, the gesture image is shown once
	 * and both flags are reset; firstdown records that the guide was tapped.
	 */
	public static boolean firstdown = false;
	public static boolean firstloding;
	// 存放json数据
	String json;
	/**
	 * Key for the JSON cache, the favourites table and the titleId request parameter.
	 */
	String Newsid = null;
	int newstype = 0;
	private SharedPreferences preferencesNews;
	public static boolean night = false;
	ProgressBar spinner;
	LinearLayout layout;
	RelativeLayout rl_box;
	ImageView btn_img_moon,nc_img_back;
	Editor editornight;
	SharedPreferences preferences;
	ImageView img_night,img_share,img_collection;
	private QuickCommentBar qcBar;
	private String title = null;
	@SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content);
		nc_img_back = (ImageView)findViewById(R.id.nc_img_back);
		nc_txt_back = (TextView)findViewById(R.id.nc_txt_back);
		// Kept so the moon button can rerun onCreate with the same bundle to rebuild the screen in
		// the other theme.
		bd = savedInstanceState;
		ll_title_time = (LinearLayout)findViewById(R.id.ll_title_time);
		btn_img_moon = (ImageView) findViewById(R.id.btn_img_moon);
		rl_box = (RelativeLayout)findViewById(R.id.rl_box);
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				titlebreakonclick();
			}
		});
		img_share = (ImageView)findViewById(R.id.img_share);
		img_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ly_shareonclick();
			}
		});
		img_collection = (ImageView)findViewById(R.id.img_collection);
		img_collection.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ly_collectonclick();
			}
		});
        ShareSDK.initSDK(this);
		try {
			newsURL = this.getString(R.string.news_nenurl) + "getNewscontent";
			// 数据保存方式 新闻id不变内容就不变
			preferencesNews = this.getSharedPreferences("NewsContent", MODE_PRIVATE);
			// The id that textonclick, or whatever opened this screen, stored in PushUtils just
			// before starting this activity.
			Newsid = PushUtils.getLogText(this).toString();
			// Mirrored into AnalysisJSON before IsCollection runs, because that query reads the id
			// from there.
			AnalysisJSON.Newsid = Newsid;
			spinner = (ProgressBar) findViewById(R.id.progressBar_newscontent);
			web_content = (WebView) findViewById(R.id.web_content);
			// Software layer plus a transparent background lets the surrounding layout's day or
			// night colour show behind the page.
			web_content.setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 设置背景透明
			web_content.setBackgroundColor(Color.TRANSPARENT);

			abnewslayout = (LinearLayout) findViewById(R.id.layout_contentabnews);
			textView_title = (TextView) findViewById(R.id.textView_title);
			textView_time = (TextView) findViewById(R.id.textView_time);
			layout = (LinearLayout) findViewById(R.id.linearLayout_contentbg);
            preferences = getSharedPreferences("default_night", MODE_PRIVATE);
            night = preferences.getBoolean("default_night", false);
            editornight = preferences.edit();
			img_night = (ImageView) findViewById(R.id.imageView_night_content);
			if (night == true) {
				img_night.setVisibility(View.VISIBLE);
				nc_img_back.setBackgroundResource(R.drawable.left_arrow_night);
				nc_txt_back.setTextColor(getResources().getColor(R.color.night_title_color));
				layout.setBackgroundResource(R.color.black);
				textView_title.setTextColor(getResources().getColor(
						R.color.white));
				textView_time
						.setTextColor(getResources().getColor(R.color.white));
				rl_box.setBackgroundResource(R.color.black);
				img_share.setBackgroundResource(R.drawable.btn_share_night);
				btn_img_moon.setBackgroundResource(R.drawable.btn_moon_night);
				img_share.setBackgroundResource(R.drawable.btn_share_night);
				ll_title_time.setBackgroundResource(R.color.black);
			} else {
				nc_img_back.setBackgroundResource(R.drawable.left_arrow);
				nc_txt_back.setTextColor(getResources().getColor(R.color.title_red));
				rl_box.setBackgroundResource(R.color.white);
				img_night.setVisibility(View.GONE);
				img_share.setBackgroundResource(R.drawable.btn_share);
				layout.setBackgroundResource(R.color.white);
				btn_img_moon.setBackgroundResource(R.drawable.btn_moon);
				img_share.setBackgroundResource(R.drawable.btn_share);
				ll_title_time.setBackgroundResource(R.color.white);
			}
			// First-run guide: the overlay view is reused to show the gesture picture until
			// img_nightonclick handles a tap.
			if (firstloding) {
				firstloding = false;
				firstdown = false;
				img_night.setVisibility(View.VISIBLE);
				img_night.setImageResource(R.drawable.gesture2);
				img_night.setOnClickListener(new img_nightonclick());
			}
			// Toggles night mode by writing the flag, re-reading it into night, and calling
			// onCreate again. That call re-inflates the layout and re-applies every theme colour.
			// Because the article is now cached under its id, the body is rebuilt from the cache
			// instead of being requested again.
			btn_img_moon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (night == true) {
						// LeftFragment keeps its own static copy of the theme, so it is updated
						// here as well.
						LeftFragment.night = false;
						nc_img_back.setBackgroundResource(R.drawable.left_arrow);
						nc_txt_back.setTextColor(getResources().getColor(R.color.title_red));
						img_night.setVisibility(View.GONE);
						editornight.putBoolean("default_night", false);
						editornight.commit();
						night = preferences.getBoolean("default_night", false);
						onCreate(bd);
					} else {
						nc_img_back.setBackgroundResource(R.drawable.left_arrow_night);
						nc_txt_back.setTextColor(getResources().getColor(R.color.night_title_color));
						LeftFragment.night = true;
						img_night.setVisibility(View.VISIBLE);
						editornight.putBoolean("default_night", true);
						editornight.commit();
						night = preferences.getBoolean("default_night", false);
						onCreate(bd);
					}
				}
			});
			IsCollection();
			web_content.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
			// Font size is the stored setting plus 10, with any negative value treated as 5: a
			// stored 3 gives 13, and a missing or negative value gives 15.
			int size = Right_set.getTextSize(getApplicationContext());
			if (size < 0) {
				size = 5;
			}
			size = size + 10;
			web_content.getSettings().setDefaultFontSize(size);
			web_content.getSettings().setJavaScriptEnabled(true);
			web_content.clearHistory();
			// 设置网页自适应屏幕大小
			web_content.getSettings().setLayoutAlgorithm(
					LayoutAlgorithm.SINGLE_COLUMN);

			newstype = PushUtils.getNewsType(this);
			AnalysisJSON.type = newstype;

			// A cached string for this id skips the network; getnews fills this entry on success.
			String newsJson = preferencesNews.getString(Newsid, null);
			if (newsJson == null) {
				// 如果没有数据 发送网络请求
				getnews(newsURL);
			} else {
				newsjsondata(newsJson);
			}
			// Only long presses on an image start a download, but true is returned for every long
			// press, so no other long-press handling runs.
			web_content.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					HitTestResult result = ((WebView) v).getHitTestResult();
					int type = result.getType();
					if (type == WebView.HitTestResult.IMAGE_TYPE
							|| type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
							|| type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
						String imgUrl = result.getExtra().toString();
						downpic(imgUrl);
					}
					return true;
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Vibrates once (repeat index -1), then fetches the image bytes and writes them to a News
	 * folder on external storage under a timestamp name, registering the file with the media
	 * scanner.
	 */
	private void downpic(String imgUrl) {
		new Vibrate(getApplicationContext()).playVibrate(-1); 
		Toast.makeText(getApplicationContext(), "图片下载中...", 10)
				.show();
		httpUtil.get(imgUrl, new BinaryHttpResponseHandler() {
			@SuppressLint("SimpleDateFormat")
			@Override
			// 下载成功后需要执行的操作
			public void onSuccess(byte[] data) {
				super.onSuccess(data);
				try {
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd-HH-mm-ss");
					// The name has second resolution, so a second download within the same second
					// gets the same name and replaces the first file.
					String fileName = sDateFormat.format(new Date());
					// 判断sd卡是否存在
					boolean SDCardExist = Environment.getExternalStorageState()
							.equals(android.os.Environment.MEDIA_MOUNTED);
					if (SDCardExist) {
						File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
						// 建立News文件夹
						File dir = new File(sdDir, "News");
						// mkdir simply returns false when the folder already exists, so repeat
						// downloads reuse it.
						dir.mkdir();
						File file = new File(dir, fileName + ".jpg");
						FileOutputStream fout = new FileOutputStream(file);
						try {
							fout.write(data);
							fout.flush();
						} finally {
							// Closing in finally releases the file even when the write throws; the
							// outer catch then swallows the error and the success toast is
							// skipped.
							fout.close();
						}
						Toast.makeText(getApplicationContext(), "图片下载成功,在News文件夹下",
								10).show();
						String filePath = sdDir.toString() + "/" + "News"
								+ "/" + fileName + ".jpg";
						scanPhotos(filePath, getApplicationContext());
					} else {
						toastinfo("没有找到SD卡");
					}

				} catch (Exception e) {

				}
			}

		});
	}

	/**
	 * Broadcasts a scan request so the saved picture appears in gallery apps without waiting for a
	 * full media rescan.
	 */
	public static void scanPhotos(String filePath, Context context) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(filePath));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	/**
	 * The clicked view's id is its index into the abtitle/abtitleid/abtype arrays built in
	 * setTitleData. Type and id go into PushUtils for the next screen's onCreate. Types 2 and 3
	 * open the image-article screen; everything else opens another NewsContent.
	 */
	public class textonclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			int i = v.getId();
			int inttype = Integer.parseInt(abtype[i]);
			PushUtils.setNewsType(getApplicationContext(), inttype);
			PushUtils.setLogText(getApplicationContext(), abtitleid[i]);
			if (inttype == 2 || inttype == 3) {
				startActivity(new Intent(getApplicationContext(), News_imgsContent.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
			} else {
				startActivity(new Intent(getApplicationContext(), NewsContent.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	public void menuonclick(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), Title_menu.class);
		startActivity(intent);
	}

	private String newsURL;

	/**
	 * Reads the title, share URL and first image that setTitleData and setStr placed in
	 * AnalysisJSON for the article on screen.
	 */
	public void ly_shareonclick() {
		
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.notification_logo, "示例资讯");
		oks.setTitle("示例资讯");
		oks.setTitleUrl(AnalysisJSON.sharenewsURL);
		oks.setImageUrl(AnalysisJSON.imgpash);
		oks.setText(AnalysisJSON.title+AnalysisJSON.sharenewsURL);
		oks.setUrl(AnalysisJSON.sharenewsURL);
		oks.show(NewsContent.this);
	
	}

	/**
	 * Mirrors whether Newsid has a row in the favourites table; IsCollection sets it and
	 * ly_collectonclick flips it.
	 */
	private Boolean collectTF = false;//判断是否已经收藏

	@SuppressLint("SimpleDateFormat")
	public void ly_collectonclick() {
		try {
			SQLOpenHelper mOpenHelper = new SQLOpenHelper(NewsContent.this);
			mOpenHelper.open();
			if (collectTF) {//已收藏
				mOpenHelper.deletenews(Newsid);
				collectTF = false;
				toastinfo("取消收藏");
				if (!night)
					img_collection.setBackgroundResource(R.drawable.btn_heart);
				else
					img_collection.setBackgroundResource(R.drawable.btn_heartye);
			} else {//未收藏
				try{
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					String time = sDateFormat.format(new Date());
					String[] data = { Newsid, title,
							time, newstype + "" };
					mOpenHelper.insertData(data);
					toastinfo("收藏成功");
					if (!night)
						img_collection.setBackgroundResource(R.drawable.btn_heart_ok);
					else
						img_collection.setBackgroundResource(R.drawable.btn_heart_nightok);
					collectTF = true;
				}catch (Exception e){}

			}
			mOpenHelper.close();
		}catch (Exception e){}
	}

	/**
	 * A cursor with zero rows for the id means the article is not yet collected; any other count
	 * marks it as collected and picks the filled heart for the current theme.
	 */
	public void IsCollection(){
		try{
			SQLOpenHelper mOpenHelper = new SQLOpenHelper(NewsContent.this);
			mOpenHelper.open();
			Cursor cursor = mOpenHelper.fetchDataByNewsId(AnalysisJSON.Newsid);
			if (cursor.getCount() == 0) {
				collectTF = false;
				if (night)
					img_collection.setBackgroundResource(R.drawable.btn_heartye);
				else
					img_collection.setBackgroundResource(R.drawable.btn_heart);
			} else {
				if (night)
					img_collection.setBackgroundResource(R.drawable.btn_heart_nightok);
				else
					img_collection.setBackgroundResource(R.drawable.btn_heart_ok);
				collectTF = true;
			}
			cursor.close();
			mOpenHelper.close();
		}catch (Exception e){}
	}

	Bundle bd;

	/**
	 * Converts dp to pixels rounding half up: 10 dp at density 1.5 gives (int)(15 + 0.5) = 15, and
	 * at density 2.75 gives (int)(27.5 + 0.5) = 28.
	 */
	public static int dip2px(Context mContext, float dpValue){
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * The first tap swaps in the second guide picture and disables further taps. In day mode the
	 * overlay is then hidden; in night mode it stays visible.
	 */
	private class img_nightonclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (!firstdown) {
				img_night.setImageResource(R.drawable.imgdown);
				firstdown = true;
				img_night.setClickable(false);
				if (!night)
					img_night.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Attached only on 4.4 releases (see newsjsondata). After the page loads it runs
	 * AutoResizeImage, defined in setStr's script, on every img with a maximum width of 280. The
	 * SDK level is pasted into the script as a number, so the page itself checks for 19 or higher.
	 */
	class MyWebViewClient extends WebViewClient {
		boolean scaleChangedRunnablePending = false;

		@Override
		public void onPageFinished(WebView view, String url) {
			int imgwidth = 280;
			web_content.setWebChromeClient(new WebChromeClient());
			web_content
					.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++) {if("
							+ android.os.Build.VERSION.SDK_INT + ">=19){AutoResizeImage("+imgwidth+",0,objs[i]);}}})()");
			super.onPageFinished(view, url);
		}
	}

	/**
	 * On success the response is cached before parsing; setTitleData removes that entry if the
	 * JSON turns out malformed, so the next open fetches it again.
	 */
	private void getnews(String urlString) {
		RequestParams params = new RequestParams();
		params.put("titleId", Newsid);
		httpUtil.get(urlString, params, new AsyncHttpResponseHandler() {
			@Override
			// 当http请求成功的时候，将json字符串进行解析
			public void onSuccess(String response) {
				try {
					// 先保存，解析出错时setTitleData会删除，下次重新请求
					Editor editor = preferencesNews.edit();
					editor.putString(Newsid, response);
					editor.commit();
					newsjsondata(response);
				} catch (Exception e) {
					toastinfo("解析网络数据出错！");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				toastinfo("连接服务器失败！");
			}

			@Override
			public void onFinish() {
			}

		});

	}

	/**
	 * The pattern alternates off and on in milliseconds: wait 800, buzz 200, wait 400, buzz 100.
	 */
	public class Vibrate {
		static final String TAG = "GameEngine";
		Vibrator vibrator;
		long[] pattern = { 800, 200, 400, 100 }; // 停止 开启 停止 开启

		public Vibrate(Context context) {
			vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
		}

		/**
		 * type is the repeat index into pattern; -1 plays it once.
		 */
		public void playVibrate(int type) {
			vibrator.vibrate(pattern, type);
		}

		public void Stop() {
			vibrator.cancel();
		}
	}

	/**
	 * json must be set first because setTitleData and setStr both parse this field. The body is
	 * wrapped in a font tag with 1.5em line height and loaded with no base URL.
	 */
	private void newsjsondata(String data) {
		json = data;
		setTitleData();
		web_content.loadDataWithBaseURL(null,
				"<html><font style=\"line-height:1.5em;\" >" + setStr()
						+ "</font></html>", "text/html", "utf-8", null);
		String release = android.os.Build.VERSION.RELEASE;
		if (release.startsWith("4.4")) {
			web_content.setWebViewClient(new MyWebViewClient());
		}
	}

	@SuppressLint("ResourceAsColor")
	private void setTitleData() {
		try {
			JSONObject jobject = new JSONObject(json);
			jobject = jobject.getJSONObject("news");
			title = jobject.getString("title");
			AnalysisJSON.title = title;
			AnalysisJSON.sharenewsURL = jobject.getString("url");
			AnalysisJSON.time = jobject.getString("pubTime");

			textView_title.setText(title);
			textView_time.setText("来源:" + jobject.getString("comeAddress") + "  "
					+ jobject.getString("pubTime"));

			spinner.setVisibility(View.GONE);
			// 获取到ABnews
			JSONArray abat = new JSONObject(json).getJSONArray("abnews");
			if (abat.length() > 0) {

				abtitle = new String[abat.length()];
				abtitleid = new String[abat.length()];
				abtype = new String[abat.length()];
				/************************** 代码设置新闻页面相关新闻 ***************************/
				int rim = dip2px(NewsContent.this, 10);
				LayoutParams itemParams = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				LayoutParams headerParams = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				headerParams.gravity = Gravity.LEFT;
				headerParams.topMargin = dip2px(NewsContent.this, 20);
				TextView atextview = new TextView(this);
				atextview.setText("相关新闻");
				atextview.setTextSize(20);
				atextview.setLayoutParams(headerParams);
				atextview.setTextColor(Color.BLACK);
				atextview.setBackgroundColor(Color.parseColor("#e8eced"));
				abnewslayout.addView(atextview);
				itemParams.gravity = Gravity.LEFT;
				itemParams.leftMargin = rim;
				itemParams.topMargin = dip2px(NewsContent.this, 5);
				for (int i = 0; i < abat.length(); i++) {
					abtitle[i] = abat.getJSONObject(i).getString("title");
					abtitleid[i] = abat.getJSONObject(i).getString("titleId");
					abtype[i] = abat.getJSONObject(i).getString("type");
					TextView textView = new TextView(this);
					textView.setText(abtitle[i]);
					textView.setLayoutParams(itemParams);
					// The id doubles as the array index that textonclick reads back.
					textView.setId(i);
					textView.setOnClickListener(new textonclick());
					abnewslayout.addView(textView);
				}
			}
		} catch (JSONException e) {
			preferencesNews.edit().remove(Newsid).commit();
			toastinfo("解析网络数据出错");
		}
	}

	private void toastinfo(String str) {
		Toast.makeText(NewsContent.this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds the article body: first a script defining AutoResizeImage, then each parsed item in
	 * order. Images are included only when the Set_downimg setting is on (default true), and the
	 * first one included becomes the share image instead of the default icon. In night mode text
	 * is wrapped in white. AutoResizeImage scales only down: a 560x420 image at maxWidth 280 gets
	 * Ratio 0.5 and becomes 280x210, a 200x100 one is left as is, and an image whose size reads 1
	 * or less is forced to 280x210.
	 */
	public String setStr() {
		StringBuffer con = new StringBuffer();
		Boolean downimg = SettingUtils.get_down(this, "Set_downimg", true);
		Boolean imgtf = true;
		String script;
		script = "<script type=\"text/javascript\">function AutoResizeImage(maxWidth,maxHeight,objImg){ var img = new Image(); img.src = objImg.src; var Ratio = 1; var w = img.width; var h = img.height; Ratio = maxWidth / w; if (w >1 && h >1){ if (Ratio<1){ w = w * Ratio; h = h * Ratio;} objImg.width = w; objImg.height =h; } else { objImg.width = maxWidth; objImg.height= 210; }} </script> ";
		con.append(script);
		// Reset so image ids restart at img1 on every render.
		imgcont = 0;
		AnalysisJSON.imgpash = "http://app.newsportal.example/icon/50.png";
		for (Content c : AnalysisJSON.parseContent(json,newstype)) {
			if (c.isImg()) {
				if (downimg){
					imgcont++;
					String str = "<div align=center><img  id=img" + imgcont + "  src=\"" + c.getDetails() + "\"   /></div>";
					if (imgtf){
						AnalysisJSON.imgpash = c.getDetails();
						imgtf = false;
					}
					con.append(str);
				}
			} else {
				String str = c.getDetails();
				if (night)
					str = "<font color=\"white\">"+str+"</font>";
				con.append(str);
			}
		}
		return con.toString();
	}

	int imgcont = 0;

	// 返回
	public void titlebreakonclick() {
		finish();
		if (!SlidingActivity.openTF) {
			Intent intent = new Intent(NewsContent.this,SlidingActivity.class);
			startActivity(intent);
		}
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	// 返回按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the on-screen back button. false is returned for every key, so the
		// system's default handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (!SlidingActivity.openTF) {
				Intent intent = new Intent(NewsContent.this,SlidingActivity.class);
				startActivity(intent);
			}
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		}
		return false;
	}

	/** This article's values of AnalysisJSON's shared fields, while an article opened from it is in front. */
	private Object[] shared;

	/**
	 * Snapshot on every pause, because an article opened from here overwrites AnalysisJSON's
	 * static fields in its own onCreate.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		shared = AnalysisJSON.keep();
	}

	/**
	 * onRestart runs only when coming back after being stopped, so it always applies a snapshot
	 * taken by an earlier onPause.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		AnalysisJSON.restore(shared);
	}

	@Override
	protected void onDestroy() {

		// Pairs with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();

	}

	/**
	 * Finishes only when the clicked view is the comment bar's back button.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(qcBar.getBackButton())) {
			finish();
		}
	}
}
