/*
 * Turns the push service's bind and unbind broadcasts into the "bind" flag that PushUtils.hasBind
 * reads from the shared push_utils file.
 */
package com.baidu.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Records the push service's bind/unbind result for PushUtils.hasBind. */
public class PushBindReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String method = intent.getStringExtra("method");
		// A bind counts only with error code 0, and a missing code reads as -1, so nothing is
		// stored then. An unbind clears the flag whatever its code, and other methods leave the
		// flag unchanged.
		if ("method_bind".equals(method) && intent.getIntExtra("error_msg", -1) == 0) {
			PushUtils.prefs(context).edit().putBoolean("bind", true).commit();
		} else if ("method_unbind".equals(method)) {
			PushUtils.prefs(context).edit().putBoolean("bind", false).commit();
		}
	}
}
