/*
 * Checks a resident ID number without any network call. isIdcard trims and upper-cases the input,
 * so a lower-case 'x' check character is accepted. An 18-character number needs 17 digits, a valid
 * birth date and a matching weighted check character. A 15-character number needs 15 digits and a
 * valid birth date, taking its year as 19xx. isBirthday rejects impossible dates and dates after
 * the current moment.
 */
package com.privano.ch.util;

import java.util.Calendar;

/**
 * 居民身份证号码校验: 18位 (末位为 ISO 7064 MOD 11-2 校验码, 可为X) 或 15位旧号码, 出生日期须有效
 */
public class IdcardUtil {

	/** 前17位的加权因子 */
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 余数0..10对应的校验码 */
	private static final char[] CHECK = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean isIdcard(String idcard) {
		String id = idcard.trim().toUpperCase();
		if (id.length() == 18) {
			if (!id.substring(0, 17).matches("\\d{17}") || !id.substring(17).matches("[0-9X]")) {
				return false;
			}
			if (!isBirthday(id.substring(6, 14))) {
				return false;
			}
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHT[i];
			}
			// The sum of each of the 17 digits times its weight, taken mod 11, indexes CHECK: a
			// sum of 167 gives 167 % 11 = 2, so the last character must be 'X'.
			return CHECK[sum % 11] == id.charAt(17);
		} else if (id.length() == 15) {
			// 旧号码: 出生日期为6位, 年份前补19
			return id.matches("\\d{15}") && isBirthday("19" + id.substring(6, 12));
		}
		// Any other length, including an empty string, is rejected.
		return false;
	}

	/**
	 * yyyyMMdd 是否为有效日期, 且不晚于今天
	 */
	private static boolean isBirthday(String date) {
		// Callers pass exactly 8 digits, so parseInt cannot fail here.
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));
		if (month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		// Checks the day against the real length of that month and year: for "19990230" February
		// 1999 has 28 days, so day 30 fails.
		if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		cal.set(Calendar.DAY_OF_MONTH, day);
		// The date is set at midnight, so a birth date of today passes and any later date fails.
		return !cal.after(Calendar.getInstance());
	}
}
