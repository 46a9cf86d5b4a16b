// Stand-in for the outside pull-to-refresh list widget's load-more footer, written from this app's calls.
package com.xlist.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XListViewFooter extends LinearLayout {
	public static boolean footTF = true;
	private TextView hint;

	public XListViewFooter(Context context) {
		super(context);
		hint = new TextView(context);
		hint.setGravity(Gravity.CENTER);
		int p = (int) (15 * getResources().getDisplayMetrics().density);
		hint.setPadding(0, p, 0, p);
		addView(hint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setState(false, false);
	}

	// footTF is read on every call: false means there is nothing more to load.
	void setState(boolean shown, boolean loading) {
		hint.setVisibility(shown ? VISIBLE : GONE);
		hint.setText(!footTF ? "没有更多了" : loading ? "正在加载..." : "查看更多");
	}
}
