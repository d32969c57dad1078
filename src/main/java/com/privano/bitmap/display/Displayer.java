package com.privano.bitmap.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.privano.bitmap.core.BitmapDisplayConfig;

public interface Displayer {
    /**
     * display skin after bitmap loaded
     *
     * @param imageView
     * @param bitmap
     * @param params
     */
    public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig params);


    /**
     * display skin when loading bitmap occur error
     *
     * @param imageView
     * @param bitmap
     */
    public void loadFailDisplay(ImageView imageView, Bitmap bitmap);
}
