package com.ralratra.weather;

import android.util.Base64;

/** Standard Base64 with padding, on one line. */
public class BASE64Encoder {
	public String encode(byte[] data) {
		// NO_WRAP gives one line with padding kept. For example, 1 byte encodes to 4 characters
		// ending in "==".
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
