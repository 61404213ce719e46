// Stand-in for Glide's BitmapTransformation: a change made to a loaded bitmap before it is shown.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

public abstract class BitmapTransformation {
    public abstract Bitmap transform(ImageView view, Bitmap bitmap);
}
