/*
 * Full-screen pager of images: startActivity puts the URL list and the first index in the intent,
 * and onCreate builds a ViewPager whose adapter inflates one page per URL and loads it with
 * Universal Image Loader. A text indicator shows the position, and tapping an image finishes the
 * activity.
 */
package com.privano.ch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 查看大图：左右滑动浏览一组图片，点击图片关闭
 */
public class ImagePagerActivity extends Activity {
	private static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	private ArrayList<String> urls;
	private TextView tvIndicator;

	/**
	 * @param urls
	 *            图片地址
	 * @param index
	 *            首先显示的图片
	 */
	public static void startActivity(Activity act, ArrayList<String> urls, int index) {
		Intent intent = new Intent(act, ImagePagerActivity.class);
		intent.putStringArrayListExtra(EXTRA_IMAGE_URLS, urls);
		intent.putExtra(EXTRA_IMAGE_INDEX, index);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; the window feature cannot be requested after content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		// The intent must carry the list: without it urls is null and the adapter and the
		// indicator throw.
		urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		tvIndicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImageAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		pager.setCurrentItem(index);
		// Staying on page 0 changes nothing and fires no onPageSelected, so the indicator is set
		// directly.
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// Position is zero-based: page 0 of 5 URLs shows "1/5".
		tvIndicator.setText((position + 1) + "/" + urls.size());
	}

	class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so a view matches its key only by
			// identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = View.inflate(ImagePagerActivity.this, R.layout.image_detail_fragment, null);
			ImageView image = (ImageView) page.findViewById(R.id.image);
			final View loading = page.findViewById(R.id.loading);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The spinner is hidden on success and on failure alike; the image view gets its
			// bitmap from the loader.
			ImageLoader.getInstance().displayImage(urls.get(position), image, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loading.setVisibility(View.GONE);
				}
			});
			container.addView(page);
			// The page is both added to the container and returned as the key, which destroyItem
			// removes again.
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
