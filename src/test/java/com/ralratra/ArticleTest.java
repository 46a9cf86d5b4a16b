/*
 * Robolectric tests of the article screens: text articles, topics, picture galleries and video
 * stories. They cover loading, the cache, failure toasts, favourites, sharing, downloads, night
 * mode and the text-size menu. Each screen is opened by first storing the article id and type
 * through PushUtils, and later checks read the same values back to see which article a tap opened.
 * The tests use type 0 for text, 1 for a topic, 2 for pictures and 3 for video. Favourites are
 * checked through the SQLOpenHelper table, and sharing through the next started activity.
 */
package com.ralratra;

import static com.ralratra.MainScreenTest.resId;
import static com.ralratra.MainScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.baidu.push.PushUtils;
import com.ralratra.News.R;
import com.ralratra.host.AppTest;
import com.ralratra.newscontent.NewsContent;
import com.ralratra.newscontent.News_imgsContent;
import com.ralratra.newscontent.News_imgspaper;
import com.ralratra.newscontent.News_special;
import com.ralratra.newscontent.SQLOpenHelper;
import com.ralratra.newscontent.Title_menu;
import com.ralratra.slidingmenu.fragment.LeftFragment;
import com.ralratra.slidingmenu.fragment.Right_set;
import com.xlist.view.XListView;
import com.xlist.view.XListViewFooter;

/**
 * Helpers such as launch, waitFor, waitForToast, text, serverAnswers and serverBack are inherited
 * from AppTest.
 */
public class ArticleTest extends AppTest {
	private Context app;

	@Before
	public void context() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * LeftFragment.night and XListViewFooter.footTF are static, and the moon test changes the
	 * first, so both are reset to keep the next test's screens unaffected.
	 */
	@After
	public void resetStatics() {
		LeftFragment.night = false;
		XListViewFooter.footTF = true;
	}

	/**
	 * The screens read the article to show from PushUtils, so the id and type are stored before
	 * launch; for example, ("10102", 2) opens the picture story.
	 */
	private <T extends Activity> T open(Class<T> type, String id, int newsType) {
		PushUtils.setLogText(app, id);
		PushUtils.setNewsType(app, newsType);
		return launch(type);
	}

	/**
	 * Checks that an intent taken from a screen targets the expected class, then drives a new
	 * activity from it through setup (create, start and resume).
	 */
	private static <T extends Activity> T open(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Returns the HTML the screen last passed to loadDataWithBaseURL on that WebView, which is how
	 * the article body is checked.
	 */
	private static String body(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Each call takes the next started intent off the queue, so two clicks need two calls, made in
	 * the same order.
	 */
	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static List<String> texts(View v) {
		return MainScreenTest.texts(v, new ArrayList<String>());
	}

	/**
	 * Reads every favourites row as columns 1 to 4 joined by "|", which gives id|title|date|type;
	 * column 0 is left out.
	 */
	private List<String> saved() {
		SQLOpenHelper db = new SQLOpenHelper(app);
		db.open();
		Cursor c = db.fetchAllData();
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext())
			rows.add(c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
		c.close();
		db.close();
		return rows;
	}

	/**
	 * Uses the same yyyy-MM-dd form that the favourites date column holds, so a row saved today
	 * compares equal.
	 */
	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Lists the files in the News folder of external storage. The result is an empty array while
	 * the folder does not exist yet, so a count taken before the first download is 0.
	 */
	private static File[] pictures() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "News").listFiles();
		return files == null ? new File[0] : files;
	}

	/**
	 * Sharing starts a chooser that wraps the send intent. Its text is the given text followed
	 * directly by the link, with no separator.
	 */
	private static void assertShared(Activity a, String title, String link, String image, String text) {
		Intent chooser = started(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text + link, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(link, send.getStringExtra("url"));
		assertEquals(image, send.getStringExtra("imageUrl"));
	}

	/**
	 * Image and article URLs as they appear in the served content, reused to build expected bodies
	 * and share links.
	 */
	private static final String IMG = "http://app.newsportal.example/img/", PAGE = "http://app.newsportal.example/news/show?id=";
	private static final String T10101 = "省政府召开常务会议部署春耕生产";

	@Test
	public void textArticleShowsTitleSourceBodyAndRelatedNews() {
		// Type 0 opens a text article.
		NewsContent a = open(NewsContent.class, "10101", 0);
		waitFor(() -> T10101.equals(text(a, R.id.textView_title)));
		// The source line holds the source name, two spaces, then the time down to the minute.
		assertTrue(text(a, R.id.textView_time).matches("来源:新闻网  \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		String body = body(a, R.id.web_content);
		assertTrue(body.contains("<strong>会议要求各地抓好农资供应和农田水利建设。</strong>"));
		assertTrue(body.contains("<img  id=img1  src=\"" + IMG + "10101.png\"   />"));
		assertTrue(body.contains("新闻网讯 会议要求"));
		// 15 is the text size before the menu changes it.
		assertEquals(15, ((WebView) a.findViewById(R.id.web_content)).getSettings().getDefaultFontSize());
		assertEquals("[相关新闻, 图说：沈城春日花开满园, 辽宁出台二十条措施支持小微企业发展, 视频：一季度全省经济运行新闻发布会]",
				texts(a.findViewById(R.id.layout_contentabnews)).toString());
		// The reply is cached under its id in the NewsContent preferences file.
		assertTrue(app.getSharedPreferences("NewsContent", 0).getString("10101", "").contains(T10101));

		ViewGroup related = (ViewGroup) a.findViewById(R.id.layout_contentabnews);
		// Child 0 is the heading, so child 2 is the second related item, a text article that opens
		// another NewsContent.
		related.getChildAt(2).performClick();
		NewsContent b = open(started(a), NewsContent.class);
		waitFor(() -> "辽宁出台二十条措施支持小微企业发展".equals(text(b, R.id.textView_title)));
		// The picture item at child 1 opens News_imgsContent and stores its id with type 2.
		related.getChildAt(1).performClick();
		assertEquals(News_imgsContent.class.getName(), started(a).getComponent().getClassName());
		assertEquals("10102", PushUtils.getLogText(app));
		assertEquals(2, PushUtils.getNewsType(app));
	}

	@Test
	public void articleReadsItsCacheAndReportsAFailedRequest() {
		// Seeds the cache for 10103. The title is then asserted without waiting, which shows the
		// screen displays the cached reply at once.
		app.getSharedPreferences("NewsContent", 0).edit().putString("10103",
				"{\"news\":{\"title\":\"缓存的标题\",\"url\":\"u\",\"pubTime\":\"2020-01-01 08:00\",\"comeAddress\":\"本地\",\"content\":\"正文\"},\"abnews\":[]}").commit();
		NewsContent a = open(NewsContent.class, "10103", 0);
		assertEquals("缓存的标题", text(a, R.id.textView_title));
		assertEquals("来源:本地  2020-01-01 08:00", text(a, R.id.textView_time));

		// With no cache and a failed request, the screen ends in the connection failure toast.
		open(NewsContent.class, "99999", 0);
		waitForToast("连接服务器失败！");
	}

	@Test
	public void specialTopicShowsAbstractPartsAndOpensItsItems() {
		// Type 1 opens a topic.
		News_special a = open(News_special.class, "10106", 1);
		XListView l = (XListView) a.findViewById(R.id.xListView_special);
		// The list wraps its adapter once it has header views, and more than 3 rows means the
		// topic has loaded.
		waitFor(() -> l.getAdapter() instanceof HeaderViewListAdapter && l.getCount() > 3);
		ListAdapter rows = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		List<View> views = new ArrayList<View>();
		List<String> shown = new ArrayList<String>();
		// Each row view is built directly from the wrapped adapter, and its texts are joined with
		// "/" so that one string describes a row.
		for (int i = 0; i < rows.getCount(); i++) {
			views.add(rows.getView(i, null, l));
			shown.add(String.join("/", texts(views.get(i))));
		}
		assertEquals("代表委员建言献策，共谋振兴发展。", shown.get(0));
		assertEquals("会议动态", shown.get(1));
		assertTrue(shown.get(2).contains(T10101 + "/会议要求各地抓好农资供应和农田水利建设。/推荐"));
		assertEquals("会场图片", shown.get(9));
		assertEquals("图说：沈城春日花开满园/图片新闻：老工业基地焕发新活力", shown.get(10));
		assertEquals("视频访谈", shown.get(11));
		assertEquals("视频：一季度全省经济运行新闻发布会/视频：春季防火宣传走进社区", shown.get(12));
		// 13 rows in all: the abstract, each part name on its own row, text stories one per row,
		// and pictures and videos two per row.
		assertEquals(13, shown.size());

		// List position 4 is wrapped row 2, because positions also count the rows ahead of the
		// wrapped adapter.
		l.performItemClick(views.get(2), 4, 4);
		assertEquals(NewsContent.class.getName(), started(a).getComponent().getClassName());
		assertEquals("10101", PushUtils.getLogText(app));
		// In a paired row each image opens its own story: pictures open the gallery, and videos
		// open News_imgsContent with type 3.
		views.get(10).findViewById(R.id.imageView_xlist_2img1).performClick();
		assertEquals(News_imgspaper.class.getName(), started(a).getComponent().getClassName());
		assertEquals("10102", PushUtils.getLogText(app));
		views.get(10).findViewById(R.id.imageView_xlist_2img2).performClick();
		assertEquals(News_imgspaper.class.getName(), started(a).getComponent().getClassName());
		assertEquals("10108", PushUtils.getLogText(app));
		views.get(12).findViewById(R.id.imageView_xlist_2img2).performClick();
		assertEquals(News_imgsContent.class.getName(), started(a).getComponent().getClassName());
		assertEquals("10110", PushUtils.getLogText(app));
		assertEquals(3, PushUtils.getNewsType(app));
	}

	/**
	 * Builds a JSON array of picture items (type 2) whose title also serves as newsId, so a tap
	 * can be traced back by name.
	 */
	private static String pictures(String... titles) {
		List<String> items = new ArrayList<String>();
		for (String t : titles)
			items.add("{\"title\":\"" + t + "\",\"newsAbstract\":\"\",\"newsId\":\"" + t + "\",\"type\":\"2\",\"typeUp\":\"0\",\"img\":\"\",\"img1\":\"\",\"img2\":\"\",\"img3\":\"\"}");
		return "[" + String.join(",", items) + "]";
	}

	@Test
	public void topicPairsPicturesWithinEachPartAndOpensThemInTheGallery() throws Exception {
		// Topic reply with two picture parts, of three and of two items.
		serverAnswers(200, "{\"news\":{\"newsimg\":\"\",\"newstitle\":\"图集\",\"newsid\":\"10102\",\"newstype\":\"2\"},\"news_abstract\":\"摘要\",\"news_data\":["
				+ "{\"subject_part_name\":\"图一\",\"subject_type\":\"2\",\"subject_news\":" + pictures("甲", "乙", "丙") + "},"
				+ "{\"subject_part_name\":\"图二\",\"subject_type\":\"2\",\"subject_news\":" + pictures("丁", "戊") + "}]}");
		News_special a = open(News_special.class, "10106", 1);
		XListView l = (XListView) a.findViewById(R.id.xListView_special);
		waitFor(() -> l.getAdapter() instanceof HeaderViewListAdapter && l.getCount() > 3);
		ListAdapter rows = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++)
			shown.add(String.join("/", texts(rows.getView(i, null, l))));
		// Pictures pair up only within a part, so the odd third item of part one gets an empty
		// partner instead of joining the first item of part two.
		assertEquals("[摘要, 图一, 甲/乙, 丙/, 图二, 丁/戊]", shown.toString());
		// Row 5 holds the second part's pair, so its second image opens the item whose name is its
		// id.
		rows.getView(5, null, l).findViewById(R.id.imageView_xlist_2img2).performClick();
		assertEquals(News_imgspaper.class.getName(), started(a).getComponent().getClassName());
		assertEquals("戊", PushUtils.getLogText(app));
		// a tap on the header picture of a picture story
		a.onSimpleClick(0);
		assertEquals(News_imgspaper.class.getName(), started(a).getComponent().getClassName());
		assertEquals("10102", PushUtils.getLogText(app));
	}

	@Test
	public void galleryShowsPagesDownloadsAndKeepsTheDayHeart() {
		// Each of the three pages shows a caption and a page number.
		News_imgspaper a = open(News_imgspaper.class, "10102", 2);
		ViewPager pager = (ViewPager) a.findViewById(R.id.imgcontent_pager);
		// Waits until the pager has an adapter and at least one page view.
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(3, pager.getAdapter().getCount());
		List<String> pages = texts(pager);
		assertTrue(pages.toString(), pages.containsAll(List.of("北陵公园的桃花竞相开放", "1", "3", "市民在浑河岸边踏青", "2")));

		// Storage is unmounted by default, and a download then ends in the no-SD-card toast, as in
		// the long-press test; mounting it lets the file be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int before = pictures().length;
		View page = pager.getChildAt(pager.getChildCount() - 1);
		// The download first toasts that it has started, then shows the success toast once the
		// file is in the News folder.
		page.findViewById(R.id.imageView_downImage).performClick();
		assertEquals("图片下载中...", ShadowToast.getTextOfLatestToast());
		waitForToast("图片下载成功,在News文件夹下");
		assertEquals(before + 1, pictures().length);

		// The heart toggles the favourite. Saving stores one row with today's date and type 2. A
		// new screen for the same id shows the saved heart, and the next tap removes the row.
		View heart = a.findViewById(R.id.img_collection_ok);
		heart.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_heart_ok, resId(heart));
		assertEquals(List.of("10102|图说：沈城春日花开满园|" + today() + "|2"), saved());
		News_imgspaper again = open(News_imgspaper.class, "10102", 2);
		View saved = again.findViewById(R.id.img_collection_ok);
		assertEquals(R.drawable.btn_heart_ok, resId(saved));
		saved.performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_heart, resId(saved));
		assertEquals(0, saved().size());
	}

	@Test
	public void videoPlaysInAPlayerAndPicturesOpenTheGallery() {
		// Type 3 opens a video story, marked by the play icon over its picture.
		News_imgsContent a = open(News_imgsContent.class, "10104", 3);
		waitFor(() -> "视频：一季度全省经济运行新闻发布会".equals(text(a, R.id.textView_imgnewstitle)));
		assertEquals("视频", text(a, R.id.textView_imgnewstype));
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageView_play).getVisibility());
		assertEquals(R.drawable.video_play, resId(a.findViewById(R.id.imageView_play)));
		assertTrue(text(a, R.id.textView_imgnewstime).startsWith("来源:新闻网  "));
		assertTrue(body(a, R.id.web_imgcontent).contains("新闻网讯 发布会介绍了一季度全省经济运行情况。"));
		assertEquals("相关新闻", texts(a.findViewById(R.id.layout_imgabnews)).get(0));
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager_newsimgcontent);
		waitFor(() -> pager.getChildCount() > 0);
		pager.findViewById(R.id.image).performClick();
		Intent play = started(a);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals("http://app.newsportal.example/video/10104.mp4", play.getDataString());

		// A picture story carries no image URL in its body, and a tap on its picture opens the
		// gallery instead.
		News_imgsContent b = open(News_imgsContent.class, "10108", 2);
		ViewPager pictures = (ViewPager) b.findViewById(R.id.pager_newsimgcontent);
		waitFor(() -> pictures.getChildCount() > 0);
		assertEquals("图片新闻：老工业基地焕发新活力", text(b, R.id.textView_imgnewstitle));
		assertTrue(body(b, R.id.web_imgcontent).contains("<strong>铁西区老厂房变身创意产业园。</strong>"));
		assertFalse(body(b, R.id.web_imgcontent).contains(IMG));
		pictures.findViewById(R.id.image).performClick();
		assertEquals(News_imgspaper.class.getName(), started(b).getComponent().getClassName());
	}

	@Test
	public void anUnreadableReplyIsNotKeptAndIsAskedForAgain() throws Exception {
		// Every request gets an unparsable reply, so each screen shows its parse-error toast; the
		// picture story's related list has its own text.
		serverAnswers(200, "<html>");
		open(NewsContent.class, "10101", 0);
		waitForToast("解析网络数据出错");
		open(News_imgsContent.class, "10108", 2);
		waitForToast("解析网络数据出错(相关)");
		open(News_imgspaper.class, "10102", 2);
		waitForToast("解析网络数据出错");
		// After serverBack each screen loads again, which could not happen if the unreadable reply
		// had been cached.
		serverBack();
		NewsContent text = open(NewsContent.class, "10101", 0);
		waitFor(() -> T10101.equals(text(text, R.id.textView_title)));
		News_imgsContent pictures = open(News_imgsContent.class, "10108", 2);
		waitFor(() -> "图片新闻：老工业基地焕发新活力".equals(text(pictures, R.id.textView_imgnewstitle)));
		ViewPager gallery = (ViewPager) open(News_imgspaper.class, "10102", 2).findViewById(R.id.imgcontent_pager);
		waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 3);
	}

	@Test
	public void heartAfterARelatedArticleSavesTheArticleShown() {
		// Opening a related article overwrites the stored id and type. The heart tapped afterwards
		// must still save the article on screen, 10104 with type 3.
		News_imgsContent a = open(News_imgsContent.class, "10104", 3);
		waitFor(() -> "视频：一季度全省经济运行新闻发布会".equals(text(a, R.id.textView_imgnewstitle)));
		((ViewGroup) a.findViewById(R.id.layout_imgabnews)).getChildAt(1).performClick();
		NewsContent b = open(started(a), NewsContent.class);
		waitFor(() -> !"".equals(text(b, R.id.textView_title)));
		b.finish();
		a.findViewById(R.id.img_collection_ok).performClick();
		assertEquals(List.of("10104|视频：一季度全省经济运行新闻发布会|" + today() + "|3"), saved());

		PushUtils.setLogText(app, "10101");
		PushUtils.setNewsType(app, 0);
		// The activity is built by hand so the test can pause, stop and restart it around the
		// related article, as when the user returns to it.
		ActivityController<NewsContent> front = Robolectric.buildActivity(NewsContent.class).setup();
		NewsContent c = front.get();
		waitFor(() -> T10101.equals(text(c, R.id.textView_title)));
		((ViewGroup) c.findViewById(R.id.layout_contentabnews)).getChildAt(2).performClick();
		front.pause();
		NewsContent d = open(started(c), NewsContent.class);
		waitFor(() -> !"".equals(text(d, R.id.textView_title)));
		d.finish();
		front.stop().restart().resume();
		c.findViewById(R.id.img_collection).performClick();
		// Row 0 is the video saved above, and the article saved after the return is the second
		// row, with its own id and type 0.
		assertEquals("10101|" + T10101 + "|" + today() + "|0", saved().get(1));
		c.findViewById(R.id.img_share).performClick();
		// Sharing after the return also uses the article on screen.
		assertShared(c, "示例资讯", PAGE + "10101", IMG + "10101.png", T10101);
	}

	@Test
	public void moonRebuildsTheArticleInTheOtherTheme() {
		NewsContent a = open(NewsContent.class, "10101", 0);
		waitFor(() -> T10101.equals(text(a, R.id.textView_title)));
		// The moon switches on night mode: the stored preference, the static flag, the overlay,
		// the night icons, and the body rebuilt with white text.
		a.findViewById(R.id.btn_img_moon).performClick();
		assertTrue(app.getSharedPreferences("default_night", 0).getBoolean("default_night", false));
		assertTrue(LeftFragment.night);
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageView_night_content).getVisibility());
		assertEquals(R.drawable.btn_moon_night, resId(a.findViewById(R.id.btn_img_moon)));
		assertEquals(R.drawable.btn_heartye, resId(a.findViewById(R.id.img_collection)));
		assertEquals(T10101, text(a, R.id.textView_title));
		assertTrue(body(a, R.id.web_content).contains("<font color=\"white\">"));

		// A second tap turns everything back to day mode.
		a.findViewById(R.id.btn_img_moon).performClick();
		assertFalse(app.getSharedPreferences("default_night", 0).getBoolean("default_night", true));
		assertFalse(LeftFragment.night);
		assertEquals(View.GONE, a.findViewById(R.id.imageView_night_content).getVisibility());
		assertEquals(R.drawable.btn_moon, resId(a.findViewById(R.id.btn_img_moon)));
	}

	@Test
	public void heartSavesAndUnsavesAndShareHandsTitleAndLink() {
		NewsContent a = open(NewsContent.class, "10101", 0);
		waitFor(() -> T10101.equals(text(a, R.id.textView_title)));
		View heart = a.findViewById(R.id.img_collection);
		// The first tap saves with a success toast and a filled heart, and the second tap removes
		// the row.
		heart.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_heart_ok, resId(heart));
		assertEquals(List.of("10101|" + T10101 + "|" + today() + "|0"), saved());
		heart.performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_heart, resId(heart));
		assertEquals(0, saved().size());

		a.findViewById(R.id.img_share).performClick();
		// The bar's share carries the app subject, the article link and image, and the title as
		// text.
		assertShared(a, "示例资讯", PAGE + "10101", IMG + "10101.png", T10101);
	}

	@Test
	public void longPressOnAnImageSavesIt() {
		NewsContent a = open(NewsContent.class, "10101", 0);
		WebView web = (WebView) a.findViewById(R.id.web_content);
		waitFor(() -> T10101.equals(text(a, R.id.textView_title)));
		// The hit test reports an image, so the long press is treated as saving that picture.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, IMG + "10101.png"));
		// WebView hands a long press to its provider, which on a device calls back the view's listener
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		assertEquals("图片下载中...", ShadowToast.getTextOfLatestToast());
		// Storage is still unmounted here, so this attempt ends in the no-SD-card toast.
		waitForToast("没有找到SD卡");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int before = pictures().length;
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		waitForToast("图片下载成功,在News文件夹下");
		assertEquals(before + 1, pictures().length);
		// After saving, the file is announced to the media scanner through the first broadcast
		// sent.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void menuSetsTextSizeSavesSharesAndClosesOnATouch() {
		NewsContent a = open(NewsContent.class, "10101", 0);
		waitFor(() -> T10101.equals(text(a, R.id.textView_title)));
		// The menu button is found among the share button's siblings by its title_left background.
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.img_share).getParent();
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i).getBackground() != null && resId(bar.getChildAt(i)) == R.drawable.title_left)
				bar.getChildAt(i).performClick();
		Title_menu menu = open(started(a), Title_menu.class);
		// The menu is a translucent window over the article.
		assertTrue(menu.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
		// The label shows the progress plus 10: it starts at 15, and progress 8 shows 18, is
		// stored as 8 and resizes the article underneath.
		assertEquals("15", text(menu, R.id.text_titlesetsize));
		((SeekBar) menu.findViewById(R.id.SeekBar_titlesetsize)).setProgress(8);
		assertEquals("18", text(menu, R.id.text_titlesetsize));
		assertEquals(8, Right_set.getTextSize(app));
		assertEquals(18, ((WebView) a.findViewById(R.id.web_content)).getSettings().getDefaultFontSize());

		menu.findViewById(R.id.img_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("10101|" + T10101 + "|" + today() + "|0"), saved());
		// Saving from the menu swaps its icon to the saved frame.
		assertEquals(R.drawable.frame_collect_t, shadowOf(((ImageView) menu.findViewById(R.id.img_collect)).getDrawable()).getCreatedFromResId());
		((ViewGroup) menu.findViewById(R.id.img_collect).getParent()).getChildAt(1).performClick();
		// The menu's share uses a different subject from the article bar's.
		assertShared(menu, "晨光资讯", PAGE + "10101", IMG + "10101.png", T10101);

		long t = SystemClock.uptimeMillis();
		// A single touch down at (160, 400) closes the menu.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 400, 0));
		assertTrue(menu.isFinishing());
	}
}
