/*
 * Declares the state of a support-library Fragment: section views, weather and offline-download
 * widgets, preference stores and editors, request parameters and counters. The class has no
 * methods, so nothing in it reads or writes these fields.
 */
package com.ralratra.slidingmenu.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

/**
 * Silences lint's fragment-constructor and handler-leak checks for this class.
 */
@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class RightFragment extends Fragment{

	private View layout_select;
	private View layout_offline;
	private View layout_weather;
	private View layout_night;
	private View layout_set;

	// Static, so this flag and the next are shared by every instance and by other classes for the
	// life of the process, and are not reset when a fragment is recreated.
	public static boolean night = false;//是否为夜间模式
	public static boolean nightonclick = true;//夜间模式的单双击判断
	ImageView img_weather;
	ProgressBar downnewsbar;
	ImageView imgoffline;
	TextView tv_temp;
	boolean offlineoverTF = true;//离线是否下载完毕
	TextView text_offline,tv_city;
    int title;
    SharedPreferences sharedpreradionum;
    SharedPreferences.Editor editor, editornight;
    RequestParams params;
    String URL;
    int num;
    String[] nestitleid;
    int cont = 0;
    int loadcount;
    SharedPreferences preferencesNews;
    boolean weatheronclick = false;//天气内容单双击事件判断
    SharedPreferences sharedpreNewsJSON;

}
