package com.ralratra.imageloader;

import android.widget.AbsListView;

/** Holds the grid of the video list screen. */
public class AbsListViewBaseActivity {
	/**
	 * Static, so it holds whichever grid was assigned last, beyond the life of that screen.
	 */
	public static AbsListView listView;
}
