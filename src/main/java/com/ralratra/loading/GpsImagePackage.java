package com.ralratra.loading;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/** Packs a name and image bytes into one buffer: name length, name (UTF-8), data length, data. */
public class GpsImagePackage {
	public static byte[] getPacket(String name, byte[] data) {
		byte[] nameBytes = name.getBytes(Charset.forName("UTF-8"));
		// The 8 bytes are the two int lengths. For example, a 2-byte name and 3 data bytes give 8
		// + 2 + 3 = 13 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(8 + nameBytes.length + data.length);
		// The lengths are written big-endian, which is ByteBuffer's default order.
		buffer.putInt(nameBytes.length).put(nameBytes).putInt(data.length).put(data);
		return buffer.array();
	}
}
