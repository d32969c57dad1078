/*
 * Small working replacement for xUtils' BitmapUtils (com.lidroid.xutils, an outside library that no
 * registry serves): hands images on to Universal-Image-Loader 1.9.5, with one loader per disk cache
 * folder and the default loading and failed images configured here. Only the members the app calls.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {

	private static final Map<String, ImageLoader> LOADERS = new HashMap<String, ImageLoader>();

	private final ImageLoader mLoader;
	private int mLoadingImage;
	private int mLoadFailedImage;

	/** Images are cached on disk in diskCachePath (shared by every BitmapUtils on that folder). */
	public BitmapUtils(Context context, String diskCachePath) {
		new File(diskCachePath).mkdirs();
		synchronized (LOADERS) {
			ImageLoader loader = LOADERS.get(diskCachePath);
			if (loader == null) {
				// ImageLoader's constructor is protected: an own instance, apart from the app's singleton.
				loader = new ImageLoader() {
				};
				loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
						.diskCache(new UnlimitedDiskCache(new File(diskCachePath)))
						.build());
				LOADERS.put(diskCachePath, loader);
			}
			mLoader = loader;
		}
	}

	public void configDefaultLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		mLoadFailedImage = resId;
	}

	/** Loads uri into imageView; an empty uri or a failed load shows the failed image. */
	public void display(ImageView imageView, String uri) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(mLoadingImage)
				.showImageForEmptyUri(mLoadFailedImage)
				.showImageOnFail(mLoadFailedImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		mLoader.displayImage(uri, imageView, options);
	}
}
