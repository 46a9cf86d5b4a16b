/*
 * Pager whose GestureDetector reports a single tap with the index of the page then shown. Nothing
 * in this class feeds that detector, so taps are reported only when code holding
 * getGestureDetector passes touch events to it.
 */
package com.ralratra.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** Carousel pager that reports a single tap on its current page. */
public class MyViewPager extends ViewPager {
	public interface onSimpleClickListener {
		void onSimpleClick(int position);
	}

	private onSimpleClickListener listener;
	private GestureDetector gestureDetector;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Without a listener the tap is still consumed, just not reported.
				if (listener != null) {
					listener.onSimpleClick(getCurrentItem());
				}
				return true;
			}
		});
	}

	public void setOnSimpleClickListener(onSimpleClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Exposed so that whichever code handles the touch events can forward them to the detector.
	 */
	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}
}
