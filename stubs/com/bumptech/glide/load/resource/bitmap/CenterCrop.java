// Stand-in for Glide's CenterCrop: the view scales the bitmap to fill and crops the rest
// (ImageView.ScaleType.CENTER_CROP).
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class CenterCrop extends BitmapTransformation {
    @Override
    public Bitmap transform(ImageView view, Bitmap bitmap) {
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return bitmap;
    }
}
