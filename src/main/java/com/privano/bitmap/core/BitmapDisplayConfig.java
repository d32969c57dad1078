package com.privano.bitmap.core;

import android.graphics.Bitmap;

/**
 * How loaded bitmaps are shown: the largest size kept (0 = as decoded) and the bitmaps shown while a
 * load runs and when it fails (null = none).
 */
public class BitmapDisplayConfig
{
	private int		bitmapWidth;
	private int		bitmapHeight;
	private Bitmap	loadingBitmap;
	private Bitmap	loadfailBitmap;

	public int getBitmapWidth()
	{
		return bitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth)
	{
		this.bitmapWidth = bitmapWidth;
	}

	public int getBitmapHeight()
	{
		return bitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight)
	{
		this.bitmapHeight = bitmapHeight;
	}

	public Bitmap getLoadingBitmap()
	{
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap)
	{
		this.loadingBitmap = loadingBitmap;
	}

	public Bitmap getLoadfailBitmap()
	{
		return loadfailBitmap;
	}

	public void setLoadfailBitmap(Bitmap loadfailBitmap)
	{
		this.loadfailBitmap = loadfailBitmap;
	}
}
