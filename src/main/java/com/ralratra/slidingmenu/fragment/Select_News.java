/*
 * Searches news by keyword and shows the results in a pull-to-refresh list styled for day or night
 * mode. A tap on the search icon or a pull-down calls select, which sends the edit-text keyword as
 * the "content" parameter in an asynchronous GET. getjosndata parses the reply into five parallel
 * arrays, getData copies them into row maps, and a fresh ItemAdapter draws them. Tapping a row
 * records its id and type through PushUtils and opens one of four detail screens chosen by type.
 * The night flag from shared preferences is applied in onCreate and again in onResume, and getView
 * reads it for every row.
 */
package com.ralratra.slidingmenu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Pelvaren.set.SettingUtils;
import com.baidu.push.PushUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralratra.News.R;
import com.ralratra.http.httpUtil;
import com.ralratra.imageloader.BaseActivity;
import com.ralratra.newscontent.NewsContent;
import com.ralratra.newscontent.News_imgsContent;
import com.ralratra.newscontent.News_imgspaper;
import com.ralratra.newscontent.News_special;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.xlist.view.XListView;
import com.xlist.view.XListViewFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 检索新闻
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class Select_News extends Activity implements XListView.IXListViewListener{
	// The five arrays share one index per result. getjosndata fills them and getData copies them
	// into list. They start empty, so getData adds no rows before the first search.
	String[] newstitle=new String[0];
	String[] newscontent=new String[0]; 
	String[] newsid=new String[0]; 
	String[] newspic=new String[0]; 
	String[] newstype=new String[0]; 
	// Rows behind the adapter. Each map holds the string keys img, title, content, newsid and
	// type, which onItemClick and getView read back.
	private List<Map<String, Object>> list=new ArrayList<Map<String, Object>>(); 
	private XListView mListView;
	ItemAdapter adapter; 
	// When false, getView skips image visibility and loading altogether. No shown code assigns it,
	// so it stays true.
	Boolean IspicTF=true;
	// Row count reported by the adapter. It is reset to 0 and raised once per row in getData, so
	// after a successful parse it equals list.size().
	private int leng=0;
	// Read in onCreate and onResume. getView checks it per row, so calling notifyDataSetChanged
	// recolours the rows.
	boolean night;
	SharedPreferences preferences;
	LinearLayout xi_ll_out_box;
	RelativeLayout sn_rl_box;
	ImageView img_night;
	TextView sn_txt_back;
	ImageView sn_img_back
	;
	TextView textview_videolisttitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.select_news);
		sn_img_back=(ImageView) findViewById(R.id.sn_img_back);
		sn_txt_back=(TextView) findViewById(R.id.sn_txt_back);
		xi_ll_out_box=(LinearLayout) findViewById(R.id.xi_ll_out_box);
		sn_rl_box=(RelativeLayout) findViewById(R.id.sn_rl_box);
		textview_videolisttitle=(TextView) findViewById(R.id.textview_videolisttitle);
		// The preferences file and the key are both "default_night". The default false gives day
		// styling when nothing has been stored.
		preferences=getApplication().getSharedPreferences("default_night",MODE_PRIVATE);
		night=preferences.getBoolean("default_night", false);
		img_night=(ImageView) findViewById(R.id.imageView_night_select);
		if(night){
			sn_img_back.setBackgroundResource(R.drawable.left_arrow_night);
			sn_txt_back.setTextColor(getResources().getColor(R.color.night_title_color));
			img_night.setVisibility(View.VISIBLE);
			sn_rl_box.setBackgroundResource(R.color.black);
			xi_ll_out_box.setBackgroundResource(R.color.black);
			textview_videolisttitle.setTextColor(getResources().getColor(R.color.night_title_color));
		}else{
			sn_img_back.setBackgroundResource(R.drawable.left_arrow);
			sn_txt_back.setTextColor(getResources().getColor(R.color.title_red));
			img_night.setVisibility(View.GONE);
			sn_rl_box.setBackgroundResource(R.color.white);
			xi_ll_out_box.setBackgroundResource(R.color.search_bg);
			textview_videolisttitle.setTextColor(getResources().getColor(R.color.title_red));
		}
		// Search endpoint, built from the base URL string resource plus "SearchNews". It is
		// assigned before any listener that can call select is registered.
		URL=getString(R.string.news_nenurl)+"SearchNews";
		// Shared by every getView call. It uses the imgdown placeholder for an empty URI or a
		// failed load, caches on disk, decodes as RGB_565 at 2 bytes per pixel, and fades in over
		// 1000 ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.imgdown)
		.showImageOnFail(R.drawable.imgdown)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(1000))
		.build();
		editText=(EditText) findViewById(R.id.editText_select);		
		
		imageView_select=(ImageView) findViewById(R.id.imageView_selectnews);
		imageView_select.setOnClickListener(new selectonclick());
		// Static footer flag, so every XListViewFooter sees it. It is cleared while this screen
		// lives and set back to true in onDestroy.
		XListViewFooter.footTF=false;
		mListView = (XListView) findViewById(R.id.xListView_selectnews);
		// Pull-up loading is enabled, but onLoadMore only stops the indicator. All results arrive
		// in one response.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		//点击跳转
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {				    
				try{
					// The click position is one ahead of the list index. Tapping position 1 reads
					// list index 0. Any exception here, such as a bad index, a missing key or a
					// non-numeric type, is caught and ignored, and nothing opens.
					Map<String, Object> newsmap=list.get(position-1);	
					// Id and type are passed on only through PushUtils. The Intents started below
					// carry no extras.
					PushUtils.setLogText(getApplicationContext(), newsmap.get("newsid").toString());
					String type=newsmap.get("type").toString();
					int inttype=Integer.parseInt(type);
					PushUtils.setNewsType(getApplicationContext(), inttype);
					// Types 0 to 3 choose the detail screen, and any other value opens nothing.
					// For example, type "2" opens News_imgspaper.
					switch(inttype){
					case 0:									
						startActivity(new Intent(getApplicationContext(), NewsContent.class));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									 
						break;
					case 1:
						startActivity(new Intent(getApplicationContext(), News_special.class));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);				
					break;
					case 2:
						startActivity(new Intent(getApplicationContext(), News_imgspaper.class));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
					case 3:
						startActivity(new Intent(getApplicationContext(), News_imgsContent.class));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
					}
			
				}catch (Exception e) {
				}		
							
			}
		});
	
	}
	
	// With an empty keyword no request is sent. onLoad is therefore called directly, because no
	// onFinish will arrive to stop the refresh animation.
	private void select(){
		String newstr=editText.getText().toString();
		if("".equals(newstr)||newstr==null){
			toastinfo("关键词为空");			
			onLoad();
		}else{
			RequestParams params = new RequestParams();
			params.put("content", newstr);						
			getnews(URL, params);
		}
	}
	
	// onFinish runs after both onSuccess and onFailure, so the refresh indicator stops on every
	// outcome.
	private void getnews(String url,RequestParams params){
		httpUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				getjosndata(response);			
			}
			@Override
			public void onFailure(Throwable error) {
				toastinfo("连接服务器失败！");
			}
			@Override
			public void onFinish() {				
				onLoad();
			}		
		});
	}
	
	// Expects a top-level object with a "news" array whose elements carry title, newsAbstract,
	// newsId, img and type. A missing key or malformed JSON throws and lands in the catch. An
	// empty array only shows a toast and leaves the previous results and adapter in place.
	private void getjosndata(String newsjson){
		try{
			JSONObject jsonobject = new JSONObject(newsjson);
			JSONArray newsarray=jsonobject.getJSONArray("news");
			if(newsarray.length()==0){
				toastinfo("没有找到新闻！");				
			}else{
				newsid=new String[newsarray.length()];
				newstitle=new String[newsarray.length()];
				newscontent=new String[newsarray.length()];
				newspic=new String[newsarray.length()]; 
				newstype=new String[newsarray.length()]; 
				for (int i = 0; i < newsarray.length(); i++) {
					newstitle[i]=newsarray.getJSONObject(i).getString("title");
					newscontent[i]=newsarray.getJSONObject(i).getString("newsAbstract");
					newsid[i]=newsarray.getJSONObject(i).getString("newsId");
					newspic[i]=newsarray.getJSONObject(i).getString("img");
					newstype[i]=newsarray.getJSONObject(i).getString("type");
				}
				// Clearing list and resetting leng before getData makes a new search replace the
				// old rows rather than append. For example, 3 results followed by 5 results gives
				// 5 rows, not 8.
				list.clear();
				leng=0;
				getData();
				// A new adapter is built for each search and stored in the field so onResume can
				// refresh it.
				adapter=new ItemAdapter();
				mListView.setAdapter(adapter);
			}	
		} catch (Exception e) {
			toastinfo("解析网络数据出错！");
			onLoad();
		}
			
	}

	ImageView imageView_select;	
	EditText editText;
	private void toastinfo(String str){
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}
	// Copies index i of each array into one map, in array order, so list order matches the server
	// order.
	private void getData(){
		for(int i = 0; i < newstitle.length; i++){
			Map<String,Object> map = new HashMap<String,Object>();    			
			//加载图片
			map.put("img",newspic[i]);   
    		map.put("title", newstitle[i]);				   		
    		map.put("content", newscontent[i]);
    		map.put("newsid", newsid[i]);
    		map.put("type", newstype[i]);
    		list.add(map);
    		leng++;
		}
	}

	// Back closes the screen with the slide animation. The method returns false for every key,
	// including back.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}		
		return false;
	}
	
	// The public signature taking a View matches what an android:onClick handler needs. It exits
	// the same way as the back key.
	public void titlebreakonclick(View v){	
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// Ends both the refresh and load-more animations and stamps the current local time as the
	// refresh time, in the pattern "yyyy-MM-dd  HH:mm:ss" with two spaces.
	String URL;@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
		"yyyy-MM-dd  HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		mListView.setRefreshTime(date);		
	}
	
	@Override
	public void onRefresh() {
		select();
		
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}
	DisplayImageOptions options;
	// Fades an image in over 500 ms only the first time its URI finishes loading. The static
	// synchronized list outlives adapters and activity instances and grows with each distinct URI,
	// so a URI seen earlier in the process appears without the fade.
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	
	// Runs the search and then hides the soft keyboard from the edit text's window.
	public class selectonclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			select();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}		
	}
	
	@Override
	public void onDestroy(){
		XListViewFooter.footTF=true;
		super.onDestroy();
	}
	// Re-reads the night flag so a change made while this screen was in the background takes
	// effect on return. notifyDataSetChanged then recolours the visible rows.
	@Override
	protected void onResume() {
		super.onResume();
		night=preferences.getBoolean("default_night", false);
		if(night){
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			sn_img_back.setBackgroundResource(R.drawable.left_arrow_night);
			sn_txt_back.setTextColor(getResources().getColor(R.color.night_title_color));
			img_night.setVisibility(View.VISIBLE);
			sn_rl_box.setBackgroundResource(R.color.black);
			xi_ll_out_box.setBackgroundResource(R.color.black);
			textview_videolisttitle.setTextColor(getResources().getColor(R.color.night_title_color));
		}else{
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			img_night.setVisibility(View.GONE);
			sn_rl_box.setBackgroundResource(R.color.white);
			xi_ll_out_box.setBackgroundResource(R.color.search_bg);
			textview_videolisttitle.setTextColor(getResources().getColor(R.color.title_red));			
			sn_img_back.setBackgroundResource(R.drawable.left_arrow);
			sn_txt_back.setTextColor(getResources().getColor(R.color.title_red));
		}
	}
	

	// getCount returns leng rather than list.size(). getItem and getItemId both return the
	// position itself.
	class ItemAdapter extends BaseAdapter{
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();		
		@Override
		public int getCount() {
			return leng;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// Inflates only when no recycled view is given and stores the looked-up children in a
			// tag, so recycled rows skip findViewById.
			if (convertView == null) {
				v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.xlist_item, parent, false);
				holder = new ViewHolder();
				holder.text_title = (TextView) v.findViewById(R.id.textView_listtitle);
				holder.text_content = (TextView) v.findViewById(R.id.textView_listcontent);
				holder.text_type = (TextView) v.findViewById(R.id.textView_listtype);
				holder.image = (ImageView) v.findViewById(R.id.imageView_list);
				holder.txt_my_type=(TextView) v.findViewById(R.id.txt_my_type);
				holder.xi_rl_box=(RelativeLayout) v.findViewById(R.id.xi_rl_box);
				holder.rl_right=(RelativeLayout) v.findViewById(R.id.rl_right);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}		
			try{
				// Any exception while binding, such as a missing key or a non-numeric type, is
				// swallowed and leaves the row partly bound.
				Map<String, Object> newsmap=list.get(position);
				if(night){
					holder.text_title.setTextColor(getResources().getColor(R.color.night_title_color));
					holder.text_content.setTextColor(getResources().getColor(R.color.night_title_color));
				}else{
					holder.text_title.setTextColor(getResources().getColor(R.color.black));
					holder.text_content.setTextColor(getResources().getColor(R.color.black));
				}
				holder.text_title.setText(newsmap.get("title").toString());
				holder.text_content.setText(newsmap.get("content").toString());
				String type=newsmap.get("type").toString();
				int inttype=Integer.parseInt(type);
				String mytype="";
				// Type 0 and unknown types leave mytype empty, so the badge is hidden. Types 1, 2
				// and 3 show their label. For example, type "3" shows 视频.
				switch(inttype){
				case 0:
					//新闻 
					break;
				case 1:
					//专题
					mytype="专题";
					break;
				case 2:
					//图片
					mytype="图片";
					break;
				case 3:
					//视频
					mytype="视频";
					break;
				}
				if("".equals(mytype)){
					holder.txt_my_type.setVisibility(View.GONE);
					
				}else{
					holder.txt_my_type.setText(mytype);
					holder.txt_my_type.setVisibility(View.VISIBLE);
				}
				holder.text_type.setText(mytype);
				String img=newsmap.get("img").toString();
				if(IspicTF){
					// The image and its right-hand container are shown only when the URL is
					// non-empty.
					if(!("".equals(img))&&(img!=null)){
						holder.image.setVisibility(View.VISIBLE);
						holder.rl_right.setVisibility(View.VISIBLE);
					}else{
						holder.image.setVisibility(View.GONE);
						holder.rl_right.setVisibility(View.GONE);
					}
					// downimg decides whether images are fetched at all. Even a hidden image view
					// is passed to displayImage when downimg is true.
					if(holder.downimg){
						BaseActivity.imageLoader.displayImage(newsmap.get("img").toString(),holder.image,options, animateFirstListener);
					}	
				}
			}catch (Exception e) {
			}
			return v;
		}

		private class ViewHolder {		
			public TextView text_type,text_title,text_content,txt_my_type; 
			public ImageView image;
			/**
			 * Read once when a holder is created, from setting "Set_downimg" with default true.
			 * Recycled rows keep the value read when they were inflated.
			 */
			public Boolean downimg=SettingUtils.get_down(getApplicationContext(), "Set_downimg",true);
			public RelativeLayout xi_rl_box,rl_right;
		}
	}

}
