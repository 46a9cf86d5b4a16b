/*
 * Builds a ViewPager whose pages come from a list of PagerFragment instances held by a
 * FragmentPagerAdapter. onCreateView inflates frame_layout, creates two empty PagerFragment pages
 * and binds them through PagerAdapter. The adapter serves pages by position from its list.
 * setFragments removes the old fragments from the FragmentManager before swapping in the new list.
 * Returning POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged.
 */
package com.ralratra.slidingmenu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralratra.News.R;
import com.ralratra.viewpager.PagerFragment;

import java.util.ArrayList;
import java.util.List;

public class FrameFragment extends FragmentActivity {

	private ViewPager view_pager;
	private List<PagerFragment> mFragments = new ArrayList<PagerFragment>();
	PagerAdapter mAdapter;
	View mainView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.frame_layout, null);
		view_pager = (ViewPager) mainView.findViewById(R.id.view_pager);
		// Exactly two pages are created, and each is a fresh PagerFragment with no arguments.
		for (int i = 0; i < 2; i++) {
			PagerFragment mFragment = new PagerFragment();
			mFragments.add(mFragment);

		}
		mAdapter = new PagerAdapter(getSupportFragmentManager(), mFragments);
		view_pager.setAdapter(mAdapter);
		return mainView;
	}

	public class PagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;
		private List<PagerFragment> mList;

		/**
		 * This constructor leaves fm and mList unset, so setFragments must not be called and items
		 * must not be requested before a list is supplied.
		 */
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public PagerAdapter(FragmentManager fm, List<PagerFragment> list) {
			super(fm);
			this.fm = fm;
			// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
			if (list != null) {
				mList = list;
			} else {
				mList = new ArrayList<PagerFragment>();
			}
		}

		public void setFragments(List<PagerFragment> fragments) {
			if (this.mList != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : this.mList) {
					ft.remove(f);
				}
				ft.commit();
				// The removals run at once, so the old fragments are gone before
				// notifyDataSetChanged shows the new list.
				fm.executePendingTransactions();
			}
			this.mList = fragments;
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is reported as changed, so the pager drops and re-creates all pages on
			// each data change.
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
			// Every tab title is blank.
			return "";
		}
	}
}
