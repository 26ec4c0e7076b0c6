// Stands in for PhotoView 2.x's com.github.chrisbanes.photoview.PhotoView (not served); the served
// PhotoView 1.2.4 (uk.co.senab.photoview) does the zooming and getScale().
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
