package com.privano.bitmap.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache file names: the MD5 of the url in hex, so any url gives a safe, fixed-length name.
 */
public class FileNameGenerator
{
	public static String generator(String key)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest)
			{
				sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every runtime has MD5; the hash code still gives a usable name.
			return String.valueOf(key.hashCode());
		}
	}
}
