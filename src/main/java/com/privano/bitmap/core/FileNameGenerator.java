package com.privano.bitmap.core;

import org.chenai.util.MD5Util;

/**
 * Cache file names: the MD5 of the url in hex, so any url gives a safe, fixed-length name.
 */
public class FileNameGenerator
{
	public static String generator(String key)
	{
		return MD5Util.getMD5String(key);
	}
}
