package com.obvetix.radiolikemee.commons.image

import android.content.Context
import android.widget.ImageView

/**
 * Loads images from URLs into views. A size is the width in dp that a jpg/png URL asks the
 * server for (0: the URL as it is).
 */
abstract class ImageLoader {

    abstract fun clearCache(context: Context?)

    /** Loads with the disk cache; a null context loads nothing. */
    open fun loadImage(context: Context?, imageView: ImageView?, imageUrl: String?, size: Int) {
        context?.let { loadImage(it, imageView, imageUrl, true, size) }
    }

    abstract fun loadImage(context: Context, imageView: ImageView?, imageUrl: String?,
                           cache: Boolean, size: Int)

    /** Rounded corners with the given radius (0: the app-wide one) when roundCorners is set. */
    abstract fun loadImage(context: Context, imageView: ImageView?, imageUrl: String?,
                           cropCenter: Boolean, roundCorners: Boolean, roundCornersRadiusRes: Int = 0,
                           size: Int)

    /** With a placeholder/error drawable, or rounded corners when rounded is set. */
    abstract fun loadImage(context: Context, imageView: ImageView?, imageUrl: String?,
                           cache: Boolean, placeholder: Int?, rounded: Boolean, radiusRes: Int = 0,
                           imageSize: Int)

    abstract fun loadBlurredImage(context: Context, imageView: ImageView?, imageUrl: String?,
                                  radius: Int, sampling: Int, placeholder: Int, size: Int)

    companion object {
        private val loader: ImageLoader by lazy { GlideImageLoader() }

        @JvmStatic
        fun getInstance(): ImageLoader = loader
    }
}
