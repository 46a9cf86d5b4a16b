/*
 * Shows a news item's pictures as a swipeable gallery, one caption per page, with a header for
 * night mode, favourites, sharing and saving the current picture. onCreate reads the night flag
 * and styles the header, then copies the news id and type from PushUtils into AnalysisJSON static
 * fields. Next, IsCollection checks the favourites database. Then the item's JSON is taken from
 * the "NewsContent" preferences cache, or fetched by getnews when it is not cached. setData parses
 * it into AnalysisJSON and installs ImagePagerAdapter. Share, favourite and download all read
 * those AnalysisJSON fields, so they hold this item's values only after setData has succeeded.
 */
package com.ralratra.newscontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.push.PushUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralratra.News.R;
import com.ralratra.http.httpUtil;
import com.ralratra.imageloader.BaseActivity;
import com.ralratra.slidingmenu.fragment.LeftFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class News_imgspaper extends Activity {
	ViewPager pager;
	TextView textViewcont;
	TextView textViewmax;
	String newsImgURL;
	String json;
	RelativeLayout rl_title_box;
	private SharedPreferences preferencesNews;
	// 头部
	ImageView img_night, img_share, img_collection, np_img_back, np_img_moon;
	TextView np_txt_back;
	/**
	 * Copy of the "default_night" preference; it picks the day or night icon variants here and in
	 * the favourite handlers.
	 */
	boolean night;
	SharedPreferences preferences;
	SharedPreferences.Editor editornight;
	/**
	 * Kept so the night toggle can run onCreate again with the same bundle.
	 */
	Bundle bd;
	/**
	 * True when the current news id has a favourites row; set by IsCollection and flipped by
	 * ly_collectonclick.
	 */
	boolean collectTF=false;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_pagerimgs);
		np_img_back = (ImageView) findViewById(R.id.np_img_back);
		np_txt_back = (TextView) findViewById(R.id.np_txt_back);
		bd = savedInstanceState;
		np_img_moon = (ImageView) findViewById(R.id.np_img_moon);
		rl_title_box = (RelativeLayout) findViewById(R.id.rl_title_box);

		// 初始化Sharesdk
		ShareSDK.initSDK(this);
		// 分享
		img_share = (ImageView) findViewById(R.id.img_share);
		img_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ly_shareonclick();
			}
		});

		// 收藏
		img_collection = (ImageView) findViewById(R.id.img_collection_ok);
		img_collection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ly_collectonclick();
			}
		});


		// 夜间模式
		np_img_moon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each branch writes the opposite flag, reads it back into night, then reruns
				// onCreate, which sets the layout again, restyles the whole header from the new
				// flag and reloads the data.
				if (night) {
					LeftFragment.night = false;
					np_img_back.setBackgroundResource(R.drawable.left_arrow);
					np_txt_back
							.setTextColor(getResources().getColor(R.color.title_red));
					img_night.setVisibility(View.GONE);
					editornight.putBoolean("default_night", false);
					editornight.commit();
					night = preferences.getBoolean("default_night", false);
					onCreate(bd);
				} else {
					LeftFragment.night = true;
					np_img_back.setBackgroundResource(R.drawable.left_arrow_night);
					np_txt_back.setTextColor(getResources().getColor(
							R.color.night_title_color));
					img_night.setVisibility(View.VISIBLE);
					editornight.putBoolean("default_night", true);
					editornight.commit();
					night = preferences.getBoolean("default_night", false);
					onCreate(bd);

				}

			}
		});

		// 判断是否处于夜间模式
		preferences = getApplication().getSharedPreferences("default_night",
				MODE_PRIVATE);
		editornight = preferences.edit();
		night = preferences.getBoolean("default_night", false);
		img_night = (ImageView) findViewById(R.id.imageView_night_imgspaper);

		if (night) {
			np_img_back.setBackgroundResource(R.drawable.left_arrow_night);
			np_txt_back.setTextColor(getResources().getColor(
					R.color.night_title_color));
			rl_title_box.setBackgroundResource(R.color.black);
			img_night.setVisibility(View.VISIBLE);
			img_share.setBackgroundResource(R.drawable.btn_share_night);
			np_img_moon.setBackgroundResource(R.drawable.btn_moon_night);
		} else {
			np_img_back.setBackgroundResource(R.drawable.left_arrow);
			np_txt_back.setTextColor(getResources().getColor(R.color.title_red));
			img_share.setBackgroundResource(R.drawable.btn_heart_night);
			rl_title_box.setBackgroundResource(R.color.white);
			img_share.setBackgroundResource(R.drawable.btn_share);
			np_img_moon.setBackgroundResource(R.drawable.btn_moon);
		}

		// Empty or failed image URIs show list_logo. RGB_565 uses 2 bytes per pixel instead of
		// ARGB_8888's 4, which halves bitmap memory for full-screen pages.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.list_logo)
				.showImageOnFail(R.drawable.list_logo).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		pager = (ViewPager) findViewById(R.id.imgcontent_pager);
		pager.setCurrentItem(0);

		// These must be set before IsCollection, the cache lookup and getnews, because all three
		// key on AnalysisJSON.Newsid.
		AnalysisJSON.Newsid = PushUtils.getLogText(this).toString();
		AnalysisJSON.type = PushUtils.getNewsType(this);
		
		//判断是否收藏了新闻
		IsCollection();
		
		preferencesNews = getSharedPreferences("NewsContent", MODE_PRIVATE);
		newsImgURL = getString(R.string.news_nenurl) + "getImagesList";
		// Null means the item was never fetched, or setData removed its entry after a failed
		// parse.
		String newsJson = preferencesNews.getString(AnalysisJSON.Newsid, null);
		if(newsJson == null){
		getnews(newsImgURL);
		}else{
		json = newsJson;
		setData(newsJson);
		}
	}
	
	/**
	 * A news item counts as a favourite when fetchDataByNewsId returns at least one row. If
	 * anything throws, the exception is swallowed, so collectTF and the icon keep their earlier
	 * values.
	 */
	public void IsCollection()
	{
		try {
			SQLOpenHelper mOpenHelper = new SQLOpenHelper(News_imgspaper.this);
			mOpenHelper.open();
		Cursor mCursor = mOpenHelper.fetchDataByNewsId(AnalysisJSON.Newsid);
		if (mCursor.getCount()==0) {
			collectTF=false;
			if (!night) {
				img_collection.setBackgroundResource(R.drawable.btn_heart);
				
			} else {
				img_collection.setBackgroundResource(R.drawable.btn_heartye);
			}
			
		} else {
			collectTF=true;
			if (!night) {
				img_collection.setBackgroundResource(R.drawable.btn_heart_ok);
			} else {
				img_collection.setBackgroundResource(R.drawable.btn_heart_nightok);
			}
			
		}
		mCursor.close();
		mOpenHelper.close();
		} catch (Exception e) {
		}

	}
	
	
	// 收藏
		@SuppressLint("SimpleDateFormat")
		public void ly_collectonclick(){
			// Deletes the row when collectTF is true, otherwise inserts one. collectTF and the
			// icon change only after the database call returns without throwing.
			try {
			SQLOpenHelper mOpenHelper = new SQLOpenHelper(News_imgspaper.this);
			mOpenHelper.open();
			if (collectTF) {
				mOpenHelper.deletenews(AnalysisJSON.Newsid);
				collectTF = false;
				toastinfo("取消收藏");
				if (!night){
					img_collection.setBackgroundResource(R.drawable.btn_heart);
				}else{
					img_collection.setBackgroundResource(R.drawable.btn_heartye);
				}
			} else {
				try {
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					String time = sDateFormat.format(new Date());
					// Row order is id, title, date (year-month-day), type. The title comes from
					// setData, so before the data loads it is whatever AnalysisJSON.title held
					// last.
					String[] data = { AnalysisJSON.Newsid,
							AnalysisJSON.title, time,
							AnalysisJSON.type + "" };
					mOpenHelper.insertData(data);
					toastinfo("收藏成功");
					if (!night){
					img_collection.setBackgroundResource(R.drawable.btn_heart_ok);
					}else{
						img_collection.setBackgroundResource(R.drawable.btn_heart_nightok);
					}
					collectTF = true;

				} catch (Exception e) {
				}
			}
			mOpenHelper.close();
			} catch (Exception e) {
			}
		}

	/**
	 * Title link, image and text come from the fields setData fills; imgpash is the first image
	 * URL.
	 */
	public void ly_shareonclick() {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.notification_logo, "示例资讯");
		// title标题
		oks.setTitle("示例资讯");
		// titleUrl 标题链接
		oks.setTitleUrl(AnalysisJSON.sharenewsURL);
		oks.setImageUrl(AnalysisJSON.imgpash);
		// text是分享文本
		oks.setText(AnalysisJSON.title + AnalysisJSON.sharenewsURL);
		// url分享链接
		oks.setUrl(AnalysisJSON.sharenewsURL);
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Fetches the image list for the current id. A successful response is cached, then parsed;
	 * setData drops it again when it cannot be read, so it is asked for again next time.
	 */
	private void getnews(String urlString) {
		RequestParams params = new RequestParams();
		params.put("titleId", AnalysisJSON.Newsid);
		httpUtil.get(urlString, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					json = content;
					SharedPreferences.Editor editor = preferencesNews.edit();
					editor.putString(AnalysisJSON.Newsid, content);
					editor.commit();
					setData(content);
				} catch (Exception e) {
					toastinfo("解析网络数据出错！");
				}

			}

			@Override
			public void onFailure(Throwable error) {
				// On failure no adapter is set, so the pager stays empty until the activity is
				// opened again.
				toastinfo("连接服务器失败！");
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Parses the news title and url, then lets AnalysisJSON fill imgurl and newscontent. The
	 * adapter is built from imgurl, and imgurl[0] becomes the share image, so an empty list throws
	 * at index 0. Any such error drops the cached reply and shows the parse error.
	 */
	private void setData(String json) {
		try {
			JSONObject jObject = new JSONObject(json);
			JSONObject newsObject = jObject.getJSONObject("news");
			AnalysisJSON.title = newsObject.getString("title");
			AnalysisJSON.sharenewsURL = newsObject.getString("url");
			// parseContent fills imgurl and newscontent; instantiateItem indexes both by the same
			// position, so newscontent needs at least as many entries as imgurl.
			AnalysisJSON.parseContent(json, AnalysisJSON.type);
			pager.setAdapter(new ImagePagerAdapter(AnalysisJSON.imgurl));
			AnalysisJSON.imgpash = AnalysisJSON.imgurl[0];
		} catch (Exception e) {
			preferencesNews.edit().remove(AnalysisJSON.Newsid).commit();
			toastinfo("解析网络数据出错");
		}
	}

	private void toastinfo(String message) {
		Toast.makeText(this, message,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Downloads the bytes and saves them under External Storage/News, named by the time to the
	 * second, then asks the media scanner to index the new file.
	 */
	private void downpic(String imgUrl) {
		httpUtil.get(imgUrl, new BinaryHttpResponseHandler() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSuccess(byte[] imgdata) {
				super.onSuccess(imgdata);
				try {
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd-HH-mm-ss");
					String time = sDateFormat.format(new Date());
					boolean sdCardExist = Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
					if (sdCardExist) {
						File sdcardDir = Environment.getExternalStorageDirectory();// 获取SD卡的目录
						File newsdir = new File(sdcardDir, "News");
						// mkdir returns false when the folder already exists, and the write below
						// still works in that case.
						newsdir.mkdir();
						File imagefile = new File(newsdir, time + ".jpg");
						FileOutputStream outputStream = new FileOutputStream(
								imagefile);
						// The finally block closes the stream even when write or flush throws; the
						// outer catch then swallows the error without a toast.
						try {
							outputStream.write(imgdata);
							outputStream.flush();
						} finally {
							outputStream.close();
						}
						Toast.makeText(getApplicationContext(),
								"图片下载成功,在News文件夹下", 10).show();
						// Builds the same path as imagefile so the scan targets the file just
						// written.
						String path = sdcardDir.toString() + "/" + "News" + "/"
								+ time + ".jpg";
						scanPhotos(path, getApplicationContext());
					} else {
						toastinfo("没有找到SD卡");
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Sends ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI so the system media index and gallery
	 * apps pick up the saved picture.
	 */
	public static void scanPhotos(String filePath, Context context) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(filePath));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	/**
	 * One page per image URL; the page count is the array length passed in.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images = new String[0];
		private LayoutInflater inflater;
		/**
		 * Total shown on every page as the denominator of the position counter.
		 */
		private int leng;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			leng = this.images.length;
			inflater = getLayoutInflater();

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.news_imgcontent_item,
					container, false);
			assert imageLayout != null;
			// These activity fields are overwritten by each page built, so afterwards they point
			// at the most recently instantiated page, which the pager may have built ahead of the
			// visible one.
			textViewcont = (TextView) imageLayout
					.findViewById(R.id.textView_piccont);
			textViewmax = (TextView) imageLayout
					.findViewById(R.id.textView_picmax);

			// Position is zero-based and shown one-based: the first of 5 pages shows "1" and "5".
			textViewcont.setText((position + 1) + "");
			textViewmax.setText(leng + "");

			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.imageView_pargernewsimg);

			TextView textView = (TextView) imageLayout.findViewById(R.id.textView_newsimgpager);

			textView.setText(AnalysisJSON.newscontent[position]);
			ImageView downimg = (ImageView) imageLayout
					.findViewById(R.id.imageView_downImage);
			// The listener ignores which page it sits on and saves the pager's current item, which
			// is the page on screen when tapped.
			downimg.setOnClickListener(new downnewspic());
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.progressbar_newsimg);
			BaseActivity.imageLoader.displayImage(images[position], imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough here.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation;
			// restoreState correspondingly does nothing.
			return null;
		}
	}

	public class downnewspic implements OnClickListener {
		@Override
		public void onClick(View v) {
			Toast.makeText(getApplicationContext(), "图片下载中...", 10)
					.show();
			// Uses the same imgurl array the adapter was built from, so the index matches the
			// visible page.
			String downpicurl = AnalysisJSON.imgurl[pager.getCurrentItem()];
			downpic(downpicurl);
		}
	}

	public void shareonclick(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), Title_menu.class);
		startActivity(intent);
	}

	public void titlebreakonclick(View v) {
		// Closes with the same slide-right animation the back key uses.
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes with the slide animation. False is returned for every key, including
		// back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
		}
		return false;
	}

	// 集成ShareSDK
	@Override
	protected void onDestroy() {
		// Matches the ShareSDK.initSDK call in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	};
}
