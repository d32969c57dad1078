/*
 * Small working replacement for org.chenai.util.Base64Coder (an outside utility jar that no registry serves):
 * standard Base64 (RFC 4648, with padding, no line breaks). Only the member the app calls.
 */
package org.chenai.util;

import java.util.Base64;

public class Base64Coder {

	public static char[] encode(byte[] in) {
		return Base64.getEncoder().encodeToString(in).toCharArray();
	}
}
