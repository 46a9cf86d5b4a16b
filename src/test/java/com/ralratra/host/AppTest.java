/*
 * Gives the app's Robolectric tests a common base. Before each test it lists the app's process as
 * the one foreground process. After each test it stops any failing server that serverAnswers
 * started and removes the proxy it set. waitFor repeatedly idles the main looper in real time
 * until a condition holds, idle advances the looper clock, and launch builds an activity through
 * its whole setup. serverAnswers and serverBack share the static broken server and the HTTP
 * client's proxy setting, so every serverAnswers is undone by the @After.
 */
package com.ralratra.host;

import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ralratra.http.httpUtil;
import com.sun.net.httpserver.HttpServer;

/** Base of the app's tests: the app's process in the foreground, and waiting for replies of the stand-in server. */
@RunWith(HostRunner.class)
public abstract class AppTest {
	@Before
	public void foreground() {
		Context app = RuntimeEnvironment.getApplication();
		// Makes this process, with the app's package name, pid and foreground importance, the only
		// one the shadow ActivityManager returns. Code that asks whether the app is in front then
		// finds it there.
		RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		info.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
	}

	private static HttpServer broken;

	/** Until the test ends, the async client's requests get this status and body, as from a failing server. */
	public static void serverAnswers(int code, String body) throws Exception {
		// The body is encoded once, so the length in the headers matches the bytes written.
		final byte[] b = body.getBytes(StandardCharsets.UTF_8);
		// A previous failing server is stopped first, so at most one runs at a time.
		serverBack();
		broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", x -> {
			// The request body is read fully before the reply is sent.
			x.getRequestBody().readAllBytes();
			x.sendResponseHeaders(code, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		broken.start();
		// Setting this server as the shared async client's proxy sends all of that client's
		// requests here, whatever their host.
		httpUtil.getClient().setProxy("127.0.0.1", broken.getAddress().getPort());
	}

	@After
	public void serverWorks() {
		serverBack();
	}

	public static void serverBack() {
		// Removing DEFAULT_PROXY from the underlying HttpClient's params brings back direct
		// connections.
		httpUtil.getClient().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		if (broken != null)
			broken.stop(0);
		broken = null;
	}

	/** Idles the main looper until the condition holds, for at most 15 s. */
	public static void waitFor(Callable<Boolean> condition) {
		// The 15 s limit is measured in wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				// A condition that returns null counts as false.
				if (Boolean.TRUE.equals(condition.call()))
					return;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting");
				// The short sleep gives background threads, such as HTTP callbacks, time to post
				// results before the next idle.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void waitForToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper's clock on, for delayed posts. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static <T extends Activity> T launch(Class<T> type) {
		// setup() takes the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(type).setup().get();
	}
}
