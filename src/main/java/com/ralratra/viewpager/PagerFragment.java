/*
 * Shows one news column as a swipeable image carousel, with dot indicators and a caption, above a
 * pull-to-refresh list. onCreateView reads the column's ispic flag from SQLColumn and adds the
 * carousel header. It then renders any JSON cached for the column and calls updata, which starts a
 * refresh unless the last one was under ten minutes ago. onRefresh and onLoadMore send requests
 * through getnews, and getjosndata parses each reply into the shared list, leng and the carousel
 * arrays, then calls onLoad. downupTF, set just before each request, decides whether a reply
 * replaces the list or is appended to it.
 */
package com.ralratra.viewpager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.ralratra.newscontent.News_advert;
import com.ralratra.newscontent.News_imgsContent;
import com.ralratra.newscontent.News_imgspaper;
import com.ralratra.newscontent.News_special;
import com.ralratra.newscontent.SQLColumn;
import com.ralratra.slidingmenu.activity.SlidingActivity;
import com.ralratra.slidingmenu.fragment.LeftFragment;
import com.ralratra.slidingmenu.fragment.MainFragment;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.xlist.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PagerFragment extends Fragment implements XListView.IXListViewListener,
		MyViewPager.onSimpleClickListener {
	LayoutInflater _inflater;
	ViewGroup _container;
	Bundle _savedInstanceState;
	/**
	 * The news list; it carries two header views before the first row, which the item click
	 * listener subtracts.
	 */
	private XListView mListView;
	LinearLayout dot_box;
	/**
	 * One dot ImageView per carousel image, rebuilt by each ImagePagerAdapter constructor and
	 * indexed by page position in MyPageChangeListener.
	 */
	private List<View> dots;
	/**
	 * Keyed by titleId; holds the last reply that was fully parsed on the replace path, and is
	 * shown at creation before any network reply arrives.
	 */
	private SharedPreferences sharedpreNewsJSON;
	/**
	 * Keyed by newsid; true once that item was tapped, so getView draws its title gray.
	 */
	private SharedPreferences sharedpreOnclickNews;
	/**
	 * Keyed by titleId; the "MM:dd:HH:mm" time at which onRefresh last sent a request, read by
	 * updata and shown by onLoad.
	 */
	private SharedPreferences sharedpreUpdataTime;
	/**
	 * Opened on each request; its "Num" int is the item count asked for, 10 if unset.
	 */
	private SharedPreferences sharedpreradionum;
	/**
	 * Created only on the replace path of getjosndata, so it is null until the first full list
	 * arrives; onResume checks for that.
	 */
	private ItemAdapter adapter;
	TextView txt_news_title;
	private MyViewPager mPager;
	/**
	 * Touch tracking for the carousel: accumulated horizontal and vertical travel and the last
	 * accepted raw position.
	 */
	private float xDistance, yDistance, mLastMotionX, mLastMotionY;
	private boolean mIsBeingDragged = true;
	// 标记是上拉还是下拉
	boolean downupTF = true;

	// 最后一条新闻的id，上拉加载时使用
	String sinceId = null;
	// 获取新闻数据条数
	int loadcount = 10;

	// 图片链接
	String[] imageUrls = new String[] {};
	// 图片标题
	String[] imagetitle = new String[] {};
	// 轮播图id
	String[] imageNewsID = new String[] {};
	// 轮播图链接
	public static String imageadvertUrl;
	/**
	 * Link opened by onSimpleClick when a carousel entry has no newsId.
	 */
	String[] imageConnectURL = new String[] {};
	// 轮播图种类
	String[] imagetype = new String[] {};

	/**
	 * Row count reported by ItemAdapter.getCount; reset to 0 with list.clear() and incremented
	 * once per map added, so it tracks list.size().
	 */
	private int leng = 0;

	// 请求的路径
	String url;

	// 请求的栏目id
	private String titleId;
	// 栏目id
	String key_id = null;

	// 判断是否要加载图片
	Boolean IspicTF = true;
	// 轮播图数量
	int imagesCount = 0;

	/**
	 * Cursor 游标 SQLColumn 数据库管理类
	 * */
	Cursor mCursor;
	/**
	 * Opened and closed within onCreateView only, to read the column's ispic value.
	 */
	SQLColumn mOpenHelper;
	String newsJSON;

	/**
	 * The column id keys every SharedPreferences entry here and is sent as columnID with each
	 * request.
	 */
	public PagerFragment(String titleId) {
		this.titleId = titleId;

	}

	/**
	 * titleId stays null with this constructor.
	 */
	public PagerFragment() {
		super();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_inflater = inflater;
		_container = container;
		_savedInstanceState = savedInstanceState;
		// The preferences must be opened before the cache read and updata below, which read them.
		sharedpreNewsJSON = getActivity().getSharedPreferences("newsJSON",
				Activity.MODE_PRIVATE);
		sharedpreOnclickNews = getActivity().getSharedPreferences(
				"OnclickNews", Activity.MODE_PRIVATE);
		sharedpreUpdataTime = getActivity().getSharedPreferences("UpdataTime",
				Activity.MODE_PRIVATE);
		
		try {
			mOpenHelper = new SQLColumn(getActivity());
			mOpenHelper.open();
			mCursor = mOpenHelper.fetchDataByColumnId(titleId);
			// The column's ispic value decides whether list images are shown; any failure here,
			// including an empty cursor, leaves IspicTF at its default true and still closes both.
			mCursor.moveToFirst();
			int ispic = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("ispic")));
			if(ispic==0){
				IspicTF=false;
			}else{
				IspicTF=true;
			}
			mCursor.close();
			mOpenHelper.close();
		}catch (Exception e) {
			if (mCursor != null)
				mCursor.close();
			mOpenHelper.close();
		}
		// 请求地址
		url = getActivity().getString(R.string.news_nenurl) + "getColumnList";
		View view = inflater.inflate(R.layout.xlist, null);
		
		xListView_layout = (LinearLayout) view
				.findViewById(R.id.xListView_layout);
		mListView = (XListView) view.findViewById(R.id.xListView);
		// Both pull directions are enabled, so the list calls onRefresh and onLoadMore on this
		// fragment.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		if (LeftFragment.night) {
			xListView_layout.setBackgroundResource(R.color.black);
		} else {
			xListView_layout.setBackgroundResource(R.color.white);
		}
		// The carousel header is added here, before getjosndata sets any adapter; older ListView
		// versions refuse headers added after an adapter.
		addHeadView(inflater);
		mListView.setXListViewListener(this);
		// 列表监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// 列表前有两个头部视图
					int i = position - 2;
					// Example with 10 rows: tapping position 5 opens list index 3; tapping the
					// footer gives index 10, list.get throws and the outer catch makes the tap do
					// nothing.
					Map<String, Object> map = list.get(i);
					try {
						// Marked read before opening, so the title is gray when getView redraws
						// the row later.
						SharedPreferences.Editor editor = sharedpreOnclickNews.edit();
						editor.putBoolean(map.get("newsid").toString(), true);
						editor.commit();
					} catch (Exception e) {
					}
					// 记录用户点击的新闻
					PushUtils.setLogText(getActivity(), map.get("newsid")
							.toString());
					// 按新闻种类打开内容页
					String type = map.get("type").toString();
					// A non-numeric type throws here and the tap opens nothing. The Intents below
					// carry no extras; the id and type leave this code only through the two
					// PushUtils calls.
					int inttype = Integer.parseInt(type);
					PushUtils.setNewsType(getActivity(), inttype);
					// Each case grays the tapped row's title at once instead of waiting for a
					// redraw.
					switch (inttype) {
					case 0:// 0普通新闻
						TextView title = (TextView) view
								.findViewById(R.id.textView_listtitle);
						title.setTextColor(getResources().getColor(R.color.gray));
						startActivity(new Intent(getActivity(),
								NewsContent.class));
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 1:// 1专题新闻
						TextView title1 = (TextView) view
								.findViewById(R.id.textView_listtitle);
						title1.setTextColor(getResources().getColor(R.color.gray));
						startActivity(new Intent(getActivity(),
								News_special.class));
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 2:// 2为图片新闻
						// Image news rows use the xlist_imgitem layout, whose title has a
						// different id.
						TextView title0 = (TextView) view
								.findViewById(R.id.textView_imglisttitle);
						title0.setTextColor(getResources()
								.getColor(R.color.gray));
						startActivity(new Intent(getActivity(),
								News_imgspaper.class));
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 3:// 3为视频新闻
						TextView title2 = (TextView) view
								.findViewById(R.id.textView_listtitle);
						title2.setTextColor(getResources().getColor(R.color.gray));
						startActivity(new Intent(getActivity(),
								News_imgsContent.class));
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			}
		});

		// 获取新闻JSON
		String newsjson = sharedpreNewsJSON.getString(titleId, null);
		// downupTF is still true here, so the cached reply goes through the replace path and
		// rebuilds both adapters.
		if (newsjson != null && !"".equals(newsjson)) {
			getjosndata(newsjson);
		}
		//判断上次下载新闻时间
		updata();
		return view;
	}

	@SuppressLint("SimpleDateFormat")
	private void updata() {
		// Defaults to refreshing: a missing stored time, an unparsable one or a different month
		// all leave it true.
		boolean updataTF=true;
		try {
			String updatatime = sharedpreUpdataTime.getString(titleId, null);
			if(updatatime!=null)
			{
				// Splits the stored "MM:dd:HH:mm" into month, day, hour and minute strings
				// compared pairwise with the current time.
				String[] time=updatatime.split(":");
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
		                "MM:dd:HH:mm");
		         String[] timeNow= sDateFormat.format(new Date()).split(":");
		         // Minutes are only compared when month, day and hour all match; a stored time
		         // from an earlier hour on the same day leaves updataTF at true. Example: stored
		         // 05:12:09:40, now 05:12:09:47 gives minuteDiff 7, so no refresh.
		         if (time[0].equals(timeNow[0])) {
					if (time[1].equals(timeNow[1])) {
						if (time[2].equals(timeNow[2])) {
							int minuteDiff = Integer.parseInt(timeNow[3])
									- Integer.parseInt(time[3]);
							if(minuteDiff<10){
								updataTF=false;
							}
							else{
								updataTF=true;
							}
						}
					}
				}
		         else{
		        	 updataTF=true;
		         }
			}
		}
		catch (Exception e) {
		}
		if(updataTF){
			mListView.startRefresh();
		}
	}
	// 绘制轮播图
	private void addHeadView(LayoutInflater inflater) {
		// The header holds the carousel pager, its caption and the dot container, all kept in
		// fields for the adapter and listener to update.
		View mHeadView = inflater.inflate(R.layout.fragment_head_view, null);
		txt_news_title = (TextView) mHeadView.findViewById(R.id.txt_news_title);
		dot_box = (LinearLayout) mHeadView.findViewById(R.id.dot_box);
		mPager = (MyViewPager) mHeadView.findViewById(R.id.fragment_view_pager);
		// MyViewPager reports taps as page positions to onSimpleClick.
		mPager.setOnSimpleClickListener(this);
		// Replaced whenever getjosndata builds a new adapter, so its oldPosition starts again at
		// 0.
		mPager.setOnPageChangeListener(new MyPageChangeListener());
		// Decides per move whether the gesture is horizontal; if so, the parent list is told not
		// to intercept, so the carousel can be swiped inside the vertical list.
		mPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The gesture detector is fed first so MyViewPager can still detect simple taps.
				mPager.getGestureDetector().onTouchEvent(event);
				float curX = event.getRawX();
				float curY = event.getRawY();
				switch (event.getAction()) {
				// No break: DOWN falls into MOVE with both diffs 0, so the equal-distance branch
				// claims the gesture right away. Example: a later move of dx 12, dy 3 keeps
				// xDistance greater, and the pager keeps the touch.
				case MotionEvent.ACTION_DOWN: {
					yDistance = xDistance = 0f;
					mLastMotionX = curX;
					mLastMotionY = curY;
				}
				case MotionEvent.ACTION_MOVE: {
					final float xDiff = Math.abs(curX - mLastMotionX);
					final float yDiff = Math.abs(curY - mLastMotionY);
					xDistance += xDiff;
					yDistance += yDiff;
					final float interval = xDistance - yDistance;
					if ((xDistance > yDistance)
							|| (Math.abs(xDistance - yDistance) < 0.00001f)) {
						mIsBeingDragged = true;
						mLastMotionX = curX;
						mLastMotionY = curY;
						v.getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						mIsBeingDragged = false;
						v.getParent()
								.requestDisallowInterceptTouchEvent(false);
					}
					break;
				}
				// Only CANCEL gives interception back to the parent here; UP is not handled.
				case MotionEvent.ACTION_CANCEL: {
					if (mIsBeingDragged) {
						v.getParent()
								.requestDisallowInterceptTouchEvent(false);
					}
					break;
				}
				}
				// Returning false lets the pager still handle the event for its own paging.
				return false;
			}
		});
		mListView.addHeaderView(mHeadView);
	}

	/**
	 * 轮播图监听
	 */
	@Override
	public void onSimpleClick(int position) {
		try {
			// A null or empty newsId marks an advert: its link goes into the static imageadvertUrl
			// before News_advert starts. A position beyond the arrays throws and is ignored.
			if (imageNewsID[position] == null || "".equals(imageNewsID[position])) {
				imageadvertUrl = imageConnectURL[position];
				startActivity(new Intent(getActivity(), News_advert.class));
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				// 0为普通新闻1为专题,2为图片,3为视频
				int inttype = Integer.parseInt(imagetype[position]);
				try {
					PushUtils.setLogText(getActivity(), imageNewsID[position]);
					PushUtils.setNewsType(getActivity(), inttype);
					switch (inttype) {
					case 0:
						startActivity(new Intent(getActivity(),
								NewsContent.class));
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 1:
						startActivity(new Intent(getActivity(),
								News_special.class));
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 2:
						startActivity(new Intent(getActivity(),
								News_imgspaper.class));
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 3:
						startActivity(new Intent(getActivity(),
								News_imgsContent.class));
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Pages for the carousel URLs. Creating one also rebuilds dot_box and dots, turns the first
	 * dot red and sets the caption, so imagetitle needs at least as many entries as images.
	 */
	public class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater = LayoutInflater.from(getActivity());
		/**
		 * Read once per adapter from the "Set_downimg" setting, default true; when false no image
		 * is requested and the spinner is hidden.
		 */
		public Boolean downimg = SettingUtils.get_down(getActivity(), "Set_downimg", true);

		ImagePagerAdapter(String[] images) {
			this.images = images;
			// Removing the old dots keeps the dot count equal to the new page count.
			dot_box.removeAllViews();
			dots = new ArrayList<View>();
			for (int i = 0; i < images.length; i++) {
				LinearLayout lin = (LinearLayout) LayoutInflater
						.from(getActivity()).inflate(R.layout.dot_view_layout,
								null);
				ImageView dot = (ImageView) lin.findViewById(R.id.dot_view);
				// Only the first dot is set red; the rest keep the layout's own look until
				// MyPageChangeListener changes them.
				if (i == 0) {
					dot.setBackgroundResource(R.drawable.dot_red);
					txt_news_title.setText(imagetitle[i]);
				}

				dot_box.addView(lin);
				dots.add(dot);
			}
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
			// Inflated without attaching, then added explicitly, and the same view is returned as
			// the page key matched in isViewFromObject.
			View imageLayout = inflater.inflate(R.layout.fragment_img_item,
					container, false);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image_item);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading_item);
			if (downimg) {
				// The spinner is shown when loading starts and hidden when it completes.
				BaseActivity.imageLoader.displayImage(images[position], imageView,
						SlidingActivity.options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
							}
						});
			} else {
				spinner.setVisibility(View.GONE);
			}
			container.addView(imageLayout, 0);
			return imageLayout;

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * 获取网络数据
	 * 
	 * @param urlString
	 *            请求地址
	 * @param params
	 *            请求参数
	 */
	private void getnews(String urlString, RequestParams params) {
		/**
		 * 使用封装好的httpUtil类
		 */
		httpUtil.get(urlString, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// getjosndata calls onLoad itself, so success needs no extra step here.
				getjosndata(content);
			}

			@Override
			public void onFailure(Throwable error) {
				// On failure only the indicators stop; the list, the cache and the refresh time
				// stored by onRefresh stay as they are.
				onLoad();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 添加新闻
	 * */
	private void getjosndata(String json) {
		try {
			// Expects an object with "picture" and "data" arrays; if either is missing the outer
			// catch shows a toast and onLoad still runs.
			JSONObject jObjectimg = new JSONObject(json);
			JSONArray Imgarray = jObjectimg.getJSONArray("picture");
			JSONArray newsarray = jObjectimg.getJSONArray("data");
			imagesCount = Imgarray.length();
			if (Imgarray.length() > 0) {
				try {
					// All five arrays share one index per carousel entry. An empty picture array
					// leaves the previous arrays in place; an entry lacking a key leaves later
					// slots null.
					imageUrls = new String[Imgarray.length()];
					imagetitle = new String[Imgarray.length()];
					imageNewsID = new String[Imgarray.length()];
					imageConnectURL = new String[Imgarray.length()];
					imagetype = new String[Imgarray.length()];
					for (int i = 0; i < Imgarray.length(); i++) {
						imageUrls[i] = Imgarray.getJSONObject(i).getString(
								"pictureUrl");
						imagetitle[i] = Imgarray.getJSONObject(i).getString(
								"pictureTitle");
						imageNewsID[i] = Imgarray.getJSONObject(i).getString(
								"newsId");
						imageConnectURL[i] = Imgarray.getJSONObject(i)
								.getString("url");
						imagetype[i] = Imgarray.getJSONObject(i).getString(
								"type");
					}
				} catch (Exception e) {
					toastinfo("解析轮播图出错");
				}
			}
			// 添加进新闻list
			// 如果得到0数据只提示，不清理之前数据
			if (newsarray.length() == 0 || newsarray.length() < 1) {
				toastinfo("没有数据啦！");
			} else {
				// true after onRefresh or a cache read: replace the list; false after onLoadMore:
				// append to it.
				if (downupTF) {
					try {
						// If an item fails to parse, the rows parsed so far stay with a matching
						// leng, but no adapter is set and the cache is not written.
						list.clear();
						leng = 0;
						for (int i = 0; i < newsarray.length(); i++) {
							map = new HashMap<String, Object>();
							map.put("title", newsarray.getJSONObject(i)
									.getString("title"));
							map.put("content",
									newsarray.getJSONObject(i).getString(
											"newsAbstract"));
							map.put("newsid", newsarray.getJSONObject(i)
									.getString("newsId"));
							map.put("type", newsarray.getJSONObject(i)
									.getString("type"));
							map.put("typeUp", newsarray.getJSONObject(i)
									.getString("typeUp"));
							map.put("img", newsarray.getJSONObject(i)
									.getString("img"));
							map.put("img1", newsarray.getJSONObject(i)
									.getString("img1"));
							map.put("img2", newsarray.getJSONObject(i)
									.getString("img2"));
							map.put("img3", newsarray.getJSONObject(i)
									.getString("img3"));
							list.add(map);
							leng++;
							// Ends as the newsId of the last item in the reply, which onLoadMore
							// sends as sinceId to fetch the next page.
							sinceId = newsarray.getJSONObject(i).getString(
									"newsId");
						}
						try {

							// The carousel is rebuilt only on the replace path, from imageUrls,
							// which may still hold an earlier reply's images.
							ImagePagerAdapter mAdapter = new ImagePagerAdapter(
									imageUrls);
							mPager.setAdapter(mAdapter);
							// A fresh listener restarts oldPosition at 0, matching the dot the new
							// adapter just turned red.
							mPager.setOnPageChangeListener(new MyPageChangeListener());
						} catch (Exception e) {
						}

						adapter = new ItemAdapter();
						mListView.setAdapter(adapter);

						// Only replace-path replies are cached, so appended pages are never shown
						// from the cache.
						SharedPreferences.Editor editor = sharedpreNewsJSON.edit();
						editor.putString(titleId, json);
						editor.commit();
					} catch (Exception e) {
						toastinfo("解析列表出错！");
					}
				} else {

					try {
						// Same fields as above; leng and sinceId keep advancing so the next
						// load-more continues after these items.
						for (int i = 0; i < newsarray.length(); i++) {
							map = new HashMap<String, Object>();
							map.put("title", newsarray.getJSONObject(i)
									.getString("title"));
							map.put("content",
									newsarray.getJSONObject(i).getString(
											"newsAbstract"));
							map.put("newsid", newsarray.getJSONObject(i)
									.getString("newsId"));
							map.put("type", newsarray.getJSONObject(i)
									.getString("type"));
							map.put("typeUp", newsarray.getJSONObject(i)
									.getString("typeUp"));
							map.put("img", newsarray.getJSONObject(i)
									.getString("img"));
							map.put("img1", newsarray.getJSONObject(i)
									.getString("img1"));
							map.put("img2", newsarray.getJSONObject(i)
									.getString("img2"));
							map.put("img3", newsarray.getJSONObject(i)
									.getString("img3"));
							list.add(map);
							leng++;
							sinceId = newsarray.getJSONObject(i).getString(
									"newsId");
						}

						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						toastinfo("添加新闻出错");
					}
				}

			}
		} catch (Exception e) {
			toastinfo("解析网络数据出错！");
		}
		// Runs after every parse, whether it succeeded or not, so the refresh and load-more
		// indicators always stop.
		onLoad();
	}

	private void toastinfo(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	// 新闻列表数据加载
	@SuppressWarnings("unchecked")
	public class ItemAdapter extends BaseAdapter {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			// Built without baseView; getView fills its fields directly and uses none of the lazy
			// getters.
			ViewHolder holder = new ViewHolder();
			try {
				Map<String, Object> map = list.get(position);
				boolean onclickTF = sharedpreOnclickNews.getBoolean(map.get(
						"newsid").toString(), false);
				// 0为普通新闻1为专题,2为图片新闻
				int inttype = Integer.parseInt(map.get("type").toString());
				// Type 2 rows use the three-image layout; every other type uses the single-image
				// layout with labels.
				if (inttype == 2) {
					view = LayoutInflater.from(getActivity()).inflate(
							R.layout.xlist_imgitem, parent, false);

					holder.text_title = (TextView) view
							.findViewById(R.id.textView_imglisttitle);
					holder.img1 = (ImageView) view
							.findViewById(R.id.imageView_img1);
					holder.img2 = (ImageView) view
							.findViewById(R.id.imageView_img2);
					holder.img3 = (ImageView) view
							.findViewById(R.id.imageView_img3);
					holder.text_title.setText(map.get("title").toString());
					holder.imgitembg = (LinearLayout) view
							.findViewById(R.id.linearlayout_imgitembg);
					// The night or day color is set first, then a tapped item's title is
					// overridden to gray.
					if (LeftFragment.night) {
						holder.text_title.setTextColor(getResources().getColor(
								R.color.white));
					} else {
						holder.text_title.setTextColor(getResources().getColor(
								R.color.black));
					}
					// 是否点击过
					if (onclickTF) {
						holder.text_title.setTextColor(getResources().getColor(
								R.color.gray));
					}

					// Images load only when the column allows pictures and the download setting is
					// on.
					if (IspicTF&&holder.downimg) {
						String imgurl1 = map.get("img1").toString();
						BaseActivity.imageLoader.displayImage(imgurl1, holder.img1, SlidingActivity.options);
						String imgurl2 = map.get("img2").toString();
						BaseActivity.imageLoader.displayImage(imgurl2, holder.img2, SlidingActivity.options);
						String imgurl3 = map.get("img3").toString();
						BaseActivity.imageLoader.displayImage(imgurl3, holder.img3, SlidingActivity.options);
					}
				} else {
					view = LayoutInflater.from(getActivity()).inflate(
							R.layout.xlist_item, parent, false);

					holder.rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
					holder.text_title = (TextView) view
							.findViewById(R.id.textView_listtitle);
					holder.text_content = (TextView) view
							.findViewById(R.id.textView_listcontent);
					holder.text_type = (TextView) view
							.findViewById(R.id.textView_listtype);
					holder.text_typeUp = (TextView) view
							.findViewById(R.id.textView_listtypeup);
					holder.image = (ImageView) view
							.findViewById(R.id.imageView_list);
					holder.txt_my_type = (TextView) view.findViewById(R.id.txt_my_type);
					holder.text_title.setText(map.get("title").toString());
					holder.itembg = (RelativeLayout) view
							.findViewById(R.id.list_itembg);

					if (LeftFragment.night) {
						holder.text_title.setTextColor(getResources().getColor(
								R.color.white));
					} else {
						holder.text_title.setTextColor(getResources().getColor(
								R.color.black));
					}
					// 是否点击过
					if (onclickTF) {
						holder.text_title.setTextColor(getResources().getColor(
								R.color.gray));
					}

					holder.text_content.setText(map.get("content").toString());

					// 0为普通新闻1为专题,2为图片，3为视频
					String type;
					// The label is shown only when non-empty. Example: type 1 shows the label
					// view, while type 0 or an unknown type hides it.
					switch (inttype) {
					case 0:
						type = "";
						break;
					case 1:
						type = "专题";
						break;
					case 2:
						type = "图片";
						break;
					case 3:
						type = "视频";
						break;
					default:
						type = "";
						break;
					}
					if(!type.equals("")){
						holder.txt_my_type.setVisibility(View.VISIBLE);
						holder.txt_my_type.setText(type);
					}else{
						holder.txt_my_type.setVisibility(View.GONE);
					}
					
					holder.text_type.setText(type);
					// 独家原创推荐
					int inttypeup = Integer.parseInt(map.get("typeUp")
							.toString());
					// typeUp 1 to 3 picks a label; any other value clears it.
					switch (inttypeup) {
					case 0:
						type = "";
						break;
					case 1:
						type = "独家";
						break;
					case 2:
						type = "原创";
						break;
					case 3:
						type = "推荐";
						break;
					default:
						type = "";
						break;
					}
					holder.text_typeUp.setText(type);
					// 图片
					String imgurl = map.get("img").toString();
					System.out.println("路径:" + imgurl);
					if (IspicTF) {
						// An empty img hides both the image and its right-hand panel; otherwise
						// both are shown.
						if ("".equals(imgurl) || imgurl == null) {
							System.out.println("图片隐藏");
							holder.image.setVisibility(View.GONE);
							holder.rl_right.setVisibility(View.GONE);
						} else {
							holder.image.setVisibility(View.VISIBLE);
							holder.rl_right.setVisibility(View.VISIBLE);
						}
						if (holder.downimg) {
							BaseActivity.imageLoader.displayImage(map.get("img").toString(),
								holder.image, SlidingActivity.options);
						}
					}else{
						// Columns with ispic 0 never show the right-hand image panel.
						holder.rl_right.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
			}
			return view;
		}

		/**
		 * The getters find each view in baseView on first use and keep it; baseView is set only by
		 * the one-argument constructor.
		 */
		public class ViewHolder {
			public ImageView image, img1, img2, img3;
			public TextView text_title, text_content, text_type, text_typeUp;
			private TextView textView_listtitle, textView_listcontent,
					textView_listtype, textView_listtypeup;
			private ImageView imageView_list;
			public LinearLayout imgitembg;
			public RelativeLayout itembg;
			/**
			 * Read from settings each time a holder is built, which is once per getView call.
			 */
			public Boolean downimg = SettingUtils.get_down(getActivity(), "Set_downimg",
					true);
			private View baseView;
			public RelativeLayout rl_right;
			public TextView txt_my_type;

			public ViewHolder(View baseView) {
				this.baseView = baseView;
			}

			public ViewHolder() {
			}

			public TextView get_text_title() {
				// Looks up the image-row title id, while get_text_title_list looks up the plain
				// row's title id.
				if (text_title == null) {
					text_title = (TextView) baseView
							.findViewById(R.id.textView_imglisttitle);
				}
				return text_title;
			}

			public TextView get_text_type() {
				if (text_type == null) {
					text_type = (TextView) baseView
							.findViewById(R.id.textView_listtype);
				}
				return text_type;
			}

			public TextView get_text_typeUp() {
				if (text_typeUp == null) {
					text_typeUp = (TextView) baseView
							.findViewById(R.id.textView_listtypeup);
				}
				return text_typeUp;
			}

			public TextView get_text_content() {
				if (text_content == null) {
					text_content = (TextView) baseView
							.findViewById(R.id.textView_listcontent);
				}
				return text_content;
			}

			public ImageView get_image() {
				if (image == null) {
					image = (ImageView) baseView
							.findViewById(R.id.imageView_list);
				}
				return image;
			}

			public ImageView get_img1() {
				if (img1 == null) {
					img1 = (ImageView) baseView.findViewById(R.id.imageView_img1);
				}
				return img1;
			}

			public ImageView get_img2() {
				if (img2 == null) {
					img2 = (ImageView) baseView
							.findViewById(R.id.imageView_img2);
				}
				return img2;
			}

			public ImageView get_img3() {
				if (img3 == null) {
					img3 = (ImageView) baseView
							.findViewById(R.id.imageView_img3);
				}
				return img3;
			}

			public RelativeLayout get_itembg() {
				if (itembg == null) {
					itembg = (RelativeLayout) baseView
							.findViewById(R.id.list_itembg);
				}
				return itembg;
			}

			public LinearLayout get_imgitembg() {
				if (imgitembg == null) {
					imgitembg = (LinearLayout) baseView
							.findViewById(R.id.linearlayout_imgitembg);
				}
				return imgitembg;
			}

			public TextView get_text_title_list() {
				if (textView_listtitle == null) {
					textView_listtitle = (TextView) baseView
							.findViewById(R.id.textView_listtitle);
				}
				return textView_listtitle;
			}

			public TextView get_text_content_list() {
				if (textView_listcontent == null) {
					textView_listcontent = (TextView) baseView
							.findViewById(R.id.textView_listcontent);
				}
				return textView_listcontent;
			}

			public TextView get_text_type_list() {
				if (textView_listtype == null) {
					textView_listtype = (TextView) baseView
							.findViewById(R.id.textView_listtype);
				}
				return textView_listtype;
			}

			public TextView get_text_typeUp_list() {
				if (textView_listtypeup == null) {
					textView_listtypeup = (TextView) baseView
							.findViewById(R.id.textView_listtypeup);
				}
				return textView_listtypeup;
			}

			public ImageView get_image_list() {
				if (imageView_list == null) {
					imageView_list = (ImageView) baseView
							.findViewById(R.id.imageView_list);
				}
				return imageView_list;
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Stops both the refresh and the load-more indicator and shows the stored "MM:dd:HH:mm"
		// time for this column, or null if none is stored.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		String time=sharedpreUpdataTime.getString(titleId, null);
		mListView.setRefreshTime(time);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// Set before the request so that the reply replaces the list. The request carries no
		// sinceId, so it asks for the newest items.
		downupTF = true;
		sharedpreradionum = getActivity().getSharedPreferences("RadioNum",
				Activity.MODE_PRIVATE);
		loadcount = sharedpreradionum.getInt("Num", 10);
		RequestParams params = new RequestParams();
		params.put("columnID", titleId);
		params.put("count", loadcount + "");
		getnews(url, params);
		// The time is stored when the request is sent, not when it succeeds, so a failed refresh
		// at 09:40 still stops updata from refreshing again before 09:50 in the same hour.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM:dd:HH:mm");
        String time = sDateFormat.format(new Date());
        SharedPreferences.Editor editor=sharedpreUpdataTime.edit();
        editor.putString(titleId, time);
        editor.commit();
	}

	@Override
	public void onLoadMore() {
		// Set before the request so that the reply is appended; it is a shared field, so if a
		// refresh and a load-more overlap, the flag set last decides how both replies are handled.
		downupTF = false;
		// Without sinceId there is no list to continue from, so no request is made and the
		// load-more footer is stopped here.
		if (sinceId != null) {
			sharedpreradionum = getActivity().getSharedPreferences(
					"RadioNum", Activity.MODE_PRIVATE);
			loadcount = sharedpreradionum.getInt("Num", 10);
			RequestParams params = new RequestParams();
			params.put("columnID", titleId);
			params.put("sinceId", sinceId);
			params.put("count", loadcount + "");
			getnews(url, params);
		} else {
			mListView.stopLoadMore();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the fragment reapplies colors: the adapter redraws its rows with the
		// current night flag and the list background is set to match.
		MainFragment._main.nightAndWhite();
		if (LeftFragment.night) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			mListView.setBackgroundResource(R.color.black);
		} else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			mListView.setBackgroundResource(R.color.white);
		}
	}

	/**
	 * Moves the red dot and the caption with the selected carousel page; dots and imagetitle need
	 * at least as many entries as the adapter has pages.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		public void onPageSelected(int position) {
			// oldPosition starts at 0, matching the dot the adapter turns red at creation; each new
			// adapter gets a new listener.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_gray);
			dots.get(position).setBackgroundResource(R.drawable.dot_red);
			oldPosition = position;
			// The caption comes from imagetitle at the same index as the page.
			txt_news_title.setText(imagetitle[position]);
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	}

	LinearLayout xListView_layout;
	/**
	 * One map per row with keys title, content, newsid, type, typeUp, img and img1 to img3, shared
	 * by getjosndata, ItemAdapter and the click listener.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Scratch map replaced for each item while parsing; the list keeps each one.
	 */
	Map<String, Object> map;
}
