/*
 * Fetches an image by URL and decodes it into a Bitmap. On the disk path, the response is streamed
 * into a file named by the LRU disk cache and that file is decoded. On the memory path, bytes are
 * downloaded through the Downloader and decoded directly. The constructor opens the disk cache
 * only when an SD card exists and the directory has enough usable space. processBitmap takes the
 * disk path only when that cache opened and the card is still present, and its calls are
 * serialized on mHttpDiskCacheLock.
 */
package com.privano.bitmap.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.privano.bitmap.download.Downloader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapProcess
{
	private static final String	TAG						= "BitmapProcess";
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes, used when the caller passes zero or a negative size.
	 */
	private static final int	DEFAULT_CACHE_SIZE		= 1024 * 1024 * 10;
	private static final int	IO_BUFFER_SIZE			= 8 * 1024;
	private int					cacheSize;
	private Downloader			downloader;
	private File				mOriginalCacheDir;
	private boolean				mHttpDiskCacheStarting	= true;
	private final Object		mHttpDiskCacheLock		= new Object();
	
	private LruDiskCache		mOriginalDiskCache;

	public BitmapProcess(Downloader downloader, String filePath, int cacheSize)
	{
		this.downloader = downloader;
		// For example, a cacheSize of 0 or -1 becomes 10,485,760, while 2,000,000 is kept as
		// given.
		this.cacheSize = cacheSize <= 0 ? DEFAULT_CACHE_SIZE : cacheSize;
		this.mOriginalCacheDir = new File(filePath);
		initHttpDiskCache();
		
	}

	public Bitmap processBitmap(String data, BitmapDisplayConfig config)
	{
		synchronized (mHttpDiskCacheLock)
		{
			Bitmap bitmap = null;
			if (BitmapCommonUtils.SDCardExists() && mOriginalDiskCache != null)
			{
				bitmap = loadBitmapFromUrl(data, config);
				Log.e("Test", "loadBitmapFromUrl");
			}
			else
			{
				bitmap = memBitmapFromUrl(data, config);
				Log.e("Test", "memBitmapFromUrl");
			}
			return bitmap;
		}
	}

	public Bitmap memBitmapFromUrl(String urlString, BitmapDisplayConfig config)
	{
		FileNameGenerator.generator(urlString);
		Bitmap bitmap = null;
		byte[] data = downloader.downloadImageFromUrl(urlString);
		if (data != null)
		{
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		else
		{
			bitmap = null;
		}
		return bitmap;
	}
	public Bitmap loadBitmapFromUrl(String urlString, BitmapDisplayConfig config)
	{
		// Both createFilePath calls use this key, so strFilePath and cacheFile name the same file.
		final String key = FileNameGenerator.generator(urlString);
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		String strFilePath = null;
		strFilePath = mOriginalDiskCache.createFilePath(key);

		try
		{
			final File cacheFile = new File(mOriginalDiskCache.createFilePath(key));
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			InputStream in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
			out = new BufferedOutputStream(new FileOutputStream(cacheFile), IO_BUFFER_SIZE);

			byte[] sBuffer = new byte[512];
			int nLength = 0;
			// Copies the response in 512-byte reads through the 8 KiB buffered streams until read
			// returns -1.
			while ((nLength = in.read(sBuffer)) != -1)
			{
				out.write(sBuffer, 0, nLength);
			}
		}
		catch (final IOException e)
		{
			Log.e(TAG, "Error in downloadBitmap - " + e);
			// The partial file is deleted and null returned only when the output stream had
			// opened. If the failure came earlier, execution goes on to decodeFile, which decodes
			// any file already at that path or returns null.
			if (out != null)
			{
				new File(strFilePath).delete();
				return null;
			}
		}
		finally
		{
			// Runs on success and on failure, releasing the connection and flushing and closing
			// the cache file.
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (final IOException e)
				{
					Log.e(TAG, "Error in downloadBitmap - " + e);
				}
			}
		}

		// decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(strFilePath);
	}
	/**
	 * Relies on cacheSize and mOriginalCacheDir being set, which the constructor does before
	 * calling it. For example, with cacheSize 10,485,760 the directory needs more than that many
	 * usable bytes.
	 */
	public void initHttpDiskCache()
	{
		// cacheSize decides whether the cache opens and sets its capacity; otherwise mOriginalDiskCache stays null.
		if (BitmapCommonUtils.SDCardExists() && BitmapCommonUtils.getUsableSpace(mOriginalCacheDir) > cacheSize)
		{
			// Capacity here is cacheSize.
			mOriginalDiskCache = LruDiskCache.openCache(mOriginalCacheDir, cacheSize);
		}
	}
}
