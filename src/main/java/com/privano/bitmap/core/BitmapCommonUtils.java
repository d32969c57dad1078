package com.privano.bitmap.core;

import java.io.File;

import org.chenai.util.Util;

/**
 * Storage checks for the bitmap cache.
 */
public class BitmapCommonUtils
{
	/**
	 * True when external storage is mounted read-write.
	 */
	public static boolean SDCardExists()
	{
		return Util.SDCardExists();
	}

	/**
	 * Bytes free for this app on the volume that holds path; a folder not made yet is measured on
	 * its nearest existing parent.
	 */
	public static long getUsableSpace(File path)
	{
		File f = path.getAbsoluteFile();
		while (f != null && !f.exists())
		{
			f = f.getParentFile();
		}
		return f == null ? 0 : f.getUsableSpace();
	}
}
