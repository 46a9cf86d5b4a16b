/*
 * Drives the column editor end to end under Robolectric. The home screen's editor button opens the
 * editor. Grid cells are tapped out to a row of buttons and back, then dragged into a new order.
 * That order is then checked in the SQLColumn table and in the page titles of the reopened home
 * screen. The private helpers read labels from fresh adapter views, send touch sequences on the
 * main looper and query the table directly, so each assertion sees stored state as well as the
 * screen.
 */
package com.ralratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ralratra.News.R;
import com.ralratra.edtitle.Ed_titleTabActivity;
import com.ralratra.host.AppTest;
import com.ralratra.newscontent.SQLColumn;
import com.ralratra.slidingmenu.activity.SlidingActivity;

public class ColumnEditorTest extends AppTest {
	/**
	 * Builds a fresh view for every adapter position and reads its txt_userAge label, so the
	 * result follows the adapter's order and needs no layout pass.
	 */
	private static List<String> cells(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++)
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txt_userAge)).getText().toString());
		return names;
	}

	/**
	 * Each child of the container is cast to Button, so any other view type in it throws
	 * ClassCastException.
	 */
	private static List<String> buttons(ViewGroup others) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < others.getChildCount(); i++)
			names.add(((Button) others.getChildAt(i)).getText().toString());
		return names;
	}

	private static void tap(GridView grid, int position) {
		// Runs pending main-looper work first so the grid has laid out its children; getChildAt
		// only reaches laid-out cells, so position must be a visible child index.
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** Long-presses cell from, moves to cell to and lets go there. */
	private static void drag(GridView grid, int from, int to) {
		shadowOf(Looper.getMainLooper()).idle();
		// Both cells are looked up before any event is sent, so from and to are positions in the
		// order that existed before the drag.
		View a = grid.getChildAt(from), b = grid.getChildAt(to);
		long t = SystemClock.uptimeMillis();
		// The 5-pixel offset puts each touch just inside the cell's top-left corner, and every
		// event shares down time t so the grid treats them as one gesture.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
		// Advancing the looper a full second while the finger is down lets the long-press fire
		// before the move arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
		// Flushes work posted by the drop so the new order is in place before the caller reads the
		// grid.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> shownColumns() {
		// Opens its own SQLColumn connection on the application context, and closes both cursor
		// and connection before returning.
		SQLColumn db = new SQLColumn(RuntimeEnvironment.getApplication());
		db.open();
		Cursor c = db.fetchAllData();
		List<String> names = new ArrayList<String>();
		// Keeps, in cursor order, only rows whose hidden field is the string "1"; the assertions
		// below show these are exactly the columns left in the grid.
		while (c.moveToNext())
			if ("1".equals(c.getString(c.getColumnIndex("hidden"))))
				names.add(c.getString(c.getColumnIndex("columnname")));
		c.close();
		db.close();
		return names;
	}

	@Test
	public void editColumnsAndSaveTheirOrder() {
		SlidingActivity home = launch(SlidingActivity.class);
		home.findViewById(R.id.editor_btn).performClick();
		// The editor button ends the home activity, so the editor is built by hand from the intent
		// Robolectric recorded as started.
		assertTrue(home.isFinishing());
		Intent it = shadowOf(home).getNextStartedActivity();
		Ed_titleTabActivity ed = Robolectric.buildActivity(Ed_titleTabActivity.class, it).setup().get();
		GridView grid = (GridView) ed.findViewById(R.id.gridview_edtitle);
		ViewGroup others = (ViewGroup) ed.findViewById(R.id.ly_edtitleaa);
		assertEquals(Arrays.asList("辽媒头条", "新闻", "正能量", "时评", "文体", "图片"), cells(grid));
		assertEquals(0, others.getChildCount());

		// The first cell cannot be taken out; tapping it only raises this toast.
		tap(grid, 0);
		assertEquals("此栏不可移除", ShadowToast.getTextOfLatestToast());
		// Tapping the third cell moves 正能量 out to a button at once, and the table already reflects
		// the change before any save.
		tap(grid, 2);
		assertEquals(Arrays.asList("辽媒头条", "新闻", "时评", "文体", "图片"), cells(grid));
		assertEquals(Arrays.asList("正能量"), buttons(others));
		assertEquals(Arrays.asList("辽媒头条", "新闻", "时评", "文体", "图片"), shownColumns());
		// Clicking the button puts the column back at the end of the grid, not at its old place,
		// and removes the button.
		others.getChildAt(0).performClick();
		assertEquals(Arrays.asList("辽媒头条", "新闻", "时评", "文体", "图片", "正能量"), cells(grid));
		assertEquals(0, others.getChildCount());

		// Dragging the last cell onto position 1 inserts it there and shifts the cells after it
		// one place right.
		drag(grid, 5, 1);
		List<String> order = Arrays.asList("辽媒头条", "正能量", "新闻", "时评", "文体", "图片");
		assertEquals(order, cells(grid));
		// Together these two drags, into and out of position 0, must leave the order exactly as it
		// was.
		drag(grid, 3, 0);
		drag(grid, 0, 3);
		assertEquals(order, cells(grid));

		// Back saves the order: the editor finishes, the table matches the grid, and the home
		// screen it starts lists its pages in that same order.
		ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ed.isFinishing());
		assertEquals(order, shownColumns());
		SlidingActivity again = Robolectric.buildActivity(SlidingActivity.class, shadowOf(ed).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) again.findViewById(R.id.view_pager);
		List<String> pages = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			pages.add(pager.getAdapter().getPageTitle(i).toString());
		assertEquals(order, pages);
	}
}
