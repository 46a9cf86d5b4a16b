/*
 * Shows one image or video news article. onCreate reads the article id and type from PushUtils,
 * applies the stored night or day theme, then renders the article either from the JSON cached in
 * the "NewsContent" preferences under that id or, when nothing is cached, from a getnews HTTP
 * fetch that caches the reply first. setData fills the title and source line, passes the body
 * built by setStr to the WebView, gives the pager the first image found by getimgurl, and builds a
 * clickable related-news list. The title, share URL, image path and type also go into AnalysisJSON
 * statics, which the share button and the pager click read; onPause and onRestart save and put
 * back those statics around any related article opened from here. Favourites live in an
 * SQLOpenHelper table, and collectTF mirrors whether this id is stored there.
 */
package com.ralratra.newscontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.loopj.android.http.RequestParams;
import com.ralratra.News.R;
import com.ralratra.http.httpUtil;
import com.ralratra.imageloader.BaseActivity;
import com.ralratra.slidingmenu.activity.SlidingActivity;
import com.ralratra.slidingmenu.fragment.LeftFragment;
import com.ralratra.slidingmenu.fragment.Right_set;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News_imgsContent extends Activity implements OnClickListener{
	private QuickCommentBar qcBar;
	/**
	 * Raw response for the current article. setStr and getimgurl re-parse this field instead of a
	 * parameter, so both load paths in onCreate and getnews set it before calling setData.
	 */
	String json;
	/**
	 * Bundle from the first onCreate call, handed back in when the moon button rebuilds the
	 * screen.
	 */
	Bundle bd;
	SharedPreferences preferences;
	SharedPreferences.Editor editornight;
	private TextView textView_type;
	/**
	 * Night flag read from the "default_night" preferences; every colour and icon choice, and the
	 * white font wrapper in setStr, depends on it.
	 */
	boolean night;
	LinearLayout abnewslayout;
	ImageView img_back,ni_img_moon,img_collection,img_night,img_share;
	RelativeLayout rl_title_box;
	TextView textView_title,textView_time,txt_back;
	ProgressBar spinner;
	public static WebView web_content;
	ViewPager pager;
	private SharedPreferences preferencesNews;
	String Newsid=null;
	public static String imgpash=null;
	/**
	 * True when Newsid has a favourites row; set by IsCollection and flipped by ly_collectonclick,
	 * it decides whether a heart click deletes or inserts.
	 */
	boolean collectTF=false;
	/**
	 * Filled by setData, so it stays null until the article JSON has been parsed.
	 */
	String title=null;
	int newstype;
	/**
	 * Parallel arrays for the related-news list; each list item's view id is its index into all
	 * three.
	 */
	String []abtitle,abtitleid,abtype;
	private String newsImgURL,newsURL;
	@Override
	@SuppressLint({ "NewApi", "InlinedApi" })
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_imgscontent);
		img_back= (ImageView)findViewById(R.id.img_back);
		txt_back=(TextView)findViewById(R.id.txt_back);
		bd=savedInstanceState;
		img_share = (ImageView)findViewById(R.id.img_share);
		rl_title_box=(RelativeLayout)findViewById(R.id.rl_title_box);
		ni_img_moon=(ImageView)findViewById(R.id.ni_img_moon);
		// Flips the stored night flag and copies it into LeftFragment.night, which onCreate does
		// not do, then re-runs onCreate with the same bundle. That call inflates the layout again,
		// re-reads the flag and reloads the article, from the cache when it is there, so the icon
		// and colour changes made here are applied once more to the new views.
		ni_img_moon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(night){
					LeftFragment.night=false;
					img_back.setBackgroundResource(R.drawable.left_arrow);
					txt_back.setTextColor(getResources().getColor(R.color.title_red));
					img_night.setVisibility(View.GONE);
					editornight.putBoolean("default_night", false);
					editornight.commit();
					night=preferences.getBoolean("default_night",false);
					onCreate(bd);
				}else{
					img_back.setBackgroundResource(R.drawable.left_arrow_night);
					txt_back.setTextColor(getResources().getColor(R.color.night_title_color));
					LeftFragment.night=true;
					img_night.setVisibility(View.VISIBLE);
					editornight.putBoolean("default_night", true);
					editornight.commit();
					night=preferences.getBoolean("default_night",false);
					onCreate(bd);
				}
				
			}
		});
		img_collection =(ImageView)findViewById(R.id.img_collection_ok);
		// Paired with stopSDK in onDestroy.
		ShareSDK.initSDK(this);	
		abnewslayout=(LinearLayout)findViewById(R.id.layout_imgabnews);
		pager = (ViewPager) findViewById(R.id.pager_newsimgcontent);
		pager.setCurrentItem(0);
		// Endpoint for image articles; a video article switches it to getNewscontent below.
		newsImgURL=getString(R.string.news_nenurl)+"getImagesList";
		preferencesNews=getSharedPreferences("NewsContent", MODE_PRIVATE);	
		// The article id and type come from PushUtils and are copied into AnalysisJSON statics,
		// which the share and pager handlers read later; collect uses this screen's own copies.
		Newsid=PushUtils.getLogText(this).toString();
		AnalysisJSON.Newsid=Newsid;
		AnalysisJSON.type=newstype=PushUtils.getNewsType(this);
		spinner = (ProgressBar) findViewById(R.id.progressBar_newsimgcontent);
		spinner.setVisibility(View.VISIBLE);
		textView_title=(TextView)findViewById(R.id.textView_imgnewstitle);
		textView_time=(TextView)findViewById(R.id.textView_imgnewstime);
		web_content=(WebView)findViewById(R.id.web_imgcontent);
		web_content.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		web_content.setBackgroundColor(Color.TRANSPARENT); 
		textView_type=(TextView)findViewById(R.id.textView_imgnewstype);
		preferences=getSharedPreferences("default_night", MODE_PRIVATE);
		night=preferences.getBoolean("default_night",false);
		editornight=preferences.edit();
		img_night=(ImageView)findViewById(R.id.imageView_night_imgnewscontent);
		if(night){
			img_back.setBackgroundResource(R.drawable.left_arrow_night);
			txt_back.setTextColor(getResources().getColor(R.color.night_title_color));
			img_night.setVisibility(View.VISIBLE);
			LinearLayout layout=(LinearLayout)findViewById(R.id.linearLayout_imgcontentbg);
			layout.setBackgroundColor(getResources().getColor(R.color.black));
			textView_title.setTextColor(getResources().getColor(R.color.white));
			textView_time.setTextColor(getResources().getColor(R.color.white));
			rl_title_box.setBackgroundResource(R.color.black);
			img_share.setBackgroundResource(R.drawable.btn_share_night);
			ni_img_moon.setBackgroundResource(R.drawable.btn_moon_night);
			img_collection.setBackgroundResource(R.drawable.btn_heart_night);
			
		}else{
			img_back.setBackgroundResource(R.drawable.left_arrow);
			txt_back.setTextColor(getResources().getColor(R.color.title_red));
			img_night.setVisibility(View.GONE);
			LinearLayout layout=(LinearLayout)findViewById(R.id.linearLayout_imgcontentbg);
			layout.setBackgroundResource(R.color.white);
			rl_title_box.setBackgroundResource(R.color.white);
			img_share.setBackgroundResource(R.drawable.btn_share);
			ni_img_moon.setBackgroundResource(R.drawable.btn_moon);
			img_collection.setBackgroundResource(R.drawable.btn_heart);
		}
		// Type 3 marks a video article: it uses a different endpoint and shows a play icon over
		// the pager, and setStr and the pager click also treat it differently.
		if(AnalysisJSON.type==3){
			textView_type.setText("视频");
			newsImgURL=getString(R.string.news_nenurl)+"getNewscontent";
			ImageView imageView=(ImageView)findViewById(R.id.imageView_play);
			imageView.setVisibility(View.VISIBLE);
		}
		// A negative stored size becomes 5 and then 10 is added, so -1 gives 15 and 4 gives 14.
		int size = Right_set.getTextSize( getApplicationContext()  );
		if(size<0){size=5;}
		size=10+size;
		
		WebSettings webSettings = web_content.getSettings();
		// Uses cached resources even when stale and goes to the network only when nothing is
		// cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		web_content.getSettings().setDefaultFontSize(size);
		web_content.clearHistory();
		web_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// A cached response for this id skips the network; setData or setStr remove the entry
		// again if it fails to parse.
		String newsJson=preferencesNews.getString(Newsid, null);
		if(newsJson == null){
			getnews(newsImgURL);
		}else{
			json=newsJson;
			setData(newsJson);
		}
		// Needs only Newsid, so it runs without waiting for the network reply.
		IsCollection();
		
		img_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_shareonclick();
			}
		});
		img_collection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_collectonclick();
			}
		});
	}





	/**
	 * Toggles this article in the favourites table. It removes the row when collectTF is true;
	 * otherwise it inserts id, title, today's date as yyyy-MM-dd and type. The heart icon then
	 * follows the new state and night, so adding in day mode shows btn_heart_ok.
	 */
	@SuppressLint("SimpleDateFormat") 
	public void ly_collectonclick(){//收藏
		try {
            SQLOpenHelper mOpenHelper = new SQLOpenHelper(this);
            mOpenHelper.open();
            if(collectTF){
           	 mOpenHelper.deletenews(Newsid);
           	 collectTF=false;
           	 toastinfo("取消收藏");
           	 if(!(night)){
           		img_collection.setBackgroundResource(R.drawable.btn_heart);
           	 }else{
           		img_collection.setBackgroundResource(R.drawable.btn_heartye); 
           	 }
            }else{
            	try{
            		SimpleDateFormat sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd");  
            		String date   =   sDateFormat.format(new   Date());  
            		// These values belong to this screen, so an article opened from it does not
            		// change them; if setData has not run yet the title is null.
            		String[] data={Newsid,title,date,newstype+""};
            		mOpenHelper.insertData(data);
                     toastinfo("收藏成功");
                     if (!(night)) {
                        img_collection.setBackgroundResource(R.drawable.btn_heart_ok);
                     } else {
                        img_collection.setBackgroundResource(R.drawable.btn_heart_nightok);
                     }
                     // collectTF changes only after insertData returns, so an insert that throws
                     // leaves both the state and the icon as they were.
                     collectTF=true;
            	 }catch(Exception e){}
            }
            mOpenHelper.close();
        } catch (Exception e) {}
	}
	/**
	 * Sets collectTF and the heart icon from whether any row exists for Newsid; an empty cursor
	 * means the article is not collected.
	 */
	public void IsCollection(){
		try{
			SQLOpenHelper mOpenHelper = new SQLOpenHelper(this);
			mOpenHelper.open();
			Cursor cursor=mOpenHelper.fetchDataByNewsId(Newsid);
			if(cursor.getCount()==0){
				collectTF=false;
			if(night){
				img_collection.setBackgroundResource(R.drawable.btn_heartye);
			}else{
				img_collection.setBackgroundResource(R.drawable.btn_heart);
			}
			
		}else{
			if(night){
				img_collection.setBackgroundResource(R.drawable.btn_heart_nightok);	
				}else{
					img_collection.setBackgroundResource(R.drawable.btn_heart_ok);
				}	
				collectTF=true;
		}
		cursor.close();
		mOpenHelper.close();
		}catch(Exception e){}

	
	}
	/**
	 * Builds the share sheet from the AnalysisJSON statics rather than this screen's fields, so it
	 * depends on setData and getimgurl having run, or on onRestart having restored them. The text
	 * is the title followed directly by the URL.
	 */
	public void ly_shareonclick(){//分享
		OnekeyShare oks = new OnekeyShare();
		  oks.setNotification(R.drawable.notification_logo, "东北新闻网");
	      oks.setTitle("东北新闻网");
	      oks.setTitleUrl(AnalysisJSON.sharenewsURL);
	      oks.setImageUrl(AnalysisJSON.imgpash);
	      oks.setText(AnalysisJSON.title+AnalysisJSON.sharenewsURL);
	      oks.setUrl(AnalysisJSON.sharenewsURL);
	      oks.show(this);
	}
	/**
	 * Fetches the article with its id sent as titleId. onSuccess caches and renders the reply;
	 * onFailure only shows a toast and leaves the progress spinner visible.
	 */
	private void getnews(String urlString){
		 RequestParams params = new RequestParams();
         params.put("titleId", Newsid); 
         httpUtil.get(urlString, params, new AsyncHttpResponseHandler(){
             @Override
             public void onSuccess(String content){
                 try {
                	 json=content;
                	 // The response is cached before setData runs, and setData drops it again when
                	 // it cannot be read, so a malformed body is asked for again next time.
                	 SharedPreferences.Editor editor=preferencesNews.edit();
					 editor.putString(Newsid, content);
					 editor.commit();
                	 setData(content);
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
	private void toastinfo(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Parses the "news" object for title, share URL, source and publish time; source X and time T
	 * give "来源:X  T". A missing key throws JSONException, which drops the cached copy so the next
	 * open fetches again, while fields already shown stay on screen.
	 */
	private void setData(String json){
		try {
			JSONObject jsonObject=new JSONObject(json);
			jsonObject=jsonObject.getJSONObject("news");
			title=jsonObject.getString("title");
			AnalysisJSON.title=title;
			AnalysisJSON.sharenewsURL=jsonObject.getString("url");
			textView_title.setText(title);
			String time=jsonObject.getString("comeAddress");
			time="来源:"+time+"  ";
			time=time+jsonObject.getString("pubTime");
			textView_time.setText(time);
			String newscont="";
			newscont=setStr();
			// Wraps the body in a font element with 1.5em line height; with a null base URL the
			// page loads as about:blank.
			newscont = "<html><font style=\"line-height:1.5em;\" >"+newscont+"</font></html>"; 
			web_content.loadDataWithBaseURL(null, newscont, "text/html", "utf-8", null);
			web_content.setVisibility(View.VISIBLE);
			// The pager always gets exactly one page, whose URL is null when image download is off
			// or no image entry exists.
			String[] imgurl={getimgurl()};
		    pager.setAdapter(new ImagePagerAdapter(imgurl));
		    spinner.setVisibility(View.GONE);
		    // Parses the whole response again to reach the top-level abnews array, which sits
		    // beside news rather than inside it.
		    JSONArray jsonArray=new JSONObject(json).getJSONArray("abnews");
		    // An empty array adds no header and no items.
		    if(jsonArray.length()>0 ){
		    	abtitle=new String[jsonArray.length()];
		    	abtitleid=new String[jsonArray.length()];
		    	abtype=new String[jsonArray.length()];
		    	LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				  		 LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				 headerParams.gravity = Gravity.LEFT;  
				 headerParams.topMargin=dip2px(this,20);
				 TextView tView =new TextView(this);
				 tView.setText("相关新闻");
				 tView.setTextColor(Color.BLACK);
				 tView.setLayoutParams(headerParams); 
				 tView.setTextSize(20);
				 tView.setBackgroundColor(Color.parseColor("#e8eced"));
				 abnewslayout.addView(tView);
				 LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				  		 LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				 itemParams.gravity = Gravity.LEFT;
				 itemParams.topMargin=dip2px(this,20);
				 // Items end up with a 5dp top margin and a 10dp left margin.
				 itemParams.topMargin=dip2px(this,5);
				 itemParams.leftMargin=dip2px(this,10);
				 for(int i=0;i<jsonArray.length();i++){
					 abtitle[i]=jsonArray.getJSONObject(i).getString("title");
					 abtitleid[i]=jsonArray.getJSONObject(i).getString("titleId");
					 abtype[i]=jsonArray.getJSONObject(i).getString("type");
					 TextView textView =new TextView(this);
					 textView.setText(abtitle[i]);
					 textView.setLayoutParams(itemParams); 
					 // The loop index doubles as the view id, which textonclick uses to look up
					 // the clicked row.
					 textView.setId(i);
					 textView.setOnClickListener(new textonclick());
					 abnewslayout.addView(textView);
				 }
		    }
		} catch (JSONException e) {
			preferencesNews.edit().remove(Newsid).commit();
			toastinfo("解析网络数据出错(相关)");
		}
	}
	   /**
	    * Adds 0.5 before truncating to round to the nearest pixel: at density 1.5, 20dp gives 30.5
	    * and so 30px.
	    */
	   public static int dip2px(Context context, float dpValue) {//dp转px
	        final float scale = context.getResources().getDisplayMetrics().density;
	        return (int) (dpValue * scale + 0.5f);
	   }
	/**
	 * Builds the body HTML from news.content in json. Empty content hides the WebView and yields
	 * an empty body, or a bare white font wrapper in night mode.
	 */
	public String setStr(){
		String content="";
		try {
			JSONObject jsonObject=new JSONObject(json);
			jsonObject=jsonObject.getJSONObject("news");
			String newscont=jsonObject.getString("content");
			if(newscont!=null && !("".equals(newscont))){
				if(AnalysisJSON.type==3){
					try {
						// For videos only the text after the second <VIDEO> marker is kept, so
						// "a<VIDEO>b<VIDEO>c" yields "c". With fewer than two markers the index
						// fails, a toast shows and the full content is kept.
						newscont=newscont.split("<VIDEO>")[2];
					} catch (Exception e) {
						toastinfo("解析网络数据出错（视频）");
					}
					
				}
				 // Each newline becomes a closing paragraph tag.
				 newscont=newscont.replace("\n", "</p>");
							// Splitting on <strong> and closing every odd piece turns
							// "x<strong>y<strong>z" into "x<strong>y</strong>z", so the markers
							// are read as alternating opening tags.
							String[] pieces=newscont.split("<strong>");
							 for(int i=0;i<pieces.length;i++){
								 if(i%2==1){
									 content=content+"<strong>"+pieces[i]+"</strong>";
								 }else{
									 content=content+pieces[i];
								 }
							 }	
			}else{
				web_content.setVisibility(View.GONE);
			}
			 if(night){
				 content="<font color=\"white\">"+content+"</font>";
			 }
		} catch (JSONException e) {
			// On a parse failure the cached copy is removed so the next open fetches again, and
			// the method returns what it built so far, which is empty.
			preferencesNews.edit().remove(Newsid).commit();
			toastinfo("解析网络数据出错(内容)");
		}
		return content;
	}
	/**
	 * Image entries are used only while the "Set_downimg" setting, true by default, is on. The
	 * loop still walks every parsed entry after the first image has been taken.
	 */
	public String getimgurl(){
		String url=null;
		Boolean downimg = SettingUtils.get_down(this,"Set_downimg", true);
		Boolean imgtf=true;
		// Only the first image entry is used. The imgtf flag stops later entries from replacing
		// it, and AnalysisJSON.imgpash stays null when none is found.
		AnalysisJSON.imgpash=null;
		for (Content c : AnalysisJSON.parseContent(json,AnalysisJSON.type)) {
		    if (c.isImg() && downimg && imgtf) {
		    	url=c.getDetails();
		    	AnalysisJSON.imgpash=url;
		    	imgtf=false;
		    }	    
		}
		return url;
	}
	/**
	 * Opens the Title_menu screen; the share button itself calls ly_shareonclick.
	 */
	public void shareonclick(View view){
		Intent in=new Intent();
		in.setClass(getApplicationContext(), Title_menu.class);
		startActivity(in);
	}
	/**
	 * Closes this screen and starts SlidingActivity when SlidingActivity.openTF is false; the
	 * slide animation applies in both cases.
	 */
	public void titlebreakonclick(View view){
		this.finish();//关闭当前窗口
 		if(!(SlidingActivity.openTF)){
 			Intent intent=new Intent(this, SlidingActivity.class);
 			startActivity(intent);
 		}
		overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);		
	}
	 /**
	  * Back runs the same steps as titlebreakonclick. The method does not call the superclass and
	  * returns false for every key, back included.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode,KeyEvent event) { 
	        if((keyCode==KeyEvent.KEYCODE_BACK)) {
	        	this.finish();//关闭当前窗口
	    		if(!(SlidingActivity.openTF)){
	    			Intent intent=new Intent(this, SlidingActivity.class);
	    			startActivity(intent);
	    		}
	    		overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
	        }
	        return false;
	    }
	@Override
	public void onClick(View v) {
		if (v.equals(qcBar.getBackButton())) {
            finish();   
        }

	}
	/** This article's values of AnalysisJSON's shared fields, while an article opened from it is in front. */
	private Object[] shared;

	/**
	 * A snapshot is taken on every pause, so it holds this article's values before a related
	 * article opened from the list writes its own.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		shared = AnalysisJSON.keep();
	}

	/**
	 * onRestart runs only after the screen has been stopped, for example on return from a related
	 * article. It restores the snapshot before the share or pager handlers read it.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		AnalysisJSON.restore(shared);
	}

	@Override
    protected void onDestroy() {
        // Stops ShareSDK before the superclass teardown, pairing with initSDK in onCreate.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }
	/**
	 * Each page is one inflated item_pager_image view, and that view is also the page object,
	 * which is what isViewFromObject relies on.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private String[] images;
		private LayoutInflater inflater;	
		ImagePagerAdapter(String[] images) {
			this.images = images;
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
			View imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			imageView.setOnClickListener(new pagerimgonclick());
			// Each page has its own spinner, shown while the loader fetches and hidden on either
			// failure or completion.
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			BaseActivity.imageLoader.displayImage(images[position], imageView, SlidingActivity.options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						spinner.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}
				});		
			container.addView(imageLayout, 0);
			return imageLayout;
		}	
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}	
		/**
		 * The adapter keeps no state across saves: saveState returns null and restoreState ignores
		 * its input.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	private class pagerimgonclick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(AnalysisJSON.type==3){
				if(AnalysisJSON.videoUrl != null && !"".equals(AnalysisJSON.videoUrl)){
					try {
						Uri uri = Uri.parse(AnalysisJSON.videoUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						intent.setType("video/*"); 
						// setDataAndType sets both fields together, because setData or setType
						// alone clears the other.
						intent.setDataAndType( uri, "video/*" );
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					} catch (Exception e) {
						toastinfo("跳转至播放器出错");
					}	
				}else{
					toastinfo("视频URL为空");
				}
			}else{
				Intent in=new Intent();
				in.setClass(getApplicationContext(), News_imgspaper.class);
				startActivity(in);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}		
		}	
	}
	/**
	 * Opens a related article by writing its type and id into PushUtils, which the next screen's
	 * onCreate reads. Types 2 and 3 start another News_imgsContent and other types start
	 * NewsContent. This screen stays open underneath, which is why onPause and onRestart keep the
	 * AnalysisJSON values.
	 */
	public class textonclick implements OnClickListener{
		@Override
		public void onClick(View v) {
						int i=v.getId();
						int inttype=Integer.parseInt(abtype[i]);
						PushUtils.setNewsType(getApplicationContext(), inttype);
						PushUtils.setLogText(getApplicationContext(), abtitleid[i]);
						if(inttype==2 || inttype==3){
							startActivity(new Intent(getApplicationContext(),News_imgsContent.class));
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}else{
							startActivity(new Intent(getApplicationContext(),NewsContent.class));
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);	
						}		
		}
		
	}
}
