package com.privano.ch.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The registration form (YYGH_ResponseActivity) lets through only real ID-card numbers. */
@RunWith(RobolectricTestRunner.class)
public class IdcardUtilTest {

	@Test
	public void acceptsRealNumbers() {
		assertTrue(IdcardUtil.isIdcard("440304198802295518")); // 18 digits, born on a leap day
		assertTrue(IdcardUtil.isIdcard("11010519491231002x")); // check digit X, typed in lower case
		assertTrue(IdcardUtil.isIdcard("110105491231002")); // old 15-digit form
	}

	@Test
	public void rejectsWrongCheckDigitOrBirthDate() {
		assertFalse(IdcardUtil.isIdcard("440304198802295519")); // check digit should be 8
		assertFalse(IdcardUtil.isIdcard("11010519900230001X")); // 30 February, right check digit
		assertFalse(IdcardUtil.isIdcard("110105209901010012")); // born in 2099, right check digit
		assertFalse(IdcardUtil.isIdcard("110105490230002")); // 15-digit, 30 February
	}
}
