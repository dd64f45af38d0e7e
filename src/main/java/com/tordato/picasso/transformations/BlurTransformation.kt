/*
 * Picasso transformation that blurs the source, shrinks it to a quarter of the target size and can
 * also darken it. Each intermediate bitmap is recycled once the next one exists.
 */
package com.tordato.picasso.transformations

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import com.tordato.picasso.transformations.utils.BitmapUtils
import com.squareup.picasso.Transformation

class BlurTransformation(
    private val width: Int,
    private val height: Int,
    private val radius: Int,
    private val darken: Boolean = false
) : Transformation {

    /**
     * The key includes every parameter, so differently configured blurs get separate cache
     * entries.
     */
    override fun key(): String = "BlurTransformation: w=$width h=$height r=$radius darken=$darken"

    override fun transform(source: Bitmap): Bitmap {
        val blurredBitmap = BitmapUtils.blur(source, 0.5f, radius, false)!!
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle()

        // For example, width 800 gives 200, and a width of 0 falls back to 200 (height to 355).
        val thumbWidth = if (width != 0) width / 4 else 200
        val thumbHeight = if (height != 0) height / 4 else 355
        val scaledBitmap = ThumbnailUtils.extractThumbnail(blurredBitmap, thumbWidth, thumbHeight, 0)!!
        blurredBitmap.recycle()

        val finalBitmap = if (darken) {
            val darkenedBitmap = BitmapUtils.darken(scaledBitmap, false)!!
            scaledBitmap.recycle()
            darkenedBitmap
        } else {
            scaledBitmap
        }

        return finalBitmap
    }
}
