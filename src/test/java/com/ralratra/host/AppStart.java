/*
 * Lays out the home activity in a visible window with native graphics and waits until the list has
 * more than 3 rows. It then collects the shown, non-empty TextViews under center_frame and sorts
 * them into reading order by screen position. The texts are printed, and the decor view is drawn
 * into a bitmap written as target/start.png.
 */
package com.ralratra.host;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import com.ralratra.News.R;
import com.ralratra.slidingmenu.activity.SlidingActivity;

/** The start (README): the host launches the app, waits for the first column's news, prints the screen and saves a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
	@Test
	public void start() throws Exception {
		// visible() attaches the window, so views get real sizes and screen positions for sorting
		// and drawing.
		SlidingActivity activity = Robolectric.buildActivity(SlidingActivity.class).setup().visible().get();
		final View root = activity.getWindow().getDecorView();
		waitFor(() -> ((ListView) root.findViewById(R.id.xListView)).getCount() > 3);
		idle(1000); // the clock runs on as on a device, for delayed posts such as the first run's gesture hint
		List<TextView> texts = new ArrayList<TextView>();
		collect(root.findViewById(R.id.center_frame), texts);
		// Insertion sort: each text moves up while the one before it is lower on screen, or on the
		// same row but further right. For example, views at y 40 and y 20 swap, and views at (50,
		// 20) and (10, 20) swap too.
		int[] a = new int[2], b = new int[2];
		for (int i = 1; i < texts.size(); i++)
			for (int j = i; j > 0; j--) {
				texts.get(j - 1).getLocationOnScreen(a);
				texts.get(j).getLocationOnScreen(b);
				if (a[1] > b[1] || a[1] == b[1] && a[0] > b[0])
					texts.add(j - 1, texts.remove(j));
			}
		for (TextView t : texts)
			System.out.println(t.getText());
		// NATIVE graphics mode makes root.draw put real pixels into this ARGB_8888 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void collect(View view, List<TextView> texts) {
		// A view that is not shown or has no part on screen is skipped along with its whole
		// subtree.
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add((TextView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
