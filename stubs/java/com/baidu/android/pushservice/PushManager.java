// Stand-in for the outside push SDK's manager (a push server answering bind/unbind), written from this app's calls.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {
	/**
	 * Ignores the key and answers at once; the real SDK binds through its push server.
	 */
	public static void startWork(Context ctx, int type, String apiKey) {
		report(ctx, "method_bind");
	}

	public static void stopWork(Context ctx) {
		report(ctx, "method_unbind");
	}

	private static void report(Context ctx, String method) {
		ctx.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE")
				.setPackage(ctx.getPackageName()).putExtra("method", method)
				.putExtra("error_msg", 0));
	}
}
