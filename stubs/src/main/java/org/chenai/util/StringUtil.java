/*
 * Small working replacement for org.chenai.util.StringUtil (an outside utility jar that no registry serves):
 * full-width to half-width text and null to "". Only the members the app calls.
 */
package org.chenai.util;

public class StringUtil {

	/**
	 * Turns full-width characters into half-width ones: the ideographic space U+3000 becomes ' ',
	 * and U+FF01..U+FF5E become U+0021..U+007E. Everything else is left as it is.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	public static String nullToString(String s) {
		return s == null ? "" : s;
	}
}
