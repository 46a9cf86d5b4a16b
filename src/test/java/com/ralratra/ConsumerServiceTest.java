/*
 * Runs the consumer complaint screens through the same flows as the citizen complaint tests. These
 * are the two-tab list with paging, refresh and city choice, the detail page with its reply text,
 * image and share intent, the suggestion list and reply form, and the publish form. The publish
 * form is checked for its category list, a photo from camera or gallery, and its field checks. The
 * list, form and dialog helpers come from ComplaintServiceTest. Photos are real PNG files written
 * with ImageIO, and the pixel width shown later tells which one was loaded.
 */
package com.ralratra;

import static com.ralratra.ComplaintServiceTest.fill;
import static com.ralratra.ComplaintServiceTest.footer;
import static com.ralratra.ComplaintServiceTest.inTab;
import static com.ralratra.ComplaintServiceTest.last;
import static com.ralratra.ComplaintServiceTest.more;
import static com.ralratra.ComplaintServiceTest.pick;
import static com.ralratra.ComplaintServiceTest.post;
import static com.ralratra.ComplaintServiceTest.pullDown;
import static com.ralratra.ComplaintServiceTest.pullUp;
import static com.ralratra.ComplaintServiceTest.rows;
import static com.ralratra.ComplaintServiceTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.ralratra.News.R;
import com.ralratra.host.AppTest;
import com.ralratra.slidingmenu.fragment.ConsumeDisplayActivity;
import com.ralratra.slidingmenu.fragment.ConsumeFramgment;
import com.ralratra.slidingmenu.fragment.ConsumePublishActivity;
import com.ralratra.slidingmenu.fragment.ConsumeReplyActivity;
import com.ralratra.slidingmenu.fragment.ConsumeReplyListActivity;
import com.ralratra.slidingmenu.fragment.Right_set;

public class ConsumerServiceTest extends AppTest {

	/**
	 * Besides paging and the city choice, checks that after a pull-down the list's top item ends
	 * with the time stored under time_three.
	 */
	@Test
	public void listsPageRefreshAndFollowTheCity() {
		SharedPreferences times = RuntimeEnvironment.getApplication().getSharedPreferences("update_time_complaint", 0);
		// The stored time_one value is set and committed before the frame starts, so the frame
		// reads it on launch.
		times.edit().putString("time_one", "2000-01-01 00:00:00").commit();
		ConsumeFramgment frame = launch(ConsumeFramgment.class);
		final ListView one = inTab(frame, R.id.complaint_list);
		waitFor(() -> rows(one).size() == 10);
		assertEquals("网购手机屏幕有划痕 | 2024-03-28 10:20 沈阳和平区", rows(one).get(0));
		more(one);
		waitFor(() -> rows(one).size() > 10);
		assertTrue(last(one).startsWith("快递丢件不赔偿"));
		// Read before the pull-down; the top item must end with this value once the refresh has
		// run.
		String stored = times.getString("time_three", "");
		pullDown(one);
		waitFor(() -> rows(one).size() == 10);
		assertTrue(ComplaintServiceTest.text(one.getAdapter().getView(0, null, one)).endsWith(" | " + stored));

		frame.findViewById(R.id.txt_city).performClick();
		pick("市列表", "大连");
		waitFor(() -> rows(one).size() == 2 && rows(one).get(0).startsWith("海鲜市场以次充好"));
		frame.findViewById(R.id.rb_two).performClick();
		final ListView two = inTab(frame, R.id.aropose_list);
		waitFor(() -> rows(two).size() == 2 && rows(two).get(0).startsWith("二手车过户需要哪些材料"));
		frame.findViewById(R.id.txt_city).performClick();
		pick("市列表", "沈阳");
		waitFor(() -> rows(two).size() == 3 && rows(two).get(0).startsWith("网购商品七天无理由退货怎么算"));
		// Only three suggestions exist for Shenyang, so more finishes loading without adding rows.
		more(two);
		waitFor(() -> !footer(two).equals("正在加载..."));
		assertEquals(3, rows(two).size());
		frame.findViewById(R.id.rb_one).performClick();
		waitFor(() -> rows(one).size() == 10 && rows(one).get(0).startsWith("网购手机屏幕有划痕"));
	}

	/**
	 * Both tabs start on a failing load: the dialog must close, and a pull-up fetches the list
	 * once replies are good again.
	 */
	@Test
	public void failedPagesStopTheSpinnersAndAreAskedForAgain() throws Exception {
		serverAnswers(500, "busy");
		ConsumeFramgment frame = launch(ConsumeFramgment.class);
		final ListView one = inTab(frame, R.id.complaint_list);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		serverBack();
		pullUp(one);
		waitFor(() -> one.getAdapter() != null && rows(one).size() == 10);
		serverAnswers(500, "busy");
		more(one);
		waitFor(() -> footer(one).equals("查看更多"));
		serverBack();
		more(one);
		waitFor(() -> rows(one).size() > 10);
		// Index 10 is the first row of page two, so the failed request did not skip a page.
		assertTrue(rows(one).get(10).startsWith("快递丢件不赔偿"));

		serverAnswers(500, "busy");
		// The failing reply is set before the tab switch, so the second tab's first load also
		// fails.
		frame.findViewById(R.id.rb_two).performClick();
		final ListView two = inTab(frame, R.id.aropose_list);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		serverBack();
		pullUp(two);
		waitFor(() -> two.getAdapter() != null && rows(two).size() == 3);
	}

	/**
	 * With text size level 3 the title is drawn at 18. The reply text and image load after the
	 * page opens, hence the waits on them.
	 */
	@Test
	public void rowShowsTheItemItsReplyAndShares() {
		Right_set.setTextSize(RuntimeEnvironment.getApplication(), 3);
		ConsumeFramgment frame = launch(ConsumeFramgment.class);
		final ListView one = inTab(frame, R.id.complaint_list);
		waitFor(() -> rows(one).size() > 0);
		one.performItemClick(one.getAdapter().getView(1, null, one), 1, 0);
		ConsumeDisplayActivity show = Robolectric.buildActivity(ConsumeDisplayActivity.class, shadowOf((Activity) frame).getNextStartedActivity()).setup().get();
		assertEquals(Arrays.asList("网购手机屏幕有划痕", "沈阳和平区", "2024-03-28 10:20", "【投诉商家】 某电器商城", "  收到的新手机屏幕有明显划痕，商家拒绝退换。"),
				texts(show, R.id.txt_title, R.id.txt_address, R.id.txt_time, R.id.txt_bumen, R.id.txt_content));
		assertEquals(18f, ((TextView) show.findViewById(R.id.txt_title)).getTextSize(), 0);
		waitFor(() -> texts(show, R.id.txt_result).get(0).equals("经调解，商家同意换货。"));
		waitFor(() -> width(show.findViewById(R.id.img_view)) == 16);

		show.findViewById(R.id.img_share).performClick();
		// The chooser wraps the real share intent in EXTRA_INTENT; its text is the title with the
		// page address appended.
		Intent share = shadowOf(show).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String page = "http://315.portal.example/ctrlout/Contxt.aspx?id=112";
		assertEquals("示例资讯", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("网购手机屏幕有划痕" + page, share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(page, share.getStringExtra("url"));
		assertEquals("http://315.portal.example/CtrlOut/upload/s112.png", share.getStringExtra("imageUrl"));

		// Opened without imgPath, the share intent carries an empty imageUrl.
		ConsumeDisplayActivity bare = Robolectric.buildActivity(ConsumeDisplayActivity.class, new Intent().putExtra("Id", "112").putExtra("title", "网购手机屏幕有划痕")).setup().get();
		bare.findViewById(R.id.img_share).performClick();
		assertEquals("", ((Intent) shadowOf(bare).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("imageUrl"));
	}

	/**
	 * After a failed request for more suggestions the rows already shown remain. The reply form
	 * receives the item's title through its intent, and posting checks nickname before text.
	 */
	@Test
	public void suggestionsListAndPost() throws Exception {
		Intent open = new Intent().putExtra("Id", "112").putExtra("title", "网购手机屏幕有划痕").putExtra("imgPath", "");
		ConsumeDisplayActivity show = Robolectric.buildActivity(ConsumeDisplayActivity.class, open).setup().get();
		show.findViewById(R.id.txt_reply).performClick();
		ConsumeReplyListActivity list = Robolectric.buildActivity(ConsumeReplyListActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
		final ListView suggestions = list.findViewById(R.id.reply_list);
		waitFor(() -> rows(suggestions).size() >= 2);
		serverAnswers(500, "busy");
		more(suggestions);
		waitFor(() -> footer(suggestions).equals("查看更多"));
		serverBack();
		assertTrue(rows(suggestions).contains("网友甲 | 2024-03-28 12:00 | 收货时一定要当面验货。"));

		list.findViewById(R.id.txt_on_reply).performClick();
		Intent write = shadowOf(list).getNextStartedActivity();
		assertEquals("网购手机屏幕有划痕", write.getStringExtra("title"));
		ConsumeReplyActivity reply = Robolectric.buildActivity(ConsumeReplyActivity.class, write).setup().get();
		post(reply, "", "", "请输入昵称!");
		post(reply, "老 李", "", "请输入评论内容!");
		post(reply, "老 李", "保留 发票 & 小票", "评论成功!");
		assertTrue(reply.isFinishing());
		pullDown(suggestions);
		waitFor(() -> rows(suggestions).get(0).matches("老 李 \\| .* \\| 保留 发票 & 小票"));

		// Id 999 matches no item: the post fails, the form stays open and its dialog is closed.
		ConsumeReplyActivity wrong = Robolectric.buildActivity(ConsumeReplyActivity.class, new Intent().putExtra("Id", "999")).setup().get();
		post(wrong, "路人", "无此投诉", "评论失败!");
		assertFalse(wrong.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The form's category list loads asynchronously; it is read by reflection as categoryArray and
	 * must hold eight entries before the form is used.
	 */
	@Test
	public void publishWithCameraPhotoAppearsInItsList() throws Exception {
		ConsumeFramgment frame = launch(ConsumeFramgment.class);
		frame.findViewById(R.id.txt_jianyi).performClick();
		ConsumePublishActivity form = Robolectric.buildActivity(ConsumePublishActivity.class, shadowOf((Activity) frame).getNextStartedActivity()).setup().get();
		waitFor(() -> ((String[]) ReflectionHelpers.getField(form, "categoryArray")).length == 8);

		form.findViewById(R.id.img_view).performClick();
		pick("上传图片", "现在拍照");
		IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes a 24-pixel PNG at the path the camera intent named as EXTRA_OUTPUT before
		// returning RESULT_OK, so the form finds a real file there.
		photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 24);
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitFor(() -> width(form.findViewById(R.id.img_view)) == 24);
		form.findViewById(R.id.img_view).performClick();
		pick("上传图片", "相册图片");
		// A cancelled gallery pick keeps the camera photo; the detail page below shows the same
		// 24-pixel image.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		fill(form, R.id.edit_title, "鞍山 商场 退货难", R.id.edit_bumen, "某 商场", R.id.edit_realname, "赵六", R.id.edit_mobile, "13900000000",
				R.id.edit_mail, "z@l.example", R.id.edit_xiangxi, "七天内 退货 被拒 100%");
		form.findViewById(R.id.edit_type).performClick();
		pick("类别", "服装鞋帽");
		form.findViewById(R.id.edit_city).performClick();
		pick("市列表", "鞍山");
		form.findViewById(R.id.edit_qu).performClick();
		pick("区列表", "立山区");
		form.findViewById(R.id.rl_acp).performClick();
		form.findViewById(R.id.txt_submit).performClick();
		waitForToast("提交成功!");
		assertTrue(form.isFinishing());

		frame.findViewById(R.id.txt_city).performClick();
		pick("市列表", "鞍山");
		frame.findViewById(R.id.rb_two).performClick();
		final ListView two = inTab(frame, R.id.aropose_list);
		waitFor(() -> rows(two).size() == 1);
		// The new item appears in the second tab for 鞍山, with its city and district at the end of
		// the row.
		assertTrue(rows(two).get(0).matches("鞍山 商场 退货难 \\| .* 鞍山立山区"));
		two.performItemClick(two.getAdapter().getView(1, null, two), 1, 0);
		ConsumeDisplayActivity show = Robolectric.buildActivity(ConsumeDisplayActivity.class, shadowOf((Activity) frame).getNextStartedActivity()).setup().get();
		assertEquals(Arrays.asList("【建议商家】 某 商场", "  七天内 退货 被拒 100%"), texts(show, R.id.txt_bumen, R.id.txt_content));
		waitFor(() -> width(show.findViewById(R.id.img_view)) == 24);
	}

	/**
	 * Picks from the gallery twice, first as a file URI and then as a content URI served by the
	 * shadow ContentResolver, then walks the field checks in order.
	 */
	@Test
	public void publishChecksEachFieldAndShowsAGalleryPhoto() throws Exception {
		ConsumePublishActivity form = launch(ConsumePublishActivity.class);
		form.findViewById(R.id.img_view).performClick();
		pick("上传图片", "相册图片");
		IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The gallery intent names its crop target in the "output" extra; the photo is written
		// there.
		File crop = new File(((Uri) gallery.intent.getParcelableExtra("output")).getPath());
		// Records whether this test made the folder, so the finally block removes only what it
		// created.
		boolean made = crop.getParentFile().mkdirs();
		File copy = null;
		try {
			photo(crop, 20);
			shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(crop)));
			waitFor(() -> width(form.findViewById(R.id.img_view)) == 20);
			idle(1);
			form.findViewById(R.id.img_view).performClick();
			pick("上传图片", "相册图片");
			IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
			copy = new File(((Uri) picker.intent.getParcelableExtra("output")).getPath());
			// A content URI has no file behind it; the PNG bytes are registered with the shadow
			// resolver so opening the URI yields a 16-pixel image.
			Uri picked = Uri.parse("content://media/external/images/media/16");
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
			shadowOf(form.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
			shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
			waitFor(() -> width(form.findViewById(R.id.img_view)) == 16);

			int[] fields = {R.id.edit_title, R.id.edit_bumen, R.id.edit_type, R.id.edit_realname, R.id.edit_mobile, R.id.edit_mail, R.id.edit_city, R.id.edit_qu, R.id.edit_xiangxi};
			String[] toasts = {"请输入 标题!", "请输入商家名称!", "请输入类别!", "请输入真是姓名!", "请输入手机号!", "请输Email!", "请选择城市!", "请选择区!", "请选输入详情!"};
			// Each submit names the first empty field in form order, and filling it moves the
			// check on to the next. A single space is enough for the title. Type, city and
			// district are set directly as text rather than through their dialogs.
			for (int i = 0; i < fields.length; i++) {
				form.findViewById(R.id.txt_submit).performClick();
				assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
				fill(form, fields[i], i == 0 ? " " : "x");
			}
			form.findViewById(R.id.txt_submit).performClick();
			// Every field now passes the form's checks but the submit fails; the form stays open
			// and its dialog is closed.
			waitForToast("提交失败!");
			assertFalse(form.isFinishing());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Removes the written photo files, and the folder if this test made it, even when an
			// assertion failed.
			crop.delete();
			if (copy != null)
				copy.delete();
			if (made)
				crop.getParentFile().delete();
		}
	}

	/**
	 * Creates any missing parent folders, then writes a size-by-size PNG of an unpainted RGB
	 * image.
	 */
	private static void photo(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	/** Pulls the list up past its end, as a user asks for more rows. */
	private static int width(ImageView view) {
		// Gives the pixel width of the shown bitmap, or -1 when the view holds no BitmapDrawable,
		// so waits on a width stay false until a bitmap is set.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}
}
