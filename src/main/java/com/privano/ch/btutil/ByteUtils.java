package com.privano.ch.btutil;

/**
 * Byte helpers for the data written to Bluetooth devices.
 */
public class ByteUtils {

	/**
	 * "0AFF" gives {0x0A, (byte) 0xFF}; upper and lower case are both read. Null or "" gives an
	 * empty array. An odd count of digits leaves the last one out.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.length() == 0) {
			return new byte[0];
		}
		int length = hexString.length() / 2;
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int high = Character.digit(hexString.charAt(i * 2), 16);
			int low = Character.digit(hexString.charAt(i * 2 + 1), 16);
			d[i] = (byte) ((high << 4) | low);
		}
		return d;
	}
}
