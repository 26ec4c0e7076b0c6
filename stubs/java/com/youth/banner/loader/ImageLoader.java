// Stands in for com.youth.banner.loader.ImageLoader of Banner 1.x (not served by any registry): makes each page's
// ImageView and loads an image path into it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
