/*
 * Picasso transformation that redraws the bitmap into a new bitmap of the same size, with its
 * corners rounded to radiusPx pixels.
 */
package com.tordato.picasso.transformations

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import androidx.core.graphics.createBitmap
import com.squareup.picasso.Transformation

class RoundCornersTransformation(val radiusPx: Float): Transformation {

    override fun key() = "RoundedRectTransformation(radiusPx=$radiusPx)"

    override fun transform(bitmap: Bitmap): Bitmap {
        with (bitmap) {
            val output = createBitmap(width, height)

            val paint = Paint()
            // The shader maps the source pixels onto whatever shape is drawn, so the round rect is
            // filled with the image itself.
            val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            paint.shader = shader
            paint.isAntiAlias = true

            val canvas = Canvas(output)
            canvas.drawRoundRect(0F, 0F, width.toFloat(), height.toFloat(), radiusPx, radiusPx, paint)

            // The source can be recycled only after drawing, and Picasso expects this when a new
            // bitmap is returned.
            bitmap.recycle()
            return output
        }
    }
}
