/*
 * Tests the weather path from a location report to the home screen's weather row and to
 * WeatherActivity's three-day forecast. It also covers a slow or failing forecast server, city
 * lookups that fail, and a missing weather URL. The location city comes from a system property and
 * LeftFragment.weatheronclick is static, so reset clears both before and after every test.
 */
package com.ralratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.push.PushUtils;
import com.ralratra.News.R;
import com.ralratra.host.AppTest;
import com.ralratra.imageloader.UILApplication;
import com.ralratra.slidingmenu.activity.SlidingActivity;
import com.ralratra.slidingmenu.fragment.LeftFragment;
import com.ralratra.weather.DBManager;
import com.ralratra.weather.WeatherActivity;
import com.sun.net.httpserver.HttpServer;

public class WeatherTest extends AppTest {
	@Before
	@After
	public void reset() {
		System.clearProperty("baidu.location.city");
		LeftFragment.weatheronclick = false;
	}

	@Test
	public void locationGivesWeatherRowAndForecast() {
		UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
		// The city database file must already be in place and non-empty at DBManager's path.
		assertTrue(new File(DBManager.DB_PATH, DBManager.DB_NAME).length() > 0);
		assertEquals("沈阳", UILApplication.cityName);
		String url = PushUtils.getWeatherUrl(app);
		// With no city property set, the report names the default city. Its area id must appear in
		// the weather URL, which must end with an app id and a key of 30 or more characters
		// containing no &.
		assertTrue(url, url.startsWith("http://webapi.weather.com.cn/data/?areaid=101070101&type=forecast3d&date="));
		assertTrue(url, url.matches(".*&appid=YOUR_A&key=[^&]{30,}"));

		SlidingActivity home = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		// waitFor idles until the forecast reply is parsed into the home row's text.
		waitFor(() -> text(home, R.id.txt_weather).equals("雨夹雪 10~16 ℃"));
		home.findViewById(R.id.layout_weather).performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(WeatherActivity.class.getName(), it.getComponent().getClassName());

		WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class, it).setup().get();
		// Before the reply arrives, the city label holds the loading text. 200 ms of looper time
		// runs delayed posts, and waitFor then waits for the parsed city.
		assertEquals("加载中...", text(w, R.id.tv_city));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFor(() -> text(w, R.id.tv_city).equals("沈阳"));
		assertEquals("10~16 ℃", text(w, R.id.tv_temp_today));
		assertEquals("雨夹雪", text(w, R.id.tv_weather_today));
		assertEquals("东风|微风", text(w, R.id.tv_wind_today));
		assertEquals("日出|日落    05:22|18:36", text(w, R.id.tv_date_today));
		// The today icon is picked from the day's weather, and b6 is the drawable expected for
		// this reply.
		assertEquals(R.drawable.b6, shadowOf(((ImageView) w.findViewById(R.id.img_today)).getDrawable()).getCreatedFromResId());
		assertEquals("3~12 ℃", text(w, R.id.tv_temp_tomorrow));
		assertEquals("雾", text(w, R.id.tv_weather_tomorrow));
		assertEquals("6~16 ℃", text(w, R.id.tv_temp_daythree));
		assertEquals("小雨转霾", text(w, R.id.tv_weather_daythree));
	}

	@Test
	public void slowOrFailedForecastLeavesTheScreenWorking() throws Exception {
		// a weather server that answers, with a failure, only after 3 s
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", x -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			x.sendResponseHeaders(503, -1);
			x.close();
		});
		slow.start();
		try {
			// Points only the weather URL at the slow server, so the other requests still reach
			// the usual server.
			PushUtils.setWeatherUrl(app(), "http://127.0.0.1:" + slow.getAddress().getPort() + "/data/");
			WeatherActivity w = launch(WeatherActivity.class);
			long start = System.currentTimeMillis();
			idle(200);
			// The launch plus 200 ms of idling must finish in under 1.5 s although the server
			// takes 3 s, which shows the request does not hold the main thread.
			assertTrue(System.currentTimeMillis() - start < 1500);
			assertEquals("加载中...", text(w, R.id.tv_city));
			// The 503 reply finally appears as a parse-error toast, polled for within waitFor's 15
			// s.
			waitForToast("解析数据出错");
		} finally {
			// Stopping in finally frees the port even when an assert fails.
			slow.stop(0);
		}
	}

	@Test
	public void cityFailuresAndMissingWeather() {
		UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
		// LocationClient.start reports its city to listeners synchronously, so each toast is
		// already there when the next line reads it. An unknown city fails the area-code lookup,
		// and an empty name fails the city fetch.
		System.setProperty("baidu.location.city", "火星市");
		app.mLocationClient.start();
		assertEquals("查询城市code出错！", ShadowToast.getTextOfLatestToast());
		System.setProperty("baidu.location.city", "");
		app.mLocationClient.start();
		assertEquals("获取城市失败", ShadowToast.getTextOfLatestToast());

		// a device whose location never named a city has no weather URL
		PushUtils.setWeatherUrl(app, null);
		SlidingActivity home = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		waitForToast("解析天气数据出错");
		assertEquals("无天气数据", text(home, R.id.txt_weather));
		home.findViewById(R.id.layout_weather).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
