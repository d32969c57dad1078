/*
 * Small working replacement for afinal's FinalBitmap (net.tsz.afinal, an outside library that no registry
 * serves): loads an image url into an ImageView through the app's own bitmap core (com.privano.bitmap:
 * BitmapProcess with its disk cache, SimpleDownloader, SimpleDisplayer). Loads run on a background
 * executor; the bitmap is set on the main thread, and only if the view still asks for that url.
 * Decoded bitmaps are kept in a small memory cache. Only the members the app calls.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.privano.bitmap.core.BitmapDisplayConfig;
import com.privano.bitmap.core.BitmapProcess;
import com.privano.bitmap.display.Displayer;
import com.privano.bitmap.display.SimpleDisplayer;
import com.privano.bitmap.download.SimpleDownloader;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			t.setPriority(Thread.NORM_PRIORITY - 1);
			return t;
		}
	});
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The url each view waits for (main thread only), so a recycled view is not given an old image. */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private final Context mContext;
	private final BitmapProcess mProcess;
	private final Displayer mDisplayer = new SimpleDisplayer();
	private final BitmapDisplayConfig mConfig = new BitmapDisplayConfig();

	private FinalBitmap(Context context, String cacheDir) {
		mContext = context.getApplicationContext();
		mProcess = new BitmapProcess(new SimpleDownloader(), cacheDir, 0);
	}

	/** A loader whose disk cache is in the app's cache folder. */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context, new File(context.getCacheDir(), "afinalCache").getAbsolutePath());
	}

	/** A loader whose disk cache is the given folder. */
	public static FinalBitmap create(Context context, String diskCachePath) {
		return new FinalBitmap(context, diskCachePath);
	}

	/**
	 * The format for re-encoding cached images. The core's disk cache keeps the downloaded bytes as
	 * they came, so nothing is re-encoded and the format is not needed.
	 */
	public void configCompressFormat(CompressFormat format) {
	}

	public void configLoadingImage(int resId) {
		mConfig.setLoadingBitmap(BitmapFactory.decodeResource(mContext.getResources(), resId));
	}

	public void configLoadfailImage(int resId) {
		mConfig.setLoadfailBitmap(BitmapFactory.decodeResource(mContext.getResources(), resId));
	}

	/** Larger images are scaled down to fit this width (keeping their shape). */
	public void configBitmapMaxWidth(int width) {
		mConfig.setBitmapWidth(width);
	}

	/** Larger images are scaled down to fit this height (keeping their shape). */
	public void configBitmapMaxHeight(int height) {
		mConfig.setBitmapHeight(height);
	}

	/** Shows the image at uri in imageView: from memory at once, else loaded in the background. */
	public void display(final ImageView imageView, final String uri) {
		if (imageView == null) {
			return;
		}
		final Bitmap loading = mConfig.getLoadingBitmap();
		final Bitmap failed = mConfig.getLoadfailBitmap();
		final int maxW = mConfig.getBitmapWidth();
		final int maxH = mConfig.getBitmapHeight();
		if (uri == null || uri.length() == 0) {
			PENDING.remove(imageView);
			mDisplayer.loadFailDisplay(imageView, failed);
			return;
		}
		final String key = uri + "#" + maxW + "x" + maxH;
		Bitmap cached = MEMORY.get(key);
		if (cached != null) {
			PENDING.remove(imageView);
			mDisplayer.loadCompletedisplay(imageView, cached, mConfig);
			return;
		}
		PENDING.put(imageView, key);
		if (loading != null) {
			imageView.setImageBitmap(loading);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = fit(mProcess.processBitmap(uri, mConfig), maxW, maxH);
				} catch (RuntimeException e) {
					bitmap = null;
				}
				if (bitmap != null) {
					MEMORY.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (!key.equals(PENDING.get(imageView))) {
							return;
						}
						PENDING.remove(imageView);
						if (result != null) {
							mDisplayer.loadCompletedisplay(imageView, result, mConfig);
						} else {
							mDisplayer.loadFailDisplay(imageView, failed);
						}
					}
				});
			}
		});
	}

	private static Bitmap fit(Bitmap bitmap, int maxW, int maxH) {
		if (bitmap == null) {
			return null;
		}
		float scale = 1f;
		if (maxW > 0 && bitmap.getWidth() > maxW) {
			scale = Math.min(scale, (float) maxW / bitmap.getWidth());
		}
		if (maxH > 0 && bitmap.getHeight() > maxH) {
			scale = Math.min(scale, (float) maxH / bitmap.getHeight());
		}
		if (scale >= 1f) {
			return bitmap;
		}
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
