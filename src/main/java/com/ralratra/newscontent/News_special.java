/*
 * Shows a subject page: it fetches one subject by the id that PushUtils last stored, turns the
 * JSON into a flat list of rows, and shows them in a pull-to-refresh list under a one-page image
 * pager. select passes the id to getnews, whose success callback hands the body to getjosndata.
 * That method fills list, listimg, listvideo and the pager's four arrays, then sets fresh
 * adapters, and ItemAdapter reads those same fields to draw each row. Taps on rows, image cells
 * and the pager store the chosen news id and type through PushUtils before starting the next
 * screen; this screen reads its own subject id the same way in onCreate.
 */
package com.ralratra.newscontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.ralratra.viewpager.MyViewPager;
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

/**
 * Receives XListView's pull-to-refresh and load-more callbacks and the header pager's simple taps;
 * all three feed back into select, onLoad or onSimpleClick.
 */
@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
public class News_special extends Activity implements XListView.IXListViewListener,
		MyViewPager.onSimpleClickListener {
	// Set by addHeadView in onCreate; getjosndata later gives it an adapter, so it must exist
	// before any response is parsed.
	private MyViewPager mPager;
	// Raw screen point of the last touch the pager's listener counted as horizontal; each move's
	// step is measured from it.
	private float mLastMotionX;
	private float mLastMotionY;
	// Total horizontal and vertical travel in the current gesture, summed from each move's step
	// and reset to zero on ACTION_DOWN.
	private float xDistance;
	private float yDistance;

	ImageView img_sp_back;
	TextView sp_txt_back;
	TextView sp_txt_title;
	RelativeLayout sp_rl_box;
	// Scratch row map that getjosndata reuses for each row it builds; onItemClick and getView use
	// their own local maps.
	Map<String, Object> map;
	private XListView mListView;
	// Rows in display order: index 0 is the abstract, then for each part a header row followed by
	// its item rows. An adapter position in ItemAdapter is an index here.
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	// Every item of every image part, in server order, including items that do not start a row; a
	// row reaches into it by its stored index.
	private List<Map<String, Object>> listimg = new ArrayList<Map<String, Object>>();
	// Every item of every video part, in server order, kept the same way as listimg.
	private List<Map<String, Object>> listvideo = new ArrayList<Map<String, Object>>();
	ItemAdapter adapter;
	ProgressBar bar;
	String URL;
	String Newsid;
	// Gates every image load in ItemAdapter together with each holder's downimg setting; it starts
	// true.
	Boolean IspicTF = true;
	// Number of rows added to list; ItemAdapter.getCount returns it, so it has to move in step
	// with list.size().
	private int leng = 0;
	// listimgleng and listvideoleng count all items in listimg and listvideo; the ...2 fields are
	// cursors getView reuses while filling one paired row.
	int listimgleng, listimgleng2, listvideoleng, listvideoleng2,
			contpositionimg, contpositionvideo;
	boolean night;
	// Built once in onCreate and shared by the abstract row: full width, left aligned, with 10 dp
	// margins on the left, right and top.
	LinearLayout.LayoutParams layoutParams;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_special);

		img_sp_back = (ImageView) findViewById(R.id.img_sp_back);
		sp_txt_back = (TextView) findViewById(R.id.sp_txt_back);
		sp_rl_box = (RelativeLayout) findViewById(R.id.sp_rl_box);
		sp_txt_title = (TextView) findViewById(R.id.sp_txt_title);
		bar = (ProgressBar) findViewById(R.id.progressBar_news_special);

		// Both the preference file and its key are "default_night"; a missing value means day
		// mode.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"default_night", Activity.MODE_PRIVATE);
		night = sharedPreferences.getBoolean("default_night", false);
		ImageView img_night = (ImageView) findViewById(R.id.imageView_night_special);
		if (night) {
			img_sp_back.setBackgroundResource(R.drawable.left_arrow_night);
			sp_txt_back.setTextColor(getResources().getColor(
					R.color.night_title_color));
			img_night.setVisibility(View.VISIBLE);
			LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout_specialbg);
			layout.setBackgroundColor(getResources().getColor(R.color.black));
			sp_rl_box.setBackgroundResource(R.color.black);
			sp_txt_title.setTextColor(getResources().getColor(
					R.color.night_title_color));
		} else {
			img_sp_back.setBackgroundResource(R.drawable.left_arrow);
			sp_txt_back.setTextColor(getResources().getColor(R.color.title_red));
			img_night.setVisibility(View.GONE);
			sp_rl_box.setBackgroundResource(R.color.white);
			sp_txt_title.setTextColor(getResources().getColor(R.color.title_red));
		}

		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.LEFT;
		// Margins are given in dp and converted to pixels for this screen's density by dip2px.
		layoutParams.leftMargin = dip2px(this, 10);
		layoutParams.rightMargin = dip2px(this, 10);
		layoutParams.topMargin = dip2px(this, 10);

		// Server base URL from resources plus the endpoint name; select sends the subject id to
		// it.
		URL = getString(R.string.news_nenurl) + "getThematicList";
		// The id of the subject to show, which the screen that opened this one stored through
		// PushUtils.setLogText.
		Newsid = PushUtils.getLogText(this).toString();

		// Shared by the pager and every list image: a placeholder for empty or failed URIs, disc
		// caching, exact scaling, RGB_565 bitmaps at two bytes a pixel, and a one-second fade-in.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.imgdown)
				.showImageOnFail(R.drawable.imgdown)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(1000)).build();

		// A static flag on the footer class, cleared while this screen lives and set back to true
		// in onDestroy.
		XListViewFooter.footTF = false;
		mListView = (XListView) findViewById(R.id.xListView_special);
		// Pull-up loading is allowed, but onLoadMore only ends the loading state, so no further
		// page is ever fetched.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		// The header is added here, before getjosndata sets any adapter; older Android versions
		// accept list headers only before an adapter is set.
		addHeadView(inflater);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// Positions here count header rows as well; the code treats the first two
					// positions as non-data, so position 2 is list index 0. That abstract row has
					// no parttype key, so parsing it throws and the click is ignored.
					Map<String, Object> map = list.get(position - 2);
					int parttype = Integer.parseInt(map.get("parttype")
							.toString());
					// Header rows carry a "part" key and make isPart true; item rows lack it, and
					// the toString on the missing value throws and is swallowed.
					boolean isPart = false;
					try {
						String part = map.get("part").toString();
						if (part != null || "".equals(part)) {
							isPart = true;
						}
					} catch (Exception e) {
					}
					// Only single item rows of a part of type 0 open anything; image and video
					// rows have per-image click listeners set in getView instead.
					if (!isPart && parttype == 0) {
						// The id and type are stored before the activity starts because the target
						// screen reads them back from PushUtils, as this one does in onCreate.
						PushUtils.setLogText(getApplicationContext(), map.get(
								"newsid").toString());
						String type = map.get("type").toString();
						int inttype = Integer.parseInt(type);
						PushUtils.setNewsType(getApplicationContext(), inttype);
						// Type 1 opens another subject page, which reads the id just stored; any
						// type outside 0 to 3 does nothing.
						switch (inttype) {
						case 0:
							startActivity(new Intent(getApplicationContext(),
									NewsContent.class));
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 1:
							startActivity(new Intent(getApplicationContext(),
									News_special.class));
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 2:
							startActivity(new Intent(getApplicationContext(),
									News_imgspaper.class));
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 3:
							startActivity(new Intent(getApplicationContext(),
									News_imgsContent.class));
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						}
					}
				} catch (Exception e) {
				}
			}
		});
		// Starts the first load; the list stays empty behind the progress bar until a response is
		// parsed.
		select();
	}

	// Used for both the first load and each pull-to-refresh, and always refetches the whole
	// subject.
	private void select() {
		RequestParams params = new RequestParams();
		params.put("subjectId", Newsid);
		getnews(URL, params);
	}

	// 网络数据
	private void getnews(String url, RequestParams requestParams) {
		// On success the body is parsed; on failure a toast is shown. onFinish runs after either
		// and calls onLoad to end the pull indicators. The progress bar is hidden only inside
		// getjosndata, so it stays visible after a failed request.
		httpUtil.get(url, requestParams,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String content) {
						getjosndata(content);
					}

					public void onFailure(Throwable error) {
						toastinfo("连接服务器失败！");// 连接失败信息
					}

					public void onFinish() {
						onLoad();
					}
				});
	}

	// Parses the whole response in stages; each stage catches its own exceptions and shows a toast
	// instead of throwing.
	private void getjosndata(String stringjson) {
		try {
			// Hidden as soon as any response arrives, even one that later fails to parse.
			bar.setVisibility(View.GONE);
			JSONObject jObjectimg = new JSONObject(stringjson);
			JSONObject Imgobject = jObjectimg.getJSONObject("news");
			try {
				// The pager gets exactly one page: four one-element arrays hold its image, title,
				// id and type, which ImagePagerAdapter and onSimpleClick read at the same index.
				imageUrls = new String[1];
				imagetitle = new String[1];
				imageNewsID = new String[1];
				imagetype = new String[1];

				imageUrls[0] = Imgobject.getString("newsimg");
				imagetitle[0] = Imgobject.getString("newstitle");
				imageNewsID[0] = Imgobject.getString("newsid");
				imagetype[0] = Imgobject.getString("newstype");

			} catch (Exception e) {
				toastinfo("解析轮播图出错");
			}
			JSONArray partarray = jObjectimg.getJSONArray("news_data");
			// An empty news_data array leaves the old rows and adapters in place and only shows a
			// toast.
			if (partarray.length() == 0) {
				toastinfo("没有找到新闻！");
			} else {
				// Everything is cleared and the counters zeroed before rebuilding, so a refresh
				// replaces the rows instead of appending duplicates.
				list.clear();
				listimg.clear();
				listvideo.clear();
				leng = 0;
				listimgleng = 0;
				listvideoleng = 0;
				listimgleng2 = 0;
				listvideoleng2 = 0;
				try {
					// The abstract row goes first, at index 0, which getView draws as the
					// abstract.
					map = new HashMap<String, Object>();
					map.put("abcontent", jObjectimg.getString("news_abstract"));
					list.add(map);
					leng += 1;

					for (int i = 0; i < partarray.length(); i++) {
						map = new HashMap<String, Object>();

						// One header row per part, holding the part's name and its type as a
						// string.
						map.put("part", partarray.getJSONObject(i).getString(
								"subject_part_name"));

						String parttype = partarray.getJSONObject(i)
								.getString("subject_type");
						int inttype = Integer.parseInt(parttype);
						map.put("parttype", parttype);

						list.add(map);
						leng += 1;

						// org.json's getString turns an array value into its JSON text, so
						// wrapping it in an object and parsing it again yields the array whether
						// the server sent an array or a string holding one.
						String newsstr = "{\"subject_news\":"
								+ partarray.getJSONObject(i).getString(
										"subject_news") + "}";
						JSONArray newsarray = new JSONObject(newsstr)
								.getJSONArray("subject_news");

						for (int j = 0; j < newsarray.length(); j++) {
							map = new HashMap<String, Object>();
							map.put("title", newsarray.getJSONObject(j)
									.getString("title"));
							map.put("content", newsarray.getJSONObject(j)
									.getString("newsAbstract"));
							map.put("newsid", newsarray.getJSONObject(j)
									.getString("newsId"));
							map.put(
									"type",
									newsarray.getJSONObject(j).getString("type"));
							map.put("typeUp",
									newsarray.getJSONObject(j)
											.getString("typeUp"));
							map.put("img",
									newsarray.getJSONObject(j).getString("img"));
							map.put("img1",
									newsarray.getJSONObject(j).getString("img1"));
							map.put("img2",
									newsarray.getJSONObject(j).getString("img2"));
							map.put("img3",
									newsarray.getJSONObject(j).getString("img3"));

							// Each item keeps its part's type, and getView switches on that type
							// to pick the row layout.
							map.put("parttype", parttype);

							// An item of part type 0 gets a row of its own; items of any part type
							// other than 0, 2 or 3 are dropped, and only their part's header row
							// appears.
							if (inttype == 0) {
								list.add(map);
								leng += 1;
							} else if (inttype == 2) {
								listimg.add(map);
								// Image items are shown two per row, so only every even-numbered
								// one of its part adds a row to list, which keeps its listimg index.
								// For example, a part of five image items gives rows for its items
								// 0, 2 and 4, which is three rows.
								if (j % 2 == 0) {
									map.put("index", listimgleng);
									list.add(map);
									leng += 1;

								}
								listimgleng += 1;
							} else if (inttype == 3) {
								listvideo.add(map);
								// Video items are paired the same way as image items: only an even
								// item of its part adds a row, and each row shows that item and the
								// next one of the part.
								if (j % 2 == 0) {
									map.put("index", listvideoleng);
									list.add(map);
									leng += 1;

								}
								listvideoleng += 1;

							}
						}

					}

					// Both adapters are rebuilt after each successful parse, so they always see
					// the lists and arrays just filled.
					ImagePagerAdapter mAdapter = new ImagePagerAdapter(
							imageUrls);
					mPager.setAdapter(mAdapter);
					adapter = new ItemAdapter();
					mListView.setAdapter(adapter);

				} catch (Exception e) {
					toastinfo("解析内容出错");
				}
			}

		} catch (Exception e) {
			toastinfo("解析出错");
		}
	}

	// All user messages here go through this short toast on the application context.
	private void toastinfo(String str) {
		Toast.makeText(getApplicationContext(), str,
				Toast.LENGTH_SHORT).show();
	}

	// Converts dp to pixels, rounding to the nearest whole pixel by adding 0.5 before the cast:
	// with density 2.75, 10 dp gives 27.5 + 0.5 = 28.
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// Empty until the first response, so a pager tap before then throws an index error that
	// onSimpleClick swallows.
	String[] imageUrls = {};
	String[] imagetitle = {};
	String[] imageNewsID = {};
	String[] imagetype = {};
	DisplayImageOptions options;

	// Records whether the last move was judged horizontal, so ACTION_CANCEL knows whether the
	// parent is still blocked from intercepting.
	private boolean mIsBeingDragged = true;

	// Builds the list header that holds the pager and wires both its tap listener and its drag
	// handling.
	private void addHeadView(LayoutInflater inflater) {
		View mHeadView = inflater.inflate(R.layout.fragment_head_view, null);
		mPager = (MyViewPager) mHeadView.findViewById(R.id.fragment_view_pager);
		mPager.setOnSimpleClickListener(this);
		// Decides, from the gesture's summed travel, whether the pager or the surrounding list
		// should own the gesture.
		mPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent ev) {
				// The gesture detector gets every event first so that MyViewPager can spot simple
				// taps, which reach onSimpleClick.
				mPager.getGestureDetector().onTouchEvent(ev); // 传递给MyViewPager的GestureDetector
				final float x = ev.getRawX();
				final float y = ev.getRawY();

				switch (ev.getAction()) {
				// There is no break here, so ACTION_DOWN falls into the move case with a zero
				// step; the equal distances count as horizontal, which blocks the parent from the
				// start of each gesture.
				case MotionEvent.ACTION_DOWN: {
					yDistance = xDistance = 0f;
					mLastMotionX = x;
					mLastMotionY = y;
				}
				case MotionEvent.ACTION_MOVE: {
					final float xDiff = Math.abs(x - mLastMotionX);
					final float yDiff = Math.abs(y - mLastMotionY);

					xDistance += xDiff;
					yDistance += yDiff;
					float dis2 = xDistance - yDistance;
					// Horizontal wins if total x travel is larger, or if both are equal within
					// 0.00001, as after a down with no movement.
					if (xDistance > yDistance
							|| Math.abs(xDistance - yDistance) < 0.00001F) {
						mIsBeingDragged = true;
						mLastMotionX = x;
						mLastMotionY = y;
						// Keeps the list from taking over the gesture while the pager is swiped
						// sideways.
						view.getParent()
								.requestDisallowInterceptTouchEvent(true);
					} else {
						// Vertical travel is larger, so the list may intercept and scroll; the
						// last point is not moved here, so the next step is still measured from
						// the last horizontal point.
						mIsBeingDragged = false;
						view.getParent().requestDisallowInterceptTouchEvent(
								false);
					}
					break;
				}
				// A cancelled gesture while dragging hands control back to the parent.
				case MotionEvent.ACTION_CANCEL: {
					if (mIsBeingDragged) {
						view.getParent()
								.requestDisallowInterceptTouchEvent(false);
					}
					break;
				}
				}
				// Returning false lets the pager's own touch handling still run on every event.
				return false;
			}
		});
		mListView.addHeaderView(mHeadView);
	}

	// Pager adapter with one page per URL in images; it keeps no state across configuration
	// changes.
	public class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;

		/**
		 * Read once when the adapter is built; if image download is off in settings, pages stay
		 * empty.
		 */
		public Boolean downimg = SettingUtils.get_down(
				News_special.this.getApplicationContext(), "Set_downimg", true);

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = LayoutInflater
					.from(News_special.this.getApplicationContext());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem returned as its key.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflates a fresh page view for each position; no page view is reused.
			View imageLayout = inflater.inflate(R.layout.fragment_img_item,
					container, false);
			assert imageLayout != null;
			LinearLayout layout = (LinearLayout) imageLayout
					.findViewById(R.id.linearlayout_imgscontbg);
			// The page layout's caption block is hidden, so only the image and spinner show.
			layout.setVisibility(View.GONE);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image_item);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading_item);
			// With downloads off the image is never requested and the spinner is hidden at once.
			if (downimg) {
				BaseActivity.imageLoader.displayImage(images[position], imageView, options,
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
			// The inflated view is both added to the container and returned as the page key, which
			// isViewFromObject matches by equals.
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

		/**
		 * Returning null and ignoring restoreState means no page state is kept.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	// Fades an image in for 500 ms only the first time its URI is displayed.
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so the set of shown URIs is shared by every instance and lasts
		 * as long as the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped, so that URI can still fade in on a later load.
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

	@Override
	public void onSimpleClick(int position) {
		try {
			if (imageNewsID[position] != null
					&& !"".equals(imageNewsID[position])) {
				int inttype = Integer.parseInt(imagetype[position]);
				PushUtils.setLogText(this, imageNewsID[position]);
				PushUtils.setNewsType(this, inttype);
				switch (inttype) {
				case 0:
					startActivity(new Intent(News_special.this,
							NewsContent.class));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 2:
					startActivity(new Intent(News_special.this,
							News_imgspaper.class));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 3:
					startActivity(new Intent(News_special.this,
							News_imgsContent.class));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}

	}

	// Draws list row by row, using leng for the count and the image and video lists for paired
	// cells.
	class ItemAdapter extends BaseAdapter {
		/**
		 * One listener for all rows, so the fade-in record is shared through its static list.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			return leng;
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from list, so the item is just its position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Every branch below inflates a new layout rather than reusing convertView, because
			// rows differ in layout.
			View view = convertView;

			final Map<String, Object> map = list.get(position);
			boolean isPart = false;
			String part = null;
			try {
				part = map.get("part").toString();
				if (part != null || "".equals(part)) {
					// Only part header rows have a "part" key. On other rows, toString on the
					// missing value throws, the exception is caught, and isPart stays false.
					isPart = true;
				}
			} catch (Exception e) {
			}
			// Position 0 is always the abstract row; an empty abstract hides its text view.
			if (position == 0) {
				String abcontent = map.get("abcontent").toString();
				ViewHolder holder = new ViewHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.xlist_text, parent, false);
				holder.text_content = (TextView) view
						.findViewById(R.id.textView_xlist_text);
				holder.text_content.setText(abcontent);
				if (abcontent == null || "".equals(abcontent)) {
					holder.text_content.setVisibility(View.GONE);
				} else {
					holder.text_content.setLayoutParams(layoutParams);
					if (night) {
						holder.text_content.setTextColor(getResources()
								.getColor(R.color.white));// 夜间模式
					}
				}
			} else if (isPart) {
				// A header row shows the part name on a fixed light grey background.
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.xlist_text, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.text_content = (TextView) view
						.findViewById(R.id.textView_xlist_text);
				holder.text_content.setText(part);
				holder.text_content.setBackgroundColor(Color
						.parseColor("#e8eced"));
				int parttype = Integer.parseInt(map.get("parttype").toString());
				switch (parttype) {
				case 2:
					// The image and video item rows below keep their own index in listimg or
					// listvideo, so they do not rest on these header positions.
					contpositionimg = position;
					break;
				case 3:
					contpositionvideo = position;
				}
			} else {
				// Item rows pick their layout by the part type they carry.
				int parttype = Integer.parseInt(map.get("parttype").toString());
				switch (parttype) {
				case 0:
					try {
						// Within a part of type 0, a news type of 2 gets the three-image layout
						// and any other type gets the single-image layout.
						int inttype = Integer.parseInt(map.get("type")
								.toString());
						if (inttype == 2) {
							view = LayoutInflater.from(getApplicationContext())
									.inflate(R.layout.xlist_imgitem, parent,
											false);
							ViewHolder holder = new ViewHolder();
							holder.text_title = (TextView) view
									.findViewById(R.id.textView_imglisttitle);
							if (night) {
								holder.text_title.setTextColor(getResources()
										.getColor(R.color.white));
							}
							holder.img1 = (ImageView) view
									.findViewById(R.id.imageView_img1);
							holder.img2 = (ImageView) view
									.findViewById(R.id.imageView_img2);
							holder.img3 = (ImageView) view
									.findViewById(R.id.imageView_img3);

							holder.text_title.setText(map.get("title")
									.toString());

							// The three images are staggered by 0, 200 and 500 ms. The delayed
							// runs write to the views captured in holder even if the row has been
							// redrawn since.
							if (IspicTF) {
								if (holder.downimg) {
									BaseActivity.imageLoader.displayImage(map.get("img1")
											.toString(), holder.img1, options,
											animateFirstListener);

									final String url2 = map.get("img2").toString();
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											BaseActivity.imageLoader.displayImage(url2,
													holder.img2, options,
													animateFirstListener);
										}
									}, 200);
									
									final String url3 = map.get("img3").toString();
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											BaseActivity.imageLoader.displayImage(url3,
													holder.img3, options,
													animateFirstListener);
										}
									}, 500);
								}
							}
						} else {
							view = LayoutInflater.from(getApplicationContext())
									.inflate(R.layout.xlist_item, parent, false);
							ViewHolder holder = new ViewHolder();
							holder.text_title = (TextView) view
									.findViewById(R.id.textView_listtitle);
							holder.text_content = (TextView) view
									.findViewById(R.id.textView_listcontent);
							if (night) {
								RelativeLayout layout = (RelativeLayout) view
										.findViewById(R.id.list_itembg);
								layout.setBackgroundColor(getResources()
										.getColor(R.color.black));
								holder.text_title.setTextColor(getResources()
										.getColor(R.color.white));
								holder.text_content.setTextColor(getResources()
										.getColor(R.color.white));
							}
							holder.text_type = (TextView) view
									.findViewById(R.id.textView_listtype);
							holder.text_typeUp = (TextView) view
									.findViewById(R.id.textView_listtypeup);
							holder.image = (ImageView) view
									.findViewById(R.id.imageView_list);

							holder.text_title.setText(map.get("title")
									.toString());
							holder.text_content.setText(map.get("content")
									.toString());
							// News types 1 to 3 map to a label text; 0 and any other value give an
							// empty label.
							String type = "";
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
							}
							holder.text_type.setText(type);
							// The typeUp code is turned into a second label the same way, with 0
							// and unknown codes giving an empty string.
							int inttypeup = Integer.parseInt(map.get("typeUp")
									.toString());
							type = "";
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
							}
							holder.text_typeUp.setText(type);

							// An empty image URL hides the image view; a non-empty one shows it
							// before the loader fills it.
							String imgurl = map.get("img").toString();

							if (IspicTF) {
								if ("".equals(imgurl) || imgurl == null) {
									holder.image.setVisibility(View.GONE);
								} else {
									holder.image.setVisibility(View.VISIBLE);
								}
								if (holder.downimg) {
									BaseActivity.imageLoader.displayImage(map.get("img")
											.toString(), holder.image, options,
											animateFirstListener);
								}
							}
						}
					} catch (Exception e) {
					}
					break;
				case 2:
					try {
						// This row's first item index in listimg was kept with the row when the
						// list was built, so the row shows that item and the next one of its part.
						listimgleng2 = (Integer) map.get("index");
						final Map<String, Object> mapimgs = listimg
								.get(listimgleng2);
						view = LayoutInflater.from(getApplicationContext())
								.inflate(R.layout.xlist_2imgitem, parent, false);
						ViewHolder holder = new ViewHolder();
						holder.Timg1 = (ImageView) view
								.findViewById(R.id.imageView_xlist_2img1);
						holder.text_title = (TextView) view
								.findViewById(R.id.textView_xlist_2img1);
						holder.text_title.setText(mapimgs.get("title")
								.toString());
						if (night) {
							holder.text_title.setTextColor(getResources()
									.getColor(R.color.white));
						}
						if (IspicTF) {
							if (holder.downimg) {
								BaseActivity.imageLoader.displayImage(mapimgs.get("img")
										.toString(), holder.Timg1, options,
										animateFirstListener);
							}
						}
						holder.Timg1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								PushUtils.setLogText(
										getApplicationContext(),
										mapimgs.get("newsid").toString());
								String type = mapimgs.get("type").toString();
								int inttype = Integer.parseInt(type);
								PushUtils.setNewsType(
										getApplicationContext(), inttype);
								startActivity(new Intent(
										getApplicationContext(),
										News_imgspaper.class));
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						});
						listimgleng2 += 1;
						// Only fill the second cell if the pair has a second item in this part: the
						// first item of every row carries an index, so an item that carries one
						// starts the next row. With five items, the last row shows one image.
						if (listimgleng2 < listimgleng && !listimg.get(listimgleng2).containsKey("index")) {
							final Map<String, Object> mapimgs2 = listimg
									.get(listimgleng2);
							holder.Timg2 = (ImageView) view
									.findViewById(R.id.imageView_xlist_2img2);
							holder.text_content = (TextView) view
									.findViewById(R.id.textView_xlist_2img2);
							holder.text_content.setText(mapimgs2.get("title")
									.toString());
							if (night) {
								holder.text_content.setTextColor(getResources()
										.getColor(R.color.white));
							}
							if (IspicTF) {
								if (holder.downimg) {
									BaseActivity.imageLoader.displayImage(mapimgs2
											.get("img").toString(),
											holder.Timg2, options,
											animateFirstListener);
								}
							}
							holder.Timg2
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											PushUtils.setLogText(
													getApplicationContext(),
													mapimgs2.get("newsid")
															.toString());
											String type = mapimgs2
													.get("type").toString();
											int inttype = Integer
													.parseInt(type);
											PushUtils.setNewsType(
													getApplicationContext(),
													inttype);
											startActivity(new Intent(
													getApplicationContext(),
													News_imgspaper.class));
											overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
										}
									});
							listimgleng2 += 1;
						}
					} catch (Exception e) {
					}
					break;
				case 3:
					try {
						// The video row index is kept with the row like the image one.
						listvideoleng2 = (Integer) map.get("index");
						final Map<String, Object> mapimgs = listvideo
								.get(listvideoleng2);
						view = LayoutInflater.from(getApplicationContext())
								.inflate(R.layout.xlist_2imgitem, parent, false);
						ViewHolder holder = new ViewHolder();
						holder.Timg1 = (ImageView) view
								.findViewById(R.id.imageView_xlist_2img1);
						holder.image = (ImageView) view
								.findViewById(R.id.imageView_video_2img1);
						holder.image.setVisibility(View.VISIBLE);
						holder.text_title = (TextView) view
								.findViewById(R.id.textView_xlist_2img1);
						holder.text_title.setText(mapimgs.get("title")
								.toString());
						if (night) {
							holder.text_title.setTextColor(getResources()
									.getColor(R.color.white));
						}
						if (IspicTF) {
							if (holder.downimg) {
								BaseActivity.imageLoader.displayImage(mapimgs.get("img")
										.toString(), holder.Timg1, options,
										animateFirstListener);
							}
						}
						holder.Timg1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PushUtils.setLogText(
										getApplicationContext(),
										mapimgs.get("newsid").toString());
								String type = mapimgs.get("type").toString();
								int inttype = Integer.parseInt(type);
								PushUtils.setNewsType(
										getApplicationContext(), inttype);
								startActivity(new Intent(
										getApplicationContext(),
										News_imgsContent.class));
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						});
						listvideoleng2 += 1;
						// The second video cell is filled only when listvideo holds an item after
						// the first one in this pair, of the same part.
						if (listvideoleng2 < listvideoleng && !listvideo.get(listvideoleng2).containsKey("index")) {
							final Map<String, Object> mapimgs2 = listvideo
									.get(listvideoleng2);
							holder.Timg2 = (ImageView) view
									.findViewById(R.id.imageView_xlist_2img2);
							holder.img3 = (ImageView) view
									.findViewById(R.id.imageView_video_2img2);
							holder.img3.setVisibility(View.VISIBLE);
							holder.text_title = (TextView) view
									.findViewById(R.id.textView_xlist_2img2);
							holder.text_title.setText(mapimgs2.get("title")
									.toString());
							if (night) {
								holder.text_title.setTextColor(getResources()
										.getColor(R.color.white));
							}
							if (IspicTF) {
								if (holder.downimg) {
									BaseActivity.imageLoader.displayImage(mapimgs2
											.get("img").toString(),
											holder.Timg2, options,
											animateFirstListener);
								}
							}
							holder.Timg2
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											PushUtils.setLogText(
													getApplicationContext(),
													mapimgs2.get("newsid")
															.toString());
											String type = mapimgs2
													.get("type").toString();
											int inttype = Integer
													.parseInt(type);
											PushUtils.setNewsType(
													getApplicationContext(),
													inttype);
											startActivity(new Intent(
													getApplicationContext(),
													News_imgsContent.class));
											overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
										}
									});
							listvideoleng2 += 1;
						}
					} catch (Exception e) {
					}
					break;
				}
			}
			return view;
		}

		/**
		 * A new holder per row, so the download setting is read again from SettingUtils for each
		 * row drawn.
		 */
		private class ViewHolder {
			public Boolean downimg = SettingUtils.get_down(
					News_special.this.getApplicationContext(), "Set_downimg",
					true);
			public TextView text_title;
			public TextView text_content;
			public TextView text_type;
			public TextView text_typeUp;
			public ImageView image;
			public ImageView Timg1, img2;
			public ImageView Timg2, img3;
			public ImageView img1;
		}
	}

	// The back key finishes with the reverse slide animation; false is returned for every key, the
	// back key included.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		}
		return false;
	}

	// Has the public void (View) form a layout's onClick attribute calls; it leaves with the same
	// animation as the back key.
	public void titlebreakonclick(View view) {
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	// Ends both the refresh and the load-more indicators and shows the current time as the last
	// refresh time.
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd  HH:mm:ss");
		String time = sDateFormat.format(new java.util.Date());
		mListView.setRefreshTime(time);
	}

	// A pull-down refresh refetches the whole subject through select.
	@Override
	public void onRefresh() {
		select();
	}

	// Nothing more is fetched; the footer's loading state is simply ended.
	@Override
	public void onLoadMore() {
		onLoad();
	}

	// Sets the static footer flag back to true as this screen closes.
	@Override
	public void onDestroy() {
		XListViewFooter.footTF = true;
		super.onDestroy();
	}

}
