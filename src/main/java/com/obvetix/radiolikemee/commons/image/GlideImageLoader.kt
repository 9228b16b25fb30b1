/*
 * Loads remote images into ImageViews through Glide and clears Glide's caches. It offers plain,
 * rounded-corner, blurred and placeholder-and-error variants. The public overloads pick a variant
 * from their flags and hand off to loadRounded or loadWithPlaceholder. The variants here pass the
 * URL through resolveUrl, which can swap a jpg or png URL's query for a width parameter, and they
 * skip loading when the ImageView is null. Cache clearing wipes the disk cache on a background
 * AsyncTask and then the memory cache on the main thread.
 */
package com.obvetix.radiolikemee.commons.image

import android.content.Context
import android.os.AsyncTask
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.obvetix.radiolikemee.parse.NetworkUtils
import de.antennemv.extra.R

class GlideImageLoader : ImageLoader() {

    /**
     * Keeps the application context instead of the one passed in, so a running task does not hold
     * on to an Activity.
     */
    class ImageCacheTask(context: Context) : AsyncTask<Void, Void, Int>() {
        private val appContext: Context = context.applicationContext

        /**
         * Glide requires clearDiskCache off the main thread, which doInBackground provides; the
         * returned 1 is not read by onPostExecute.
         */
        override fun doInBackground(vararg params: Void?): Int {
            Glide.get(appContext).clearDiskCache()
            return 1
        }

        /**
         * clearMemory must run on the main thread, where onPostExecute runs once the disk wipe has
         * finished.
         */
        override fun onPostExecute(result: Int?) {
            Glide.get(appContext).clearMemory()
        }
    }

    /**
     * A null context clears nothing.
     */
    override fun clearCache(context: Context?) {
        context?.let { ImageCacheTask(it).execute() }
    }

    // load image with default options.
    override fun loadImage(context: Context, imageView: ImageView?, imageUrl: String?,
                   cache: Boolean, @DrawableRes defErrorId: Int) {
        // Each branch loads the resolved URL with DiskCacheStrategy.ALL and a cross-fade;
        // defErrorId here only feeds resolveUrl's width choice and is not set as an error
        // drawable.
        imageView?.let {
            if (cache) {
                Glide.with(context)
                        .load(resolveUrl(imageUrl, defErrorId))
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(it)
            } else {
                Glide.with(context)
                        .load(resolveUrl(imageUrl, defErrorId))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(it)
            }
        }
    }

    // load image, optionally with rounded corners
    override fun loadImage(context: Context, imageView: ImageView?, imageUrl: String?,
                   cache: Boolean, roundedCorner: Boolean, @DimenRes radiusId: Int,
                   @DrawableRes defErrorId: Int) {
        // The cache flag is not forwarded on either branch; resolving the URL here and again
        // inside loadRounded gives the same string, as traced at resolveUrl.
        if (roundedCorner) {
            loadRounded(context, imageView, resolveUrl(imageUrl, defErrorId), radiusId, defErrorId)
        } else {
            loadImage(context, imageView, resolveUrl(imageUrl, defErrorId), defErrorId)
        }
    }

    // load image with rounded corners or with error and placeholder image
    override fun loadImage(context: Context, imageView: ImageView?, imageUrl: String?,
                   cache: Boolean, @DrawableRes defErrorId: Int?, rounded: Boolean,
                   @DimenRes radiusId: Int, @DrawableRes defEmptyId: Int) {
        // Rounded loads take their width from defEmptyId and ignore defErrorId and cache;
        // otherwise both drawables and the cache flag go to loadWithPlaceholder.
        if (rounded) {
            loadRounded(context, imageView, resolveUrl(imageUrl, defEmptyId), radiusId, defEmptyId)
        } else {
            loadWithPlaceholder(context, imageView, resolveUrl(imageUrl, defEmptyId), cache, defErrorId, defEmptyId)
        }
    }

    // load image with error and placeholder image, optionally transformed
    fun loadWithPlaceholder(context: Context, imageView: ImageView?, imageUrl: String?,
                            cache: Boolean, @DrawableRes defErrorId: Int?, defEmptyId: Int) {
        // Nothing loads when either the view or defErrorId is null; defError serves as both the
        // placeholder and the error image.
        imageView?.let {
            defErrorId?.let { defError ->
                try {
                    // With cache true the image is also blurred and cross-faded; with false it is
                    // shown unblurred without a transition, and both store all data on disk.
                    if (cache) {
                        val options: RequestOptions = RequestOptions.bitmapTransform(BlurTransformation())
                                .error(defError).placeholder(defError)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                        Glide.with(context).load(resolveUrl(imageUrl, defEmptyId)).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(it)
                    } else {
                        val options: RequestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                                .error(defError)
                                .placeholder(defError)
                        Glide.with(context).load(resolveUrl(imageUrl, defEmptyId)).apply(options).into(it)
                    }
                } catch (e: IllegalStateException) {
                    // loading failed, the view keeps its current image
                }
            }
        }
    }

    // load image with a transformation, error and placeholder image
    override fun loadBlurredImage(context: Context, imageView: ImageView?, imageUrl: String?,
                   viewWidth: Int, viewHeight: Int, @DrawableRes defErrorId: Int,
                   @DrawableRes defEmptyId: Int) {
        if (imageView == null) return
        // viewWidth and viewHeight are passed straight to BlurTransformation; defErrorId is both
        // placeholder and error image, while defEmptyId only sets the requested width.
        val options: RequestOptions = RequestOptions.bitmapTransform(BlurTransformation(viewWidth, viewHeight))
                .error(defErrorId)
                .placeholder(defErrorId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(context).load(resolveUrl(imageUrl, defEmptyId)).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(imageView)
    }

    // load image with rounded corner
    private fun loadRounded(context: Context, imageView: ImageView?, imageUrl: String?,
                            @DimenRes radiusId: Int, defEmptyId: Int) {
        if (imageView == null) return
        // A radiusId of 0 falls back to R.dimen.round_corner_radius; getDimensionPixelOffset
        // truncates the dimension to whole pixels.
        val radius: Int = if (radiusId == 0) context.resources.getDimensionPixelOffset(R.dimen.round_corner_radius) else context.resources.getDimensionPixelOffset(radiusId)
        // CenterCrop runs before rounding, so the corners are cut on the cropped bitmap that fills
        // the view; margin 0 with CornerType.ALL rounds all four edges. No error or placeholder
        // image is set.
        val options: RequestOptions = RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(context).load(resolveUrl(imageUrl, defEmptyId)).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(imageView)
    }

    /**
     * Only URLs with a query are rewritten. The query is dropped and replaced by w= plus
     * NetworkUtils.imageWidth(defEmptyId), and the extension is the three characters before the
     * question mark. Example: "a/b.jpg?x=1" gives result "a/b.jpg?", extension "jpg", and returns
     * "a/b.jpg?w=" plus the width; passing that back in yields the same string. URLs without a
     * query, other extensions or defEmptyId 0 come back unchanged, and a null URL becomes the
     * string "null".
     */
    private fun resolveUrl(imageUrl: String?, defEmptyId: Int): String? {
        val index: Int? = imageUrl?.indexOf("?")
        if (index != null && index != -1) {
            val result: String = imageUrl!!.substring(0, index + 1)
            val extension: String = result.substring(result.length - 4, result.length - 1)

            if (extension == "jpg" || extension == "png") {
                if (defEmptyId != 0) {
                    val width: Int = NetworkUtils.imageWidth(defEmptyId)
                    return "${result}w=$width"
                }
            }
        }
        return imageUrl.toString()
    }

    companion object {
        private val TAG = GlideImageLoader::class.java.simpleName
    }
}
