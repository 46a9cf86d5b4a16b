/*
 * Converts dp to whole pixels with the screen density, rounding half away from zero: 3dp at
 * density 1.5 gives 4.5 plus 0.5, so 5, and -3dp gives -5.
 */
package com.Pelvaren.set;

import android.content.Context;

public class DisplayUtils {
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + (dipValue < 0 ? -0.5f : 0.5f));
	}
}
