/*
 * Adapts the banner library's image loading to Glide, fitting each image inside its view; a null
 * view loads nothing.
 */
package com.raldeto.ufs.ui.main

import android.content.Context
import android.widget.ImageView

import com.raldeto.ufs.GlideApp
import com.youth.banner.loader.ImageLoader

class BannerImageLoader:ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        imageView?.let {
            GlideApp.with(context!!).load(path).centerInside().into(it)
        }
    }
}
