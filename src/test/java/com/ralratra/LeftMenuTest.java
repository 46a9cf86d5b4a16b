/*
 * Drives the left menu of SlidingActivity under Robolectric and checks the screens its rows open:
 * search, push history, favourites, video subscriptions, the day and night switch and the offline
 * download. Each test builds the home activity and clicks a row. It then pops the intent that was
 * started and builds that activity from the same intent, so extras carry over. List checks read
 * row text through the adapter, skipping header and footer positions, and clicks use adapter
 * positions. Offline tests advance the clock in fixed steps and read toasts and the NewsContent
 * preferences to see how far a run got.
 */
package com.ralratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.push.PushUtils;
import com.ralratra.News.R;
import com.ralratra.host.AppTest;
import com.ralratra.newscontent.NewsContent;
import com.ralratra.newscontent.News_imgspaper;
import com.ralratra.newscontent.News_special;
import com.ralratra.newscontent.SQLColumn;
import com.ralratra.newscontent.SQLOpenHelper;
import com.ralratra.slidingmenu.activity.SlidingActivity;
import com.ralratra.slidingmenu.fragment.Collection_News;
import com.ralratra.slidingmenu.fragment.LeftFragment;
import com.ralratra.slidingmenu.fragment.PushNews_Record;
import com.ralratra.slidingmenu.fragment.Select_News;
import com.xlist.view.XListViewFooter;
import com.zenlavex.VideoList;

public class LeftMenuTest extends AppTest {
	/**
	 * Runs both before and after each test because these static flags outlive any one activity. A
	 * test that stops an offline run or turns on night mode would otherwise leave them set for the
	 * next test.
	 */
	@Before
	@After
	public void reset() {
		LeftFragment.offlineoverTF = true;
		LeftFragment.weatheronclick = false;
		LeftFragment.night = false;
		XListViewFooter.footTF = true;
	}

	private static SlidingActivity home() {
		// setup() takes the activity through create, start and resume, so the menu views are laid
		// out and clickable.
		return Robolectric.buildActivity(SlidingActivity.class).setup().get();
	}

	private static Intent started(Activity from, Class<?> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// activity can be checked only once. If nothing was started it returns null and the test
		// fails on getComponent.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Taps a left-menu row and starts the screen it asked for. */
	private static <T extends Activity> ActivityController<T> open(Activity home, int row, Class<T> type) {
		home.findViewById(row).performClick();
		// Building from the captured intent keeps whatever extras the menu put on it.
		return Robolectric.buildActivity(type, started(home, type)).setup();
	}

	/** Texts of view textId in the data rows of a list (headers and footers left out). */
	private static List<String> rows(AbsListView list, int textId) {
		ListAdapter a = list.getAdapter();
		// With a header-wrapping adapter, data rows start after the headers. For one header, nine
		// results and one footer, the count is 11, head is 1, n is 9, and positions 1 to 9 are
		// read.
		int head = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getHeadersCount() : 0;
		int n = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
		List<String> texts = new ArrayList<String>();
		for (int i = head; i < head + n; i++)
			texts.add(((TextView) a.getView(i, null, list).findViewById(textId)).getText().toString());
		return texts;
	}

	private static void clickRow(AbsListView list, int position) {
		// position is an adapter position, so headers count: the first data row of a list with one
		// header is at position 1.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private static void loadMore(ListView list) {
		// The last adapter position is the footer, and clicking its view asks the list for the
		// next page.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	@Test
	public void searchListsMatchesAndOpensThem() {
		Select_News s = open(home(), R.id.edit_serach, Select_News.class).get();
		ListView list = (ListView) s.findViewById(R.id.xListView_selectnews);
		// Searching with an empty box is refused with a toast.
		s.findViewById(R.id.imageView_selectnews).performClick();
		assertEquals("关键词为空", ShadowToast.getTextOfLatestToast());

		((EditText) s.findViewById(R.id.editText_select)).setText("春");
		s.findViewById(R.id.imageView_selectnews).performClick();
		// Nine matches plus the header and footer positions.
		waitFor(() -> list.getCount() == 9 + 2);
		List<String> titles = rows(list, R.id.textView_listtitle);
		assertTrue(titles.contains("沈阳启动春季植树活动"));
		assertTrue(rows(list, R.id.textView_listcontent).contains("北陵公园桃花盛开，市民踏青赏花。"));

		((EditText) s.findViewById(R.id.editText_select)).setText("不存在的词");
		s.findViewById(R.id.imageView_selectnews).performClick();
		waitForToast("没有找到新闻！");
		// A search with no hits keeps the previous results rather than emptying the list.
		assertEquals(titles, rows(list, R.id.textView_listtitle));

		// The +1 skips the header. The matched picture story must open the image-paper screen and
		// store its id and type 2.
		clickRow(list, titles.indexOf("图说：沈城春日花开满园") + 1);
		started(s, News_imgspaper.class);
		assertEquals("10102", PushUtils.getLogText(s));
		assertEquals(2, PushUtils.getNewsType(s));
	}

	@Test
	public void pushHistoryLoadsOnOpenThenOlderItems() {
		PushNews_Record p = open(home(), R.id.layout_push, PushNews_Record.class).get();
		ListView list = (ListView) p.findViewById(R.id.push_xListView);
		// The history loads as soon as the screen opens: eight items plus header and footer.
		waitFor(() -> list.getCount() == 8 + 2);
		List<String> titles = rows(list, R.id.push_list_title);
		assertEquals("省政府召开常务会议部署春耕生产", titles.get(0));
		assertEquals(Arrays.asList("文字", "文字", "文字", "文字", "视频", "图片", "专题", "图片"), rows(list, R.id.push_list_type));

		// The second page adds six and keeps the first eight in place and order. The third request
		// finds nothing and leaves the count at 16.
		loadMore(list);
		waitFor(() -> list.getCount() == 14 + 2);
		assertEquals(titles, rows(list, R.id.push_list_title).subList(0, 8));
		loadMore(list);
		waitForToast("没有数据啦！");
		assertEquals(14 + 2, list.getCount());

		// a tap on the refresh header reaches the listener as position 0 and opens nothing
		list.getOnItemClickListener().onItemClick(list, list.getChildAt(0), 0, 0);
		assertNull(shadowOf(p).getNextStartedActivity());
		clickRow(list, titles.indexOf("专题：聚焦全省两会") + 1);
		started(p, News_special.class);
		assertEquals(1, PushUtils.getNewsType(p));
	}

	@Test
	public void favouritesListOpenAndDelete() {
		SlidingActivity home = home();
		ActivityController<Collection_News> c = open(home, R.id.layout_collect, Collection_News.class);
		ListView list = (ListView) c.get().findViewById(R.id.collect_list);
		assertEquals(View.GONE, list.getVisibility());

		SQLOpenHelper db = new SQLOpenHelper(app());
		db.open();
		db.insertData(new String[] {"10102", "图说：沈城春日花开满园", "2024-04-01", "2"});
		long gone = db.insertData(new String[] {"10101", "省政府召开常务会议部署春耕生产", "2024-04-02", "0"});
		db.insertData(new String[] {"11101", "全国春运累计发送旅客数亿人次", "2024-04-03", "0"});
		// Cycling the activity through restart to resume makes it read the table again, so the
		// three rows added behind its back show in insertion order.
		c.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(Arrays.asList("图片", "文字", "文字"), rows(list, R.id.collect_textView_type));
		assertEquals("2024-04-01", rows(list, R.id.collect_textView_time).get(0));

		clickRow(list, 0);
		started(c.get(), News_imgspaper.class);
		assertEquals("10102", PushUtils.getLogText(app()));

		// Row 2's remove button asks for confirmation. Only the positive button deletes, from both
		// the list and the table, so two rows remain.
		list.getAdapter().getView(2, null, list).findViewById(R.id.collect_bt_remove).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除收藏", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(Arrays.asList("图说：沈城春日花开满园", "省政府召开常务会议部署春耕生产"), rows(list, R.id.collect_textView_title));
		assertEquals(2, db.fetchAllData().getCount());

		// Deleting the record directly leaves a stale row on screen; tapping that row gives a
		// toast instead of opening an article.
		db.deleteData(gone);
		clickRow(list, 1);
		assertEquals("收藏记录被取消了！", ShadowToast.getTextOfLatestToast());
		db.close();
	}

	@Test
	public void subscriptionsOpenTheirVideoColumns() {
		SlidingActivity home = home();
		View column = home.findViewById(R.id.layout_column);
		// The subscribe row toggles this panel: the first click shows it and the last click hides
		// it.
		home.findViewById(R.id.layout_subscribe).performClick();
		assertEquals(View.VISIBLE, column.getVisibility());
		int[] rowsIds = {R.id.relativeLayout_yyt, R.id.relativeLayout_jrwt, R.id.relativeLayout_wszds};
		// Per column: its title, the number of videos, the first video's title and the file name
		// its link ends with.
		String[][] expect = {{"一言堂", "4", "第12期：城市停车难怎么破", "801"}, {"今日网谈", "3", "今日网谈：共享单车乱停放", "601"},
				{"网事知多少", "3", "网事知多少：网络谣言如何辨别", "701"}};
		for (int i = 0; i < 3; i++) {
			VideoList v = open(home, rowsIds[i], VideoList.class).get();
			assertEquals(expect[i][0], ((TextView) v.findViewById(R.id.textview_videolisttitle)).getText().toString());
			AbsListView grid = (AbsListView) v.findViewById(R.id.gridview_video);
			// The grid has no adapter until its videos have loaded.
			waitFor(() -> grid.getAdapter() != null);
			assertEquals(Integer.parseInt(expect[i][1]), grid.getCount());
			assertEquals(expect[i][2], rows(grid, R.id.textView_gridvideotitle).get(0));
			clickRow(grid, 0);
			// A video is handed out through ACTION_VIEW with a video MIME type rather than played
			// in the app.
			Intent play = shadowOf(v).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			assertEquals("video/*", play.getType());
			assertTrue(play.getDataString().endsWith("/" + expect[i][3] + ".mp4"));
		}
		home.findViewById(R.id.layout_subscribe).performClick();
		assertEquals(View.GONE, column.getVisibility());
	}

	@Test
	public void dayNightRebuildsHomeInOtherTheme() {
		SlidingActivity home = home();
		assertEquals(View.GONE, home.findViewById(R.id.imageView_night_mainactivity).getVisibility());
		// The switch stores the new mode and restarts the home screen with CLEAR_TOP. The rebuilt
		// activity reads the stored mode and shows the night overlay.
		home.findViewById(R.id.layout_day_night).performClick();
		Intent it = started(home, SlidingActivity.class);
		assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(app().getSharedPreferences("default_night", 0).getBoolean("default_night", false));
		SlidingActivity night = Robolectric.buildActivity(SlidingActivity.class, it).setup().get();
		assertEquals(View.VISIBLE, night.findViewById(R.id.imageView_night_mainactivity).getVisibility());

		// A second switch goes back: the overlay is hidden and the stored flag is false.
		night.findViewById(R.id.layout_day_night).performClick();
		SlidingActivity day = Robolectric.buildActivity(SlidingActivity.class, started(night, SlidingActivity.class)).setup().get();
		assertEquals(View.GONE, day.findViewById(R.id.imageView_night_mainactivity).getVisibility());
		assertFalse(app().getSharedPreferences("default_night", 0).getBoolean("default_night", true));
	}

	@Test
	public void offlineCachesEveryColumnCancelsAndRunsAgain() {
		SlidingActivity home = home();
		SharedPreferences cache = app().getSharedPreferences("NewsContent", 0);
		View offline = home.findViewById(R.id.layout_off_line);
		offline.performClick();
		idle(0);
		assertEquals("下载中...", ShadowToast.getTextOfLatestToast());
		idle(5500);
		// A second click on the same row, 5500 ms into the run, cancels it.
		offline.performClick();
		assertEquals("离线已取消", ShadowToast.getTextOfLatestToast());
		// The run stops with 20 entries cached and, even after 15 more seconds, never reports
		// completion.
		waitFor(() -> cache.getAll().size() == 20);
		idle(15000);
		assertFalse(ShadowToast.showedToast("离线完成!"));
		assertTrue(cache.contains("11910") && !cache.contains("11201"));

		// After a cancel, the row starts a fresh run. That run finishes between 16900 and 17100 ms
		// and caches 60 entries.
		offline.performClick();
		idle(0);
		assertEquals("下载中...", ShadowToast.getTextOfLatestToast());
		idle(16900);
		assertFalse(ShadowToast.showedToast("离线完成!"));
		idle(200);
		assertEquals("离线完成!", ShadowToast.getTextOfLatestToast());
		waitFor(() -> cache.getAll().size() == 60);
		assertTrue(cache.contains("12010") && !cache.contains("12011"));

		PushUtils.setLogText(app(), "12003");
		PushUtils.setNewsType(app(), 0);
		// Once the run has cached article 12003, NewsContent shows its title.
		NewsContent article = Robolectric.buildActivity(NewsContent.class).setup().get();
		assertEquals("全民健身运动会在沈阳开幕", ((TextView) article.findViewById(R.id.textView_title)).getText().toString());
	}

	@Test
	public void offlineOfThirteenColumnsEnds() {
		SlidingActivity home = home();
		SQLColumn columns = new SQLColumn(app());
		columns.open();
		// Seven more columns, making thirteen as the test name counts.
		for (int i = 1; i <= 7; i++)
			columns.insertData(new String[] {"9" + i, "栏目" + i, "1", "1", "0"});
		columns.close();
		home.findViewById(R.id.layout_off_line).performClick();
		idle(0);
		assertEquals("下载中...", ShadowToast.getTextOfLatestToast());
		// 2000 + 12 × 3000 = 38000 ms, written as one start delay plus twelve further steps. By
		// then the run has ended and offlineoverTF is true again.
		idle(2000 + 12 * 3000);
		assertEquals("离线完成!", ShadowToast.getTextOfLatestToast());
		assertTrue(LeftFragment.offlineoverTF);
	}

	@Test
	public void offlineErrorLeavesTheRowReady() {
		SlidingActivity home = home();
		SQLColumn columns = new SQLColumn(app());
		columns.open();
		for (String name : new String[] {"辽媒头条", "新闻", "正能量", "时评", "文体", "图片"})
			columns.updatecolumnvisibility(name, "-1");
		View offline = home.findViewById(R.id.layout_off_line);
		offline.performClick();
		idle(0);
		assertEquals("离线出错", ShadowToast.getTextOfLatestToast());
		columns.updatecolumnvisibility("时评", "1");
		columns.close();
		// The error leaves the row usable: with one column visible again, the next run starts and
		// completes after 2000 ms.
		offline.performClick();
		idle(0);
		assertEquals("下载中...", ShadowToast.getTextOfLatestToast());
		idle(2000);
		assertEquals("离线完成!", ShadowToast.getTextOfLatestToast());
	}
}
