/*
 * Keeps app-wide values in one private push_utils preferences file, which PushBindReceiver also
 * writes through prefs. Each setter commits synchronously, so a screen started right after a
 * setter call sees the new value. The article id and type are stored here by the caller and read
 * by the screen that opens. Getters fall back to "" for the text, 0 for the type, null for the URL
 * and false for the binding.
 */
package com.baidu.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** App-wide values: manifest meta-data, the article to open, the weather URL and the push binding. */
public class PushUtils {
	static final String PREFS = "push_utils";

	/**
	 * Package-visible so PushBindReceiver writes the bind flag into this same file.
	 */
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Looks up a string in the application's manifest meta-data. It returns null when the key is
	 * absent, when the bundle is missing or when the package lookup fails.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	public static void setLogText(Context context, String text) {
		prefs(context).edit().putString("log_text", text).commit();
	}

	public static String getLogText(Context context) {
		return prefs(context).getString("log_text", "");
	}

	public static void setNewsType(Context context, int type) {
		prefs(context).edit().putInt("news_type", type).commit();
	}

	public static int getNewsType(Context context) {
		return prefs(context).getInt("news_type", 0);
	}

	public static void setWeatherUrl(Context context, String url) {
		prefs(context).edit().putString("weather_url", url).commit();
	}

	public static String getWeatherUrl(Context context) {
		return prefs(context).getString("weather_url", null);
	}

	public static boolean hasBind(Context context) {
		return prefs(context).getBoolean("bind", false);
	}
}
