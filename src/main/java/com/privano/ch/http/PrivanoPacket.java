/*
 * Wraps a server reply as a JSON object and reads its result code and message.
 */
package com.privano.ch.http;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * c:服务器返回的数据包 {"resCode":..,"resMsg":"..","body":..}
 */
public class PrivanoPacket extends JSONObject {

	public PrivanoPacket(String json) throws JSONException {
		super(json);
	}

	/**
	 * c:由返回的字节(UTF-8)生成数据包
	 */
	public static PrivanoPacket fromJsonString(byte[] data) throws JSONException {
		String json;
		try {
			json = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			json = new String(data);
		}
		return new PrivanoPacket(json);
	}

	/**
	 * c:结果码，1为成功；没有或不是数字时为0
	 */
	public int getResultCode() {
		Object code = opt("resCode");
		// Numeric codes are truncated, e.g. 1.0 gives 1. Other values are parsed from their text,
		// so " 1 " gives 1, while a missing key becomes "null" and, like "1.0", fails to parse and
		// gives 0.
		if (code instanceof Number) {
			return ((Number) code).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(code).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * c:结果说明
	 */
	public String getResultMsg() {
		// optString gives an empty string when resMsg is missing.
		return optString("resMsg");
	}
}
