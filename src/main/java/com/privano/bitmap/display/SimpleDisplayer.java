package com.privano.bitmap.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.privano.bitmap.core.BitmapDisplayConfig;

/**
 * Shows the loaded bitmap in the ImageView, or the fail bitmap when there is one.
 */
public class SimpleDisplayer implements Displayer {

    @Override
    public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig params) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void loadFailDisplay(ImageView imageView, Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
