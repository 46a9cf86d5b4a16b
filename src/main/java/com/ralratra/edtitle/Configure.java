package com.ralratra.edtitle;

import android.app.Activity;

/** Screen set-up for the column editor; DragGrid needs no screen values, so nothing is kept. */
public class Configure {
	/**
	 * Calling this has no effect; the activity is neither read nor kept.
	 */
	public static void init(Activity activity) {
	}
}
