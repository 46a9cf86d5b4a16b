/*
 * Drives the settings screen, Right_set, under Robolectric and checks what each setting does to
 * other screens. Text size reaches the article web view, the per-load count reaches the home list,
 * and the push and image-download switches reach push binding and the push history rows. The file
 * also covers cache clearing, the about page and the update check. Tests launch activities with
 * the AppTest helpers, then idle or poll the main looper so posted work and replies from the local
 * server are handled before any assert.
 */
package com.ralratra;

import static com.ralratra.MainScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.Pelvaren.set.SettingUtils;
import com.baidu.push.PushUtils;
import com.ralratra.News.R;
import com.ralratra.host.AppTest;
import com.ralratra.imageloader.UILApplication;
import com.ralratra.loading.UpdateService;
import com.ralratra.newscontent.NewsContent;
import com.ralratra.slidingmenu.activity.SlidingActivity;
import com.ralratra.slidingmenu.fragment.PushNews_Record;
import com.ralratra.slidingmenu.fragment.Right_set;
import com.ralratra.slidingmenu.fragment.Right_set_about;

public class SettingsTest extends AppTest {
	/**
	 * Runs both before and after each test because UILApplication.serverVersion is static. The
	 * update test waits for 1.1 and later overwrites it, and without this reset either value would
	 * carry into the next test.
	 */
	@Before
	@After
	public void reset() {
		UILApplication.serverVersion = 0;
	}

	/**
	 * Takes the dialog Robolectric recorded last and fails at once if its title differs, so a
	 * button click never goes to an older dialog by mistake.
	 */
	private static AlertDialog dialog(String title) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle().toString());
		return d;
	}

	/**
	 * Maps a drawable to the resource id Robolectric recorded when creating it. A null drawable
	 * gives 0, so comparing it with an R.drawable id makes the assert fail instead of throwing.
	 */
	private static int resOf(Drawable d) {
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void textSizeAndItemsPerLoad() {
		// Progress 8 shows the label 18 while Right_set.getTextSize returns the raw 8, so the
		// label and the stored value differ by 10 in this case.
		Right_set set = launch(Right_set.class);
		assertEquals("15", text(set, R.id.text_textsize));
		((SeekBar) set.findViewById(R.id.SeekBar_settextsize)).setProgress(8);
		assertEquals("18", text(set, R.id.text_textsize));
		assertEquals(8, Right_set.getTextSize(app()));
		// After 10101 is passed to PushUtils.setLogText, the NewsContent just launched must use
		// the label's 18, not the stored 8, as its web view's default font size.
		PushUtils.setLogText(app(), "10101");
		NewsContent article = launch(NewsContent.class);
		assertEquals(18, ((WebView) article.findViewById(R.id.web_content)).getSettings().getDefaultFontSize());

		set.findViewById(R.id.radio0).performClick();
		// The 10 is only the default for the read, so reading 5 proves the click stored it. The
		// fresh Right_set then has to restore the checked radio from that saved value.
		assertEquals(5, app().getSharedPreferences("RadioNum", 0).getInt("Num", 10));
		assertTrue(((RadioButton) launch(Right_set.class).findViewById(R.id.radio0)).isChecked());
		SlidingActivity home = launch(SlidingActivity.class);
		ListView list = (ListView) home.findViewById(R.id.xListView);
		// waitFor keeps idling until the news reply has filled the list. The count is then the 5
		// items allowed by the saved setting plus 3 other rows.
		waitFor(() -> list.getCount() > 3);
		assertEquals(5 + 3, list.getCount());
	}

	// The switch's word shows whole and clear of its thumb.
	private static void assertReadable(ToggleButton toggle, View thumb) {
		// idle(100) lets layout and any delayed posts finish before positions and sizes are read.
		idle(100);
		// The text layout must fit the height left inside the top and bottom compound paddings, or
		// the word would be clipped.
		assertTrue(toggle.getLayout().getHeight() <= toggle.getHeight() - toggle.getCompoundPaddingTop() - toggle.getCompoundPaddingBottom());
		float left = toggle.getLeft() + toggle.getCompoundPaddingLeft();
		// The line, shifted by the left padding, must end left of the thumb or start right of it.
		// For example, text spanning 10 to 40 passes with a thumb at 50..90 and fails with one at
		// 30..70.
		assertTrue(left + toggle.getLayout().getLineRight(0) <= thumb.getLeft() || left + toggle.getLayout().getLineLeft(0) >= thumb.getRight());
	}

	@Test
	public void pushAndImageSwitches() {
		// The home screen is launched first because it binds push at start, so the switch begins
		// checked and bound.
		launch(SlidingActivity.class);
		Right_set set = launch(Right_set.class);
		ToggleButton push = (ToggleButton) set.findViewById(R.id.toggle_setpush);
		ImageView thumb = (ImageView) set.findViewById(R.id.imagebutton_setpush);
		assertTrue(push.isChecked());
		assertTrue(PushUtils.hasBind(app()));
		assertReadable(push, thumb);
		assertReadable((ToggleButton) set.findViewById(R.id.toggle_setdownimg), set.findViewById(R.id.imagebutton_setdownimg));

		// The whole row is clickable. idle(0) runs the tasks the click posted before the asserts
		// read the binding and the preference.
		set.findViewById(R.id.layout_setpush).performClick();
		idle(0);
		assertFalse(PushUtils.hasBind(app()));
		assertFalse(push.isChecked());
		// Each preference read passes the opposite of the expected value as its default, so the
		// assert fails if nothing was stored.
		assertFalse(SettingUtils.get(app(), "set_push", true));
		// The off state is drawn by aligning the thumb's right edge to the toggle's. getRules() is
		// indexed by the ALIGN_RIGHT verb constant.
		assertEquals(R.id.toggle_setpush, ((RelativeLayout.LayoutParams) thumb.getLayoutParams()).getRules()[RelativeLayout.ALIGN_RIGHT]);
		assertEquals(R.drawable.progress_thumb_off_selector, resOf(thumb.getDrawable()));
		assertReadable(push, thumb);

		// The thumb image itself also works as a switch. Clicking it turns push back on and
		// rebinds.
		thumb.performClick();
		idle(0);
		assertTrue(PushUtils.hasBind(app()));
		assertTrue(push.isChecked());
		assertTrue(SettingUtils.get(app(), "set_push", false));
		assertEquals(R.drawable.progress_thumb_selector, resOf(thumb.getDrawable()));

		set.findViewById(R.id.layout_setdownimg).performClick();
		assertFalse(((ToggleButton) set.findViewById(R.id.toggle_setdownimg)).isChecked());
		assertFalse(SettingUtils.get_down(app(), "Set_downimg", true));
		// With image download off, a freshly built push history row must show the list_logo
		// placeholder. After it is turned back on, the row must show some other drawable.
		assertEquals(R.drawable.list_logo, resOf(pushRowImage()));
		set.findViewById(R.id.imagebutton_setdownimg).performClick();
		assertTrue(SettingUtils.get_down(app(), "Set_downimg", false));
		assertNotEquals(R.drawable.list_logo, resOf(pushRowImage()));
		// Checked last so the image switch is shown to leave the push binding alone.
		assertTrue(PushUtils.hasBind(app()));
	}

	// Without the home screen nothing binds push at start, so the switch is on and unbound.
	@Test
	public void pushTurnedOffWhileUnboundAsksForNoBinding() {
		Right_set set = launch(Right_set.class);
		ToggleButton push = (ToggleButton) set.findViewById(R.id.toggle_setpush);
		assertTrue(push.isChecked());
		// A click on the toggle itself, not the row, also stores false.
		push.performClick();
		idle(0);
		assertFalse(SettingUtils.get(app(), "set_push", true));
		// Forcing set_push back to true makes a fresh screen show the switch on while push is
		// still unbound. The row click must then turn it off without asking for a bind.
		SettingUtils.set(app(), "set_push", true);
		launch(Right_set.class).findViewById(R.id.layout_setpush).performClick();
		idle(0);
		assertFalse(SettingUtils.get(app(), "set_push", true));
		// PushManager.startWork broadcasts method_bind, so every broadcast recorded during the
		// test is checked and none may carry that value.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			assertNotEquals("method_bind", sent.getStringExtra("method"));
		assertFalse(PushUtils.hasBind(app()));
	}

	/** The picture of the first row of the push history, as a fresh row shows it. */
	private static Drawable pushRowImage() {
		ListView list = (ListView) launch(PushNews_Record.class).findViewById(R.id.push_xListView);
		// More than 2 rows means at least one pushed item has arrived.
		waitFor(() -> list.getCount() > 2);
		// A null convertView forces a newly inflated row, so the current download setting is
		// applied rather than a recycled row's image.
		return ((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.push_list_img)).getDrawable();
	}

	@Test
	public void cacheAboutAndUpdate() throws Exception {
		SlidingActivity home = launch(SlidingActivity.class);
		home.findViewById(R.id.layout_settting).performClick();
		// The Intent the home menu row started is used to build Right_set, which proves that row
		// opens the settings screen.
		Right_set set = Robolectric.buildActivity(Right_set.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The label is "V" followed by UILApplication.localVersion.
		assertEquals("V" + UILApplication.localVersion, text(set, R.id.text_localVersion));
		assertTrue(texts(set.findViewById(R.id.layout_cache), new ArrayList<String>()).contains("清除缓存"));
		assertTrue(texts(set.findViewById(R.id.layout_upedition), new ArrayList<String>()).contains("检查更新"));
		// Seeds a cache file, backdated by 60 000 ms, plus one entry in each of the NewsContent
		// and OnclickNews preferences. The clear must remove all of them.
		File old = new File(app().getCacheDir(), "page.tmp");
		new FileOutputStream(old).close();
		old.setLastModified(System.currentTimeMillis() - 60000);
		app().getSharedPreferences("NewsContent", 0).edit().putString("10101", "{}").commit();
		app().getSharedPreferences("OnclickNews", 0).edit().putBoolean("10101", true).commit();

		set.findViewById(R.id.layout_cache).performClick();
		AlertDialog d = dialog("清除缓存");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// Right after the confirm, idle(0) shows the progress bar while clearing is under way.
		// Another 500 ms of looper time lets it finish, show its toast and hide the bar.
		assertEquals(View.VISIBLE, set.findViewById(R.id.progressbar_cache).getVisibility());
		idle(500);
		assertEquals("缓存已清除！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, set.findViewById(R.id.progressbar_cache).getVisibility());
		assertFalse(old.exists());
		assertTrue(app().getSharedPreferences("NewsContent", 0).getAll().isEmpty());
		assertTrue(app().getSharedPreferences("OnclickNews", 0).getAll().isEmpty());

		set.findViewById(R.id.layout_about).performClick();
		Intent about = shadowOf(set).getNextStartedActivity();
		Right_set_about a = Robolectric.buildActivity(Right_set_about.class, about).setup().get();
		// The about page is built from the Intent Right_set started, and its two texts must match
		// the string resources.
		assertEquals(app().getString(R.string.about_content1), text(a, R.id.textview_about_content1));
		assertEquals(app().getString(R.string.about_content2), text(a, R.id.textview_about_content2));

		// Polls until the version reply from the local server has set 1.1. With that value the
		// click offers an upgrade, while further down an equal version only toasts that the app is
		// current.
		waitFor(() -> UILApplication.serverVersion == 1.1f);
		set.findViewById(R.id.layout_upedition).performClick();
		d = dialog("软件升级");
		assertEquals("发现新版本,建议立即更新使用.", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("News", service.getStringExtra("app_name"));
		// Robolectric only records started services, so UpdateService is created and given startId
		// 1 by hand with the recorded Intent.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// The lambda stores the Intent in a one-element array because lambdas cannot assign
		// locals. The service starts the install activity once its download is written.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The download must sit at a path ending /News/News.apk and hold some bytes.
		assertTrue(install[0].getData().getPath().endsWith("/News/News.apk"));
		assertTrue(new File(install[0].getData().getPath()).length() > 0);

		// Equal local and server versions must give the latest-version toast instead of a dialog.
		UILApplication.serverVersion = UILApplication.localVersion;
		set.findViewById(R.id.layout_upedition).performClick();
		assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
	}
}
