/*
 * Checks the home screen of SlidingActivity: the column tabs built from the column table, and each
 * pager page's news list with its carousel header, paging, refresh and cache. It also covers the
 * column grid, both side menus, first-start hints, back handling and which screen each news type
 * opens. Helpers reach each page through the static MainFragment.mAdapter and read rows by
 * XListView adapter position, with two headers before the news and a footer after it. Touch
 * helpers send synthetic gestures and then settle, so scrolls finish before the asserts. start()
 * must run before any helper that reads the activity field.
 */
package com.ralratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.push.PushUtils;
import com.ralratra.News.R;
import com.ralratra.edtitle.Ed_titleTabActivity;
import com.ralratra.host.AppTest;
import com.ralratra.newscontent.NewsContent;
import com.ralratra.newscontent.News_advert;
import com.ralratra.newscontent.News_imgsContent;
import com.ralratra.newscontent.News_imgspaper;
import com.ralratra.newscontent.News_special;
import com.ralratra.newscontent.SQLColumn;
import com.ralratra.slidingmenu.activity.SlidingActivity;
import com.ralratra.slidingmenu.fragment.ConsumeFramgment;
import com.ralratra.slidingmenu.fragment.FrameListActivity;
import com.ralratra.slidingmenu.fragment.LeftFragment;
import com.ralratra.slidingmenu.fragment.MainFragment;
import com.ralratra.slidingmenu.view.SlidingMenu;
import com.ralratra.viewpager.MyViewPager;
import com.ralratra.viewpager.PagerFragment;
import com.xlist.view.XListView;

public class MainScreenTest extends AppTest {
	private SlidingActivity activity;

	@After
	public void closeMenus() {
		// The menu flags are static, so a menu opened in one test would otherwise stay open in the
		// next.
		SlidingMenu.hasClickLeft = SlidingMenu.hasClickRight = false;
	}

	private SlidingActivity start() {
		// Kept in a field because newsType and the tests read the most recently built activity.
		return activity = Robolectric.buildActivity(SlidingActivity.class).setup().get();
	}

	private String newsType() {
		return ((TextView) activity.findViewById(R.id.txt_news_type)).getText().toString();
	}

	private static View page(int i) {
		// getItem on the shared adapter returns the page fragment; its view is null until the
		// pager has created it.
		return ((PagerFragment) MainFragment.mAdapter.getItem(i)).getView();
	}

	private static XListView list(int i) {
		return (XListView) page(i).findViewById(R.id.xListView);
	}

	// Rows of news: the list's count less its two headers and its footer.
	private static int rows(XListView l) {
		return Math.max(0, l.getCount() - 3);
	}

	private static View row(XListView l, int i) {
		// The +2 skips the two headers, so row 0 is the first news item, at adapter position 2.
		return l.getAdapter().getView(i + 2, null, l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static XListView loaded(int i) {
		XListView l = list(i);
		waitFor(() -> rows(l) > 0);
		return l;
	}

	static void drag(View v, float x0, float y0, float x1, float y1) {
		// All events share the down time t. Ten moves, 10 ms apart, each step an equal tenth of
		// the way, so a drag from x 280 to 40 moves 24 px per event; the up comes at t + 110.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
		settle(v);
	}

	// Lets the clock run on and draws a frame, so layouts, flings and pager scrolls finish as on a device.
	static void settle(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		View root = v.getRootView();
		// The bitmap takes the root's size, so the root must already be laid out; a zero width or
		// height makes createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Drawing lets views that scroll in computeScroll advance; the second pass picks up a
		// scroll the first one started.
		root.draw(canvas);
		root.draw(canvas);
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point 50 ms apart, so the gesture counts as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(v);
	}

	private static void pullDown(XListView l) {
		// Up to ten downward drags bring the list back to its first position; the final drag then
		// pulls the refresh header out.
		for (int i = 0; i < 10 && l.getFirstVisiblePosition() > 0; i++)
			drag(l, 100, 50, 100, 350);
		drag(l, 100, 50, 100, 350);
	}

	private static void pullUp(XListView l) {
		// One 1500 px upward drag carries the list past its end, which makes it load the next
		// page.
		drag(l, 100, 350, 100, -1150);
	}

	static List<String> texts(View v, List<String> into) {
		// Walks the tree depth first in child order, so texts come out in the order the tabs
		// appear.
		if (v instanceof TextView)
			into.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), into);
		return into;
	}

	static int resId(View v) {
		// The shadow records which resource the drawable was created from, which tells a red dot
		// from the others.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static int redDots(View page) {
		LinearLayout dots = (LinearLayout) page.findViewById(R.id.dot_box);
		int red = 0;
		for (int i = 0; i < dots.getChildCount(); i++) {
			View dot = dots.getChildAt(i).findViewById(R.id.dot_view);
			// A dot with no background is skipped, because shadowOf needs a drawable.
			if (dot.getBackground() != null && resId(dot) == R.drawable.dot_red)
				red++;
		}
		return red;
	}

	@Test
	public void startShowsVisibleColumnsLeftMenuAndFirstColumn() {
		SQLColumn db = new SQLColumn(RuntimeEnvironment.getApplication());
		db.open();
		// A hidden column (-1) and one with no visibility value; neither may appear as a tab.
		db.insertData(new String[] {"99", "隐藏栏目", "-1", "1", "0"});
		db.insertData(new String[] {"98", "无标记栏目", null, "1", "0"});
		db.close();
		start();
		assertEquals("[辽媒头条, 新闻, 正能量, 时评, 文体, 图片]", texts(activity.findViewById(R.id.view_pager_Indicator), new ArrayList<String>()).toString());
		assertEquals(6, MainFragment.mAdapter.getCount());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_frame) instanceof LeftFragment);
		assertEquals("辽媒头条", newsType());
		// The centre covers the left menu, and each tab has room for its name on one line (a Chinese character is 1 em wide).
		assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.center_frame).getBackground()).getColor());
		// The indicator's first child holds one TextView per tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.view_pager_Indicator)).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			// For example, a two-character name at 16 px text needs 32 px inside the padding.
			assertTrue(tab.getTextSize() * tab.length() <= tab.getWidth() - tab.getTotalPaddingLeft() - tab.getTotalPaddingRight());
		}

		XListView l = loaded(0);
		assertEquals(10, rows(l));
		View first = row(l, 0);
		assertEquals("省政府召开常务会议部署春耕生产", text(first, R.id.textView_listtitle));
		assertEquals("会议要求各地抓好农资供应和农田水利建设。", text(first, R.id.textView_listcontent));
		assertEquals("推荐", text(first, R.id.textView_listtypeup));
		assertEquals(View.VISIBLE, first.findViewById(R.id.rl_right).getVisibility());
		assertEquals("图说：沈城春日花开满园", text(row(l, 1), R.id.textView_imglisttitle));
		assertEquals("视频", text(row(l, 3), R.id.txt_my_type));
		View badged = row(l, 3);
		// Measured at the list's width and laid out on its own, the video row must still leave its
		// title a non-zero width beside the type badge.
		badged.measure(MeasureSpec.makeMeasureSpec(l.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		badged.layout(0, 0, badged.getMeasuredWidth(), badged.getMeasuredHeight());
		assertTrue(badged.findViewById(R.id.textView_listtitle).getWidth() > 0);
		assertEquals("专题", text(row(l, 5), R.id.txt_my_type));
		assertEquals("省政府召开常务会议部署春耕生产", text(page(0), R.id.txt_news_title));
		assertEquals(4, ((LinearLayout) page(0).findViewById(R.id.dot_box)).getChildCount());
		assertEquals(1, redDots(page(0)));
		// 时评 has ispic 0: no picture column in its rows
		assertEquals(View.GONE, row(loaded(3), 0).findViewById(R.id.rl_right).getVisibility());

		tabs.getChildAt(1).performClick();
		assertEquals("新闻", newsType());
	}

	@Test
	public void pullDownRefreshesPullUpPagesAndCacheShowsAtNextStart() {
		Context app = RuntimeEnvironment.getApplication();
		// Num sets the page size. With 5, successive pull-ups give 5, then 10, then 12 rows, and
		// the next request finds no more.
		app.getSharedPreferences("RadioNum", 0).edit().putInt("Num", 5).commit();
		start();
		XListView l = loaded(0);
		assertEquals(5, rows(l));
		pullUp(l);
		waitFor(() -> rows(l) == 10);
		assertEquals("专题：聚焦全省两会", text(row(l, 5), R.id.textView_listtitle));
		pullUp(l);
		waitFor(() -> rows(l) == 12);
		pullUp(l);
		waitForToast("没有数据啦！");
		assertEquals(12, rows(l));
		// Pulling down reloads only the first page and stores its JSON under key "1".
		pullDown(l);
		waitFor(() -> rows(l) == 5);
		assertTrue(app.getSharedPreferences("newsJSON", 0).getString("1", "").contains("省政府召开常务会议部署春耕生产"));

		app.getSharedPreferences("RadioNum", 0).edit().putInt("Num", 3).commit();
		start();
		// Read right after start, without waiting: the five cached rows show instead of a fresh
		// page of three.
		assertEquals(5, rows(list(0)));
	}

	@Test
	public void carouselSwipeMovesTheRedDotAlsoAfterARefresh() {
		start();
		XListView l = loaded(0);
		View head = page(0);
		MyViewPager carousel = (MyViewPager) head.findViewById(R.id.fragment_view_pager);
		// Two leftward swipes reach item 2, and the title and the single red dot follow.
		drag(carousel, 280, 90, 40, 90);
		drag(carousel, 280, 90, 40, 90);
		assertEquals(2, carousel.getCurrentItem());
		assertEquals("辽宁出台二十条措施支持小微企业发展", text(head, R.id.txt_news_title));
		assertEquals(1, redDots(head));

		pullDown(l);
		// A refresh puts the carousel back at item 0; the next swipe must still move the title and
		// the one red dot to item 1.
		waitFor(() -> carousel.getCurrentItem() == 0 && "省政府召开常务会议部署春耕生产".equals(text(head, R.id.txt_news_title)));
		drag(carousel, 280, 90, 40, 90);
		assertEquals("图说：沈城春日花开满园", text(head, R.id.txt_news_title));
		assertEquals(1, redDots(head));
	}

	@Test
	public void gridSwitchesColumnsAndOpensTheOtherScreens() {
		start();
		View menu = activity.findViewById(R.id.menu_box);
		GridView grid = (GridView) activity.findViewById(R.id.gv_type);
		// The right title button opens a grid of eight entries. Picking entry 2 moves the pager to
		// that column and closes the grid.
		activity.findViewById(R.id.ll_right).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(8, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals("正能量", newsType());
		assertEquals(View.GONE, menu.getVisibility());

		activity.findViewById(R.id.ll_right).performClick();
		// Entries 6 and 7 start their own screens instead of moving the pager, but still set the
		// title text.
		grid.performItemClick(null, 6, 6);
		assertEquals(FrameListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("民生", newsType());
		grid.performItemClick(null, 7, 7);
		assertEquals(ConsumeFramgment.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("消费", newsType());

		activity.findViewById(R.id.editor_btn).performClick();
		assertEquals(Ed_titleTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sideMenusOpenByButtonAndDragAndClose() {
		start();
		SlidingMenu menu = (SlidingMenu) activity.findViewById(R.id.slidingMenu);
		// Child 2 is the centre view. Its left edge shows which menu is open: side for the left
		// menu, -side for the right, 0 for none.
		View center = menu.getChildAt(2);
		// Each menu takes 80% of the width, e.g. 384 px of a 480 px screen.
		int side = (int) (menu.getWidth() * 0.8f);
		activity.findViewById(R.id.ll_title_left).performClick();
		assertEquals(side, center.getLeft());
		activity.findViewById(R.id.layout_news).performClick();
		assertEquals(0, center.getLeft());

		// Dragging 200 px right opens the left menu, as the button does, and sets its static flag.
		// Dragging 240 px back left closes it.
		drag(menu, 100, 20, 300, 20);
		assertTrue(SlidingMenu.hasClickLeft);
		assertEquals(side, center.getLeft());
		drag(menu, 300, 20, 60, 20);
		assertEquals(0, center.getLeft());

		activity.findViewById(R.id.img_title_right).performClick();
		assertEquals(-side, center.getLeft());
		// Child 1 is shown while the right menu is open.
		assertEquals(View.VISIBLE, menu.getChildAt(1).getVisibility());
	}

	@Test
	public void gestureHintsShowOnTheFirstStartOnly() {
		// Stores an article id for the NewsContent launched below.
		PushUtils.setLogText(RuntimeEnvironment.getApplication(), "10101");
		start();
		idle(500);
		ImageView hint = (ImageView) activity.findViewById(R.id.imageView_night_main);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(R.drawable.gesture1, shadowOf(hint.getDrawable()).getCreatedFromResId());
		hint.performClick();
		assertEquals(View.GONE, hint.getVisibility());
		ImageView hint2 = (ImageView) launch(NewsContent.class).findViewById(R.id.imageView_night_content);
		assertEquals(View.VISIBLE, hint2.getVisibility());
		assertEquals(R.drawable.gesture2, shadowOf(hint2.getDrawable()).getCreatedFromResId());

		// On a second start of the same app, neither screen shows its hint.
		start();
		idle(500);
		assertEquals(View.GONE, activity.findViewById(R.id.imageView_night_main).getVisibility());
		assertEquals(View.GONE, launch(NewsContent.class).findViewById(R.id.imageView_night_content).getVisibility());
	}

	@Test
	public void firstBackAsksForASecond() {
		start();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void listRowsAndCarouselOpenArticlesByType() {
		Context app = RuntimeEnvironment.getApplication();
		start();
		XListView l = loaded(0);
		// Each entry gives the list row, the article id it stores and the screen it opens. Rows 0,
		// 1, 3 and 5 are text, picture story, video and special.
		String[][] opens = {{"0", "10101", NewsContent.class.getName()}, {"1", "10102", News_imgspaper.class.getName()},
				{"3", "10104", News_imgsContent.class.getName()}, {"5", "10106", News_special.class.getName()}};
		for (String[] o : opens) {
			int i = Integer.parseInt(o[0]);
			View v = row(l, i);
			// Position and id both carry the +2 header offset.
			l.performItemClick(v, i + 2, i + 2);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(o[2], started.getComponent().getClassName());
			assertEquals(o[1], PushUtils.getLogText(app));
			assertTrue(app.getSharedPreferences("OnclickNews", 0).getBoolean(o[1], false));
		}
		// The stored type is that of the last article opened, the special.
		assertEquals(1, PushUtils.getNewsType(app));
		int gray = app.getResources().getColor(R.color.gray);
		// The title of a row already opened is drawn in gray.
		assertEquals(gray, ((TextView) row(l, 0).findViewById(R.id.textView_listtitle)).getCurrentTextColor());

		MyViewPager carousel = (MyViewPager) page(0).findViewById(R.id.fragment_view_pager);
		tap(carousel, 150, 90);
		assertEquals(NewsContent.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("10101", PushUtils.getLogText(app));
		// Three swipes reach the fourth item, an advert. Tapping it opens News_advert, whose
		// WebView loads the advert's link.
		for (int i = 0; i < 3; i++)
			drag(carousel, 280, 90, 40, 90);
		tap(carousel, 150, 90);
		Intent advert = shadowOf(activity).getNextStartedActivity();
		assertEquals(News_advert.class.getName(), advert.getComponent().getClassName());
		News_advert page = Robolectric.buildActivity(News_advert.class, advert).setup().get();
		assertEquals("http://app.newsportal.example/ad/carshow.html", shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
	}
}
