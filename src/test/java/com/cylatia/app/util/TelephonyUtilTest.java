/*
 * Checks that TelephonyUtil.isValidPhone accepts an eleven-digit number starting with 1 and
 * refuses ten digits or a leading 2.
 */
package com.cylatia.app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TelephonyUtilTest {

	@Test
	public void elevenDigitsStartingWithOneIsAMobileNumber() {
		assertTrue(TelephonyUtil.isValidPhone("13800138000"));
	}

	@Test
	public void wrongLengthOrLeadingDigitIsRefused() {
		assertFalse(TelephonyUtil.isValidPhone("1380013800"));
		assertFalse(TelephonyUtil.isValidPhone("23800138000"));
	}
}
