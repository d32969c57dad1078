package com.privano.bitmap.core;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A folder of cached files with a size limit: when it is opened, the files written longest ago are
 * removed until the folder fits in maxSize bytes.
 */
public class LruDiskCache
{
	private final File	mDirectory;
	private final long	mMaxSize;

	private LruDiskCache(File directory, long maxSize)
	{
		mDirectory = directory;
		mMaxSize = maxSize;
	}

	/**
	 * Opens (and makes) the cache folder. Null when the folder cannot be made or written.
	 */
	public static LruDiskCache openCache(File cacheDir, long maxByteSize)
	{
		if (!cacheDir.exists() && !cacheDir.mkdirs())
		{
			return null;
		}
		if (!cacheDir.isDirectory() || !cacheDir.canWrite())
		{
			return null;
		}
		LruDiskCache cache = new LruDiskCache(cacheDir, maxByteSize);
		cache.trimToSize();
		return cache;
	}

	/**
	 * The path of the file that holds key's data in this cache.
	 */
	public String createFilePath(String key)
	{
		return new File(mDirectory, key).getAbsolutePath();
	}

	private void trimToSize()
	{
		File[] files = mDirectory.listFiles();
		if (files == null)
		{
			return;
		}
		long total = 0;
		for (File f : files)
		{
			total += f.length();
		}
		if (total <= mMaxSize)
		{
			return;
		}
		Arrays.sort(files, new Comparator<File>()
		{
			@Override
			public int compare(File a, File b)
			{
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && total > mMaxSize; i++)
		{
			long len = files[i].length();
			if (files[i].isFile() && files[i].delete())
			{
				total -= len;
			}
		}
	}
}
