/*
 * Reads and writes boolean switches in the private "settings" preferences file, and each write is
 * committed synchronously before the method returns. Both method pairs use the same file and keys,
 * so a value written through one pair is read back by the other.
 */
package com.Pelvaren.set;

import android.content.Context;
import android.content.SharedPreferences;

/** Stored switch settings of the settings screen. */
public class SettingUtils {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static boolean get(Context context, String name, boolean defValue) {
		return prefs(context).getBoolean(name, defValue);
	}

	public static void set(Context context, String name, boolean value) {
		prefs(context).edit().putBoolean(name, value).commit();
	}

	/**
	 * Same lookup as get: the name picks the key, and defValue comes back only when that key was
	 * never written.
	 */
	public static boolean get_down(Context context, String name, boolean defValue) {
		return prefs(context).getBoolean(name, defValue);
	}

	public static void set_down(Context context, String name, boolean value) {
		prefs(context).edit().putBoolean(name, value).commit();
	}
}
