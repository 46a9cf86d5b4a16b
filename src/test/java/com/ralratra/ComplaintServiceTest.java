/*
 * Exercises the citizen complaint screens under Robolectric. These are the two-tab list frame with
 * paging, pull refresh and a city picker, the detail page with its image and share intent, the
 * comment list and reply form, the submission form, and dataLayer called directly. Tests act
 * through clicks and synthetic touches, then poll with waitFor until asynchronous loads land. The
 * static helpers at the end read rows and footers from adapter views, fill fields, answer list
 * dialogs and send drags. ConsumerServiceTest imports them, so changing their behaviour changes
 * both classes.
 */
package com.ralratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.loopj.android.http.RequestParams;
import com.ralratra.News.R;
import com.ralratra.bean.ListBean;
import com.ralratra.host.AppTest;
import com.ralratra.http.dataLayer;
import com.ralratra.slidingmenu.fragment.ComplaintDisplayActivity;
import com.ralratra.slidingmenu.fragment.FrameListActivity;
import com.ralratra.slidingmenu.fragment.MainFrameActivity;
import com.ralratra.slidingmenu.fragment.ReplyActivity;
import com.ralratra.slidingmenu.fragment.ReplyListActivity;
import com.ralratra.slidingmenu.fragment.Right_set;

public class ComplaintServiceTest extends AppTest {

	/**
	 * The first page holds ten rows, more appends the next page, and a pull-down brings the list
	 * back to ten. A picked city reloads the current tab and carries over when the other tab is
	 * shown.
	 */
	@Test
	public void listsPageRefreshAndFollowTheCity() {
		FrameListActivity frame = launch(FrameListActivity.class);
		final ListView one = inTab(frame, R.id.complaint_list);
		waitFor(() -> rows(one).size() == 10);
		assertEquals("小区供暖温度不达标 | 2024-03-28 09:15 沈阳和平区", rows(one).get(0));
		more(one);
		waitFor(() -> rows(one).size() > 10);
		assertTrue(last(one).startsWith("菜市场缺斤短两"));
		pullDown(one);
		waitFor(() -> rows(one).size() == 10);

		frame.findViewById(R.id.txt_city).performClick();
		pick("市列表", "大连");
		// The city label shows the picked name followed by ▼.
		assertEquals("大连▼", ((TextView) frame.findViewById(R.id.txt_city)).getText().toString());
		waitFor(() -> rows(one).size() == 3 && rows(one).get(0).startsWith("海边浴场收费不规范"));

		frame.findViewById(R.id.rb_two).performClick();
		// Switching tabs shows another child activity, so the second list has to be looked up
		// after the click.
		final ListView two = inTab(frame, R.id.aropose_list);
		waitFor(() -> rows(two).size() == 2 && rows(two).get(0).startsWith("建议增加滨海路公交班次"));
		frame.findViewById(R.id.txt_city).performClick();
		pick("市列表", "沈阳");
		waitFor(() -> rows(two).size() == 3 && rows(two).get(0).startsWith("建议增设社区健身器材"));
		// The Shenyang suggestion list has only three rows, so asking for more ends loading
		// without adding any; the footer leaving its loading text is the signal to check.
		more(two);
		waitFor(() -> !footer(two).equals("正在加载..."));
		assertEquals(3, rows(two).size());

		frame.findViewById(R.id.rb_one).performClick();
		waitFor(() -> rows(one).size() == 10 && rows(one).get(0).startsWith("小区供暖温度不达标"));
		// The loading dialog must be closed once all reloads are done.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Each failed request, whether a 500 status or a 200 body that is not list data, must close
	 * the loading dialog or put the footer back to 查看更多. The same page must then load on the next
	 * try.
	 */
	@Test
	public void aFailedPageStopsTheSpinnersAndIsAskedForAgain() throws Exception {
		serverAnswers(500, "busy");
		FrameListActivity frame = launch(FrameListActivity.class);
		final ListView one = inTab(frame, R.id.complaint_list);
		// With the first load failed the list has no adapter yet; a pull-up asks for the page
		// again, so the condition checks the adapter before reading rows.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		serverBack();
		pullUp(one);
		waitFor(() -> one.getAdapter() != null && rows(one).size() == 10);
		serverAnswers(500, "busy");
		more(one);
		waitFor(() -> footer(one).equals("查看更多"));
		// A 200 reply whose body cannot be read as list data is treated like the 500.
		serverAnswers(200, "<html>");
		more(one);
		waitFor(() -> footer(one).equals("查看更多"));
		serverBack();
		more(one);
		waitFor(() -> rows(one).size() > 10);
		// Index 10 is the first row of page two, so the failed attempts did not skip or duplicate
		// a page.
		assertTrue(rows(one).get(10).startsWith("菜市场缺斤短两"));

		frame.findViewById(R.id.rb_two).performClick();
		final ListView two = inTab(frame, R.id.aropose_list);
		waitFor(() -> rows(two).size() == 3);
		serverAnswers(500, "busy");
		more(two);
		waitFor(() -> footer(two).equals("查看更多"));
		serverAnswers(200, "<html>");
		more(two);
		waitFor(() -> footer(two).equals("查看更多"));

		serverBack();
		// The reply list is opened straight from an intent carrying only Id, and its paging fails
		// the same way on an unreadable body.
		ReplyListActivity replies = Robolectric.buildActivity(ReplyListActivity.class, new Intent().putExtra("Id", "20")).setup().get();
		final ListView comments = replies.findViewById(R.id.reply_list);
		waitFor(() -> rows(comments).size() >= 2);
		serverAnswers(200, "<html>");
		more(comments);
		waitFor(() -> footer(comments).equals("查看更多"));
	}

	/**
	 * Text size level 3 is stored before launch, and the detail page then draws its body text at
	 * 13.
	 */
	@Test
	public void rowOpensTheComplaintAndShares() {
		Right_set.setTextSize(RuntimeEnvironment.getApplication(), 3);
		FrameListActivity frame = launch(FrameListActivity.class);
		ListView one = inTab(frame, R.id.complaint_list);
		waitFor(() -> rows(one).size() > 0);
		// Position 1 is the first data row; position 0 is the top item that rows leaves out.
		one.performItemClick(one.getAdapter().getView(1, null, one), 1, 0);
		Intent open = shadowOf((Activity) frame).getNextStartedActivity();
		ComplaintDisplayActivity show = Robolectric.buildActivity(ComplaintDisplayActivity.class, open).setup().get();
		assertEquals(Arrays.asList("小区供暖温度不达标", "沈阳和平区", "2024-03-28 09:15", "", "【举报市民】 老张", "【投诉部门】 市供暖办",
				"  家中室温只有十四度，多次反映无果。", "已责成供热公司上门检测整改。"),
				texts(show, R.id.txt_title, R.id.txt_address, R.id.txt_time, R.id.txt_state, R.id.txt_show_name, R.id.txt_bumen, R.id.txt_content, R.id.txt_result));
		assertEquals(13f, ((TextView) show.findViewById(R.id.txt_content)).getTextSize(), 0);
		ImageView image = show.findViewById(R.id.img_view);
		assertEquals(View.VISIBLE, image.getVisibility());
		// The image arrives asynchronously; a bitmap 16 pixels wide is the picture served for this
		// complaint.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16);

		show.findViewById(R.id.img_share).performClick();
		// The share action starts a chooser, so the real share intent is its EXTRA_INTENT; its
		// text is the title with the page address appended, no space between.
		Intent share = shadowOf(show).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String page = "http://complain.news.example/MingShengComplain/complainShow.jsp?complainId=20";
		assertEquals("掌上资讯", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("小区供暖温度不达标" + page, share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(page, share.getStringExtra("url"));
		assertEquals("http://complain.news.example/MingShengComplain/upload/c20.png", share.getStringExtra("imageUrl"));
	}

	/**
	 * Nickname and text are checked in that order, each with its own toast. A name with a space
	 * and an ampersand and text with a percent sign must come back unchanged as the newest
	 * comment.
	 */
	@Test
	public void commentsListAndPost() {
		Intent open = new Intent().putExtra("Id", "20").putExtra("imgPath", "");
		ComplaintDisplayActivity show = Robolectric.buildActivity(ComplaintDisplayActivity.class, open).setup().get();
		show.findViewById(R.id.txt_reply).performClick();
		ReplyListActivity list = Robolectric.buildActivity(ReplyListActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
		final ListView comments = list.findViewById(R.id.reply_list);
		waitFor(() -> rows(comments).size() >= 2);
		assertTrue(rows(comments).contains("邻居 | 2024-03-28 12:00:00 | 我家也一样冷，希望尽快解决。"));

		list.findViewById(R.id.txt_on_reply).performClick();
		ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		post(reply, "", "", "请输入昵称!");
		post(reply, "热心人 A&B", "", "请输入评论内容!");
		post(reply, "热心人 A&B", "供暖 100% 要达标", "评论成功!");
		assertTrue(reply.isFinishing());
		pullDown(comments);
		waitFor(() -> rows(comments).get(0).matches("热心人 A&B \\| .* \\| 供暖 100% 要达标"));

		// Id 999 matches no complaint: the post fails, the form stays open and its dialog is
		// closed.
		ReplyActivity wrong = Robolectric.buildActivity(ReplyActivity.class, new Intent().putExtra("Id", "999")).setup().get();
		post(wrong, "路人", "无此投诉", "评论失败!");
		assertFalse(wrong.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Submits a suggestion through the form, then finds it in the second tab under its city with
	 * district and submit hour, and checks its labels on the detail page.
	 */
	@Test
	public void submitFormPostsAndTheComplaintAppears() {
		// The clock reads 15 o'clock here, so the time sent must be on a 24-hour clock.
		TimeZone utc = TimeZone.getDefault();
		// Picks a GMT offset from the hour just read and keeps the old default in utc for
		// restoring. With the hour read as 3, (15 - 3 + 36) % 24 - 12 = -12, giving GMT-12; with
		// 15 it gives GMT+0. The +36 keeps the remainder non-negative and the -12 keeps the offset
		// between -12 and +11.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - Calendar.getInstance(utc).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12)));
		// Formatted after the zone change, then matched against the time shown in the new row.
		String hour = new SimpleDateFormat("yyyy-MM-dd HH").format(new Date());
		FrameListActivity frame = launch(FrameListActivity.class);
		frame.findViewById(R.id.txt_jianyi).performClick();
		MainFrameActivity form = Robolectric.buildActivity(MainFrameActivity.class, shadowOf((Activity) frame).getNextStartedActivity()).setup().get();
		form.findViewById(R.id.txt_submit).performClick();
		// An empty form is refused with a toast before any request is sent.
		assertEquals("请将信息填写完整!", ShadowToast.getTextOfLatestToast());

		// The real name is two spaces; it passes the form's own check, and the failure toast then
		// names realName as missing.
		fill(form, R.id.edit_title, "鞍山 楼道灯 不亮", R.id.edit_bumen, "物业", R.id.edit_realname, "  ", R.id.edit_nickname, "热心 市民",
				R.id.edit_phone, "13800000000", R.id.edit_mail, "a@b.example", R.id.edit_xiangxi, "楼道灯坏了 100% 一个月");
		form.findViewById(R.id.edit_city).performClick();
		pick("市列表", "鞍山");
		form.findViewById(R.id.edit_qu).performClick();
		pick("区列表", "铁东区");
		form.findViewById(R.id.rl_acp).performClick();
		form.findViewById(R.id.txt_submit).performClick();
		waitForToast("提交失败!缺少realName");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With a real name filled in, the same form submits and closes.
		fill(form, R.id.edit_realname, "王五");
		form.findViewById(R.id.txt_submit).performClick();
		waitForToast("提交成功!");
		assertTrue(form.isFinishing());

		ListView one = inTab(frame, R.id.complaint_list);
		waitFor(() -> rows(one).size() > 0);
		frame.findViewById(R.id.txt_city).performClick();
		pick("市列表", "鞍山");
		// For 鞍山 the first tab stays empty; the new entry is listed only in the second tab.
		waitFor(() -> rows(one).isEmpty());
		frame.findViewById(R.id.rb_two).performClick();
		final ListView two = inTab(frame, R.id.aropose_list);
		waitFor(() -> rows(two).size() == 1 && rows(two).get(0).startsWith("鞍山 楼道灯 不亮 | "));
		assertTrue(rows(two).get(0).endsWith(" 鞍山铁东区"));
		// The row's time must begin with the date and hour recorded before launch.
		assertTrue(rows(two).get(0).contains(" | " + hour + ":"));
		// Puts back the default zone saved before the change, before the detail page is opened.
		TimeZone.setDefault(utc);
		two.performItemClick(two.getAdapter().getView(1, null, two), 1, 0);
		ComplaintDisplayActivity show = Robolectric.buildActivity(ComplaintDisplayActivity.class, shadowOf((Activity) frame).getNextStartedActivity()).setup().get();
		assertEquals(Arrays.asList("记者正在调查", "【建议市民】 热心 市民", "【建议部门】 物业", "  楼道灯坏了 100% 一个月"),
				texts(show, R.id.txt_state, R.id.txt_show_name, R.id.txt_bumen, R.id.txt_content));
	}

	/**
	 * The city is passed already percent-encoded. The returned list fills in after the call, so
	 * the test waits for three entries before reading them.
	 */
	@Test
	public void dataLayerReturnsTheParsedReply() {
		RequestParams params = new RequestParams();
		params.put("formFlag", "getComplainManagerList");
		params.put("queryName", "%E5%A4%A7%E8%BF%9E");
		params.put("queryMessageType", "1");
		final List<ListBean> list = dataLayer.getDataByType("http://complaints.example/MingShengComplain/ComplainServlet", params);
		waitFor(() -> list.size() == 3);
		assertEquals("海边浴场收费不规范", list.get(0).getTitle());
		assertEquals("大连中山区", list.get(0).getAddress());
	}

	/**
	 * Fills nickname and text, submits, and waits for the expected toast; both reply forms share
	 * these field ids.
	 */
	static void post(Activity reply, String name, String text, String toast) {
		fill(reply, R.id.edit_nickname, name, R.id.edit_info, text);
		reply.findViewById(R.id.txt_submit_reply).performClick();
		waitForToast(toast);
	}

	/**
	 * Takes alternating view id and text. An odd count throws ArrayIndexOutOfBoundsException, and
	 * wrong element types throw ClassCastException.
	 */
	static void fill(Activity activity, Object... idText) {
		for (int i = 0; i < idText.length; i += 2)
			((TextView) activity.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
	}

	static List<String> texts(Activity activity, int... ids) {
		List<String> l = new ArrayList<String>();
		for (int id : ids)
			l.add(((TextView) activity.findViewById(id)).getText().toString());
		return l;
	}

	/**
	 * Answers the newest alert dialog. Its title must match and the item must be among its
	 * entries; the item text is the failure message when it is absent.
	 */
	static void pick(String title, String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		int at = Arrays.asList(shadowOf(dialog).getItems()).indexOf(item);
		assertTrue(item, at >= 0);
		shadowOf(dialog).clickOnItem(at);
	}

	/**
	 * Searches the ActivityGroup's current child activity, so after a tab switch the list must be
	 * fetched again.
	 */
	static <T extends View> T inTab(ActivityGroup frame, int id) {
		return frame.getCurrentActivity().findViewById(id);
	}

	/**
	 * Leaves out the first and last adapter positions; the last is the footer read by footer and
	 * clicked by more. Each remaining row is flattened by text.
	 */
	static List<String> rows(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 1; i < list.getCount() - 1; i++)
			l.add(text(list.getAdapter().getView(i, null, list)));
		return l;
	}

	static String last(ListView list) {
		List<String> l = rows(list);
		return l.get(l.size() - 1);
	}

	static String footer(ListView list) {
		return text(list.getAdapter().getView(list.getCount() - 1, null, list));
	}

	/**
	 * Flattens a view tree depth first. A TextView, including its subclasses, gives its own text,
	 * and a ViewGroup joins its children's non-empty texts with " | ". Any other view gives an
	 * empty string. A row holding a title view and a time-and-place view gives "小区供暖温度不达标 |
	 * 2024-03-28 09:15 沈阳和平区".
	 */
	static String text(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder b = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String t = text(((ViewGroup) view).getChildAt(i));
			if (!t.isEmpty())
				b.append(b.length() > 0 ? " | " : "").append(t);
		}
		return b.toString();
	}

	/**
	 * Builds the footer view through getView and clicks it, so no layout pass is needed.
	 */
	static void more(ListView list) {
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	/**
	 * Sends one downward gesture at x 50, from y 10 to 400, with all events sharing time t; each
	 * event is recycled once dispatched.
	 */
	static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			MotionEvent m = MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0);
			list.dispatchTouchEvent(m);
			m.recycle();
		}
	}

	/**
	 * The reverse gesture, moving up from y 400 to 200.
	 */
	static void pullUp(ListView list) {
		long t = SystemClock.uptimeMillis();
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
			MotionEvent m = MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0);
			list.dispatchTouchEvent(m);
			m.recycle();
		}
	}
}
