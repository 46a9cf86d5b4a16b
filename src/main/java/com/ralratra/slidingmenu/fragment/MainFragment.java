/*
 * Builds the news screen: it reads the visible channels from the local column table and creates
 * one PagerFragment per channel in a ViewPager with a tab indicator. It shows the same channels in
 * a drop-down grid, which also holds two extra entries that launch separate activities. Swiping
 * the pager moves the grid highlight and header text, and tapping a grid cell moves the pager, so
 * both stay in step through mTitles and a shared index. Day or night colours come from the
 * "default_night" preference on creation and again on each resume. Public static fields hold the
 * newest instance, its pager adapter and the night hint image.
 */
package com.ralratra.slidingmenu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralratra.News.R;
import com.ralratra.edtitle.Ed_titleTabActivity;
import com.ralratra.newscontent.SQLColumn;
import com.ralratra.slidingmenu.activity.SlidingActivity;
import com.ralratra.viewpager.PagerFragment;
import com.ralratra.viewpager.PagerTitle;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MainFragment extends Fragment implements ViewPager.OnPageChangeListener {
	private LinearLayout ll_title_left;
	private ImageView title_Left;
	private ImageView title_Right;
	private ViewPager mPager;
	private TabPageIndicator mIndicator;
	RelativeLayout layout_top;
	/**
	 * Holds one title per pager page, followed by the two grid-only entries appended after the
	 * adapter is built, so once onCreateView finishes its size is the fragment count plus two.
	 */
	private List<PagerTitle> mTitles = new ArrayList<PagerTitle>();
	/**
	 * Handed by reference to mAdapter, so the pager pages are exactly these fragments, one per
	 * visible channel in gettitleid order.
	 */
	private List<PagerFragment> mFragments = new ArrayList<PagerFragment>();
	private LinearLayout menu_box, ll_right, editor_btn;
	/**
	 * Parallel arrays: index k holds the name and id of the k-th visible channel. They stay null
	 * if the database read throws before they are allocated.
	 */
	private String gettitledata[], gettitleid[];
	GridView gv_type;
	View mView;
	TextView txt_news_type, txt_red_title;
	NewsAdapter adapter;
	SharedPreferences preferences;
	/**
	 * Public static, so the last value read in onCreateView or nightAndWhite can be read without
	 * an instance.
	 */
	public static boolean night = false;
	Cursor mCursor;
	SQLColumn mOpenHelper;
	public static ImageView img_night;
	/**
	 * firstloding asks the next onCreateView to show the gesture hint; it is cleared there
	 * together with firstdown, so the hint's first tap is handled again.
	 */
	public static boolean firstdown = false, firstloding = false;
	/**
	 * Overwritten with the newest instance on each onCreateView.
	 */
	public static MainFragment _main;
	public static PagerAdapter mAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_main=this;
		// Serves as the write index of the second cursor pass, then as the counter of the later
		// loops.
		int i=0;
		// Any database or cursor failure is swallowed, so the layout is still inflated.
		try {
			mOpenHelper = new SQLColumn(getActivity());
			mOpenHelper.open();
			mCursor = mOpenHelper.fetchAllData();
			// The first pass only counts rows whose "hidden" column is "1", so an empty value hides
			// a column. This fixes the array sizes so that the second pass never writes past the end.
			int leng = 0;
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				if ("1".equals(mCursor.getString(mCursor.getColumnIndex("hidden")))) {
					leng++;
				}
				mCursor.moveToNext();

			}
			// Sized from the first pass: five rows with two marked visible give arrays of length
			// two, and the second pass fills indices 0 and 1.
			gettitledata = new String[leng];
			gettitleid = new String[leng];
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				if ("1".equals(mCursor.getString(mCursor.getColumnIndex("hidden")))) {
					gettitledata[i] = mCursor.getString(mCursor.getColumnIndex("columnname"));
					gettitleid[i] = mCursor.getString(mCursor.getColumnIndex("columnid"));
					i++;
				}
				mCursor.moveToNext();

			}
			// Cursor and helper are closed only on the success path; an exception before here
			// skips both.
			mCursor.close();
			mOpenHelper.close();
		} catch (Exception e) {
		}
		mView = inflater.inflate(R.layout.layout_news, null);
		ll_title_left = (LinearLayout) mView.findViewById(R.id.ll_title_left);
		txt_red_title = (TextView) mView.findViewById(R.id.txt_red_title);
		layout_top = (RelativeLayout) mView.findViewById(R.id.layout_top);
		gv_type = (GridView) mView.findViewById(R.id.gv_type);
		// A transparent selector drops the default press highlight, leaving NewsAdapter's red
		// background as the only selection mark.
		gv_type.setSelector(new ColorDrawable(Color.TRANSPARENT));
		txt_news_type = (TextView) mView.findViewById(R.id.txt_news_type);
		// The first visible channel's name becomes the header text, and each name becomes a
		// PagerTitle that backs both the tab label and the grid cell.
		for (i = 0; i < gettitledata.length; i++) {
			if (i == 0) {
				txt_news_type.setText(gettitledata[i]);
			}
			mTitles.add(createPagerTitle(gettitledata[i]));
		}
		editor_btn = (LinearLayout) mView.findViewById(R.id.editor_btn);
		mIndicator = (TabPageIndicator) mView
				.findViewById(R.id.view_pager_Indicator);
		title_Left = (ImageView) mView.findViewById(R.id.img_title_left);
		title_Right = (ImageView) mView.findViewById(R.id.img_title_right);
		mPager = (ViewPager) mView.findViewById(R.id.view_pager);
		menu_box = (LinearLayout) mView.findViewById(R.id.menu_box);
		// mutate() gives this view its own drawable state, so the alpha of 240 out of 255 does not
		// change other views sharing the same background resource.
		menu_box.getBackground().mutate().setAlpha(240);
		ll_right = (LinearLayout) mView.findViewById(R.id.ll_right);
		// Tapping the right area toggles the channel grid panel between shown and gone.
		ll_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menu_box.getVisibility() == View.GONE) {
					menu_box.setVisibility(View.VISIBLE);
				} else {
					menu_box.setVisibility(View.GONE);
				}
			}
		});
		preferences = getActivity().getSharedPreferences("default_night",
				Context.MODE_PRIVATE);
		night = preferences.getBoolean("default_night", false);
		img_night = (ImageView) mView.findViewById(R.id.imageView_night_main);
		if (night) {
			txt_news_type.setTextColor(getResources().getColor(
					R.color.night_title_color));
			title_Left.setBackgroundResource(R.drawable.btn_kinds_night);
			layout_top.setBackgroundResource(R.color.black);
			txt_red_title.setTextColor(getResources().getColor(
					R.color.night_title_color));

		} else {
			txt_news_type.setTextColor(getResources().getColor(R.color.black));
			title_Left.setBackgroundResource(R.drawable.title_left);
			layout_top.setBackgroundResource(R.color.white);
			txt_red_title.setTextColor(getResources().getColor(
					R.color.title_red));
		}
		// The hint runs once per request: both flags are cleared before it is posted, and after
		// 500 ms the gesture image appears with img_nightonclick handling its first tap.
		if(firstloding){
			firstloding=false;
			firstdown=false;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				img_night.setVisibility(View.VISIBLE);
				img_night.setImageResource(R.drawable.gesture1);
				img_night.setOnClickListener(new img_nightonclick());
			}
		}, 500);
		}		

		// Runs before the two extra entries are added, so there is exactly one fragment per
		// visible channel.
		for (i = 0; i < mTitles.size(); i++) {
			PagerFragment mFragment = new PagerFragment(gettitleid[i]);
			mFragments.add(mFragment);
		}
		mAdapter = new PagerAdapter(getFragmentManager(), mFragments);
		mPager.setAdapter(mAdapter);
		// The limit equals the page count, so every channel page stays alive instead of being
		// recreated while swiping.
		mPager.setOffscreenPageLimit(mTitles.size());
		mIndicator.setViewPager(mPager);
		// Page events now reach onPageScrolled and onPageSelected, which keep the grid highlight
		// and header text in step.
		mIndicator.setOnPageChangeListener(this);
		// the last two entries open separate activities instead of pager pages
		mTitles.add(createPagerTitle("民生"));
		mTitles.add(createPagerTitle("消费"));
		adapter = new NewsAdapter();
		gv_type.setAdapter(adapter);
		gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With N channels the grid has N + 2 cells. For example, three channels send
				// positions 3 and 4 to the two activities and positions 0 to 2 to pager pages.
				if (position == mTitles.size() - 2) {
					txt_news_type.setText("民生");
					startActivity(new Intent(getActivity(),
							FrameListActivity.class));
					menu_box.setVisibility(View.GONE);
				} else if (position == mTitles.size() - 1) {
					txt_news_type.setText("消费");
					startActivity(new Intent(getActivity(),
							ConsumeFramgment.class));
					menu_box.setVisibility(View.GONE);
				} else {
					// Valid because cell and page indices match for the first N entries: the
					// highlight moves, the grid redraws and the pager jumps to the same index.
					adapter.setSeclection(position);
					adapter.notifyDataSetChanged();
					mPager.setCurrentItem(position);
					menu_box.setVisibility(View.GONE);
				}

			}
		});

		// The edit button starts the column editor, finishes the host activity instead of leaving
		// it beneath, and replaces the default transition with the slide-left animation.
		editor_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_edit = new Intent(getActivity(),
						Ed_titleTabActivity.class);
				startActivity(intent_edit);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		return mView;
	}

	/**
	 * The id is left empty; within this class only the title text is ever read.
	 */
	private PagerTitle createPagerTitle(String str) {
		PagerTitle title = new PagerTitle();
		title.title = str;
		title.id = "";
		return title;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These taps rely on SlidingActivity.mSlidingMenu being set by the time they arrive; they
		// open its left and right panes.
		ll_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SlidingActivity.mSlidingMenu.showLeftView();
			}
		});
		title_Right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SlidingActivity.mSlidingMenu.showRightView();
			}
		});

	}

	/**
	 * If the pager is not available yet, for example before onCreateView, the exception is caught
	 * and true is returned.
	 */
	public boolean isFirst() {
		try {
			if (mPager.getCurrentItem() == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * With three fragments only page 2 returns true. On an exception it answers false, unlike
	 * isFirst.
	 */
	public boolean isEnd() {
		try {
			if (mPager.getCurrentItem() == mFragments.size() - 1) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Serves the shared fragment list to the ViewPager, and reads tab labels from the enclosing
	 * mTitles by the same index.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		private List<PagerFragment> mList;
		private FragmentManager fm;

		/**
		 * This constructor leaves mList and fm unset, so getCount and setFragments need the
		 * two-argument form.
		 */
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public PagerAdapter(FragmentManager fm, List<PagerFragment> list) {
			super(fm);
			this.fm = fm;
			if (list != null) {
				mList = list;
			} else {
				mList = new ArrayList<PagerFragment>();
			}
		}

		/**
		 * Replaces every page: the old fragments are removed in one transaction, and
		 * executePendingTransactions runs it at once so they are gone before the new list is
		 * shown.
		 */
		public void setFragments(List<PagerFragment> fragments) {
			if (mList != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : mList) {
					ft.remove(f);
				}
				ft.commit();
				ft = null;
				fm.executePendingTransactions();
			}
			mList = fragments;
			notifyDataSetChanged();
		}
		 /**
		  * Answering POSITION_NONE for every object makes notifyDataSetChanged treat all current
		  * pages as removed, so the ViewPager asks getItem again for each position instead of
		  * keeping the old pages.
		  */
		 @Override
		 public int getItemPosition(Object object)
		 {
		 //重载该方法，并让其始终返回POSITION_NONE
		  return POSITION_NONE;
		 }

		@Override
		public Fragment getItem(int position) {
			return mList.get(position);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles.get(position).title;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page at the left edge during a swipe, so the grid highlight follows the
		// drag.
		adapter.setSeclection(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPageSelected(int position) {
		// gettitledata has one entry per page, so any selected page index has a name here.
		txt_news_type.setText(gettitledata[position]);
	}

	class NewsAdapter extends BaseAdapter {

		private LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * Starts at 0 to match the pager's first page.
		 */
		int selectItem = 0;

		public void setSeclection(int position) {
			selectItem = position;
		}

		@Override
		public int getCount() {
			// Counts all of mTitles, so the two extra entries get cells too.
			return mTitles.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Cells are recycled: a new view gets a ViewHolder stored as its tag, and a reused
			// view gets its holder back, so child lookups are not repeated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gv_item_layout, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.getType().setText(mTitles.get(position).title);
			// Every non-selected cell is reset to transparent and grey, because a recycled view
			// may still carry the selected look.
			if (selectItem == position) {
				viewHolder.getOutBox().setBackgroundResource(
						R.drawable.item_red_bg);
				viewHolder.getType().setTextColor(
						getResources().getColor(R.color.white));
			} else {
				viewHolder.getOutBox()
						.setBackgroundResource(R.color.transparent);
				viewHolder.getType().setTextColor(0xff777777);
			}

			return convertView;
		}
	}

	private void toastinfo(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Caches the two child views of a grid cell, looking each one up only on first use.
	 */
	public class ViewHolder {
		private View baseView;
		private TextView txtType;
		private RelativeLayout out_box;

		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public TextView getType() {
			if (txtType == null) {
				txtType = (TextView) baseView.findViewById(R.id.txt_type);
			}
			return txtType;
		}

		public RelativeLayout getOutBox() {
			if (out_box == null) {
				out_box = (RelativeLayout) baseView.findViewById(R.id.out_box);
			}
			return out_box;
		}
	}

	/**
	 * Reads the preference on each call, so a change made elsewhere shows when this screen
	 * resumes; img_night is shown in night mode and hidden in day mode.
	 */
	public void nightAndWhite() {
		night = preferences.getBoolean("default_night", false);
		if (night) {
			layout_top.setBackgroundResource(R.color.black);
			txt_red_title.setTextColor(getResources().getColor(
					R.color.night_title_color));
			txt_news_type.setTextColor(getResources().getColor(
					R.color.night_title_color));
			title_Left.setBackgroundResource(R.drawable.btn_kinds_night);
			img_night.setVisibility(View.VISIBLE);

		} else {
			title_Left.setBackgroundResource(R.drawable.title_left);
			layout_top.setBackgroundResource(R.color.white);
			txt_red_title.setTextColor(getResources().getColor(
					R.color.title_red));
			txt_news_type.setTextColor(getResources().getColor(R.color.black));
			img_night.setVisibility(View.GONE);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		nightAndWhite();

	}

	/**
	 * Acts on the first tap only: it swaps to the second image, sets firstdown and disables
	 * further clicks, and in day mode it also hides the image.
	 */
	private class img_nightonclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!firstdown) {
				img_night.setImageResource(R.drawable.imgdown);
				firstdown = true;
				img_night.setClickable(false);
				if (!night) {
					img_night.setVisibility(View.GONE);
				}
			}

		}

	}

}
