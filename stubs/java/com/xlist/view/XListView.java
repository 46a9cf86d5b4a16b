// Stand-in for an outside pull-to-refresh ListView (refresh header, load-more footer), written from this app's calls.
package com.xlist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private LinearLayout headerContent;
	private TextView hint, time;
	private XListViewFooter footer;
	private int headerHeight;
	private float lastY = -1;
	private boolean pullRefresh = true, pullLoad, refreshing, loading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		hint = new TextView(context);
		time = new TextView(context);
		headerContent.addView(hint);
		headerContent.addView(time);
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		setHeaderHeight(0);
		footer = new XListViewFooter(context);
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footer.setState(enable, loading);
	}

	public void setRefreshTime(String t) {
		time.setText(t);
	}

	public void startRefresh() {
		refreshing = true;
		setHeaderHeight(headerHeight);
		if (listener != null)
			listener.onRefresh();
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	private void startLoadMore() {
		if (!pullLoad || loading)
			return;
		loading = true;
		footer.setState(true, true);
		if (listener != null)
			listener.onLoadMore();
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.setState(pullLoad, false);
		}
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int h) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = Math.max(h, 0);
		headerContent.setLayoutParams(lp);
		hint.setText(refreshing ? "正在刷新..." : h > headerHeight ? "松开刷新数据" : "下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1)
			lastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Here any upward move while the last row shows starts loading; the public widget
			// waits until the footer is pulled past a set distance.
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0))
				setHeaderHeight(getHeaderHeight() + (int) (dy / 1.8f));
			else if (dy < 0 && getLastVisiblePosition() == getCount() - 1)
				startLoadMore();
			break;
		default:
			lastY = -1;
			// The header snaps to its height at once here; the public widget animates it back with
			// a Scroller.
			if (!refreshing && getHeaderHeight() > 0) {
				if (pullRefresh && getHeaderHeight() > headerHeight)
					startRefresh();
				else
					setHeaderHeight(0);
			}
		}
		return super.onTouchEvent(ev);
	}

	// Header and footer rows never reach the OnItemClickListener.
	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount())
			return false;
		return super.performItemClick(view, position, id);
	}
}
