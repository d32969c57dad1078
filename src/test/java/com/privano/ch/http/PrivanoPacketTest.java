/*
 * Checks that a reply envelope gives its result code whether resCode is a number or numeric text,
 * and gives its message.
 */
package com.privano.ch.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every screen branches on the envelope's result code and shows its message. */
@RunWith(RobolectricTestRunner.class)
public class PrivanoPacketTest {

	@Test
	public void readsResultCodeAsNumberOrNumericTextAndMessage() throws Exception {
		PrivanoPacket ok = PrivanoPacket.fromJsonString("{\"resCode\":1,\"resMsg\":\"密码错误\",\"body\":{}}".getBytes("UTF-8"));
		assertEquals(1, ok.getResultCode());
		assertEquals("密码错误", ok.getResultMsg());
		// The text "10002" parses to 10002.
		assertEquals(10002, new PrivanoPacket("{\"resCode\":\"10002\"}").getResultCode());
		// With no resCode at all, the code reads as 0.
		assertEquals(0, new PrivanoPacket("{\"body\":[]}").getResultCode());
	}
}
