package com.tordato.picasso.transformations.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

object BitmapUtils {

    /**
     * Scales the bitmap by scale, then box-blurs it with the given radius (horizontal, then
     * vertical pass). With canReuseInBitmap the scaled copy is blurred in place and returned.
     */
    fun blur(source: Bitmap, scale: Float, radius: Int, canReuseInBitmap: Boolean): Bitmap? {
        val width = Math.round(source.width * scale).coerceAtLeast(1)
        val height = Math.round(source.height * scale).coerceAtLeast(1)
        val scaled = Bitmap.createScaledBitmap(source, width, height, true)
        val bitmap = if (canReuseInBitmap && scaled.isMutable) scaled else scaled.copy(Bitmap.Config.ARGB_8888, true)
        if (radius < 1) return bitmap
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        boxBlur(pixels, width, height, radius, 1, width)
        boxBlur(pixels, height, width, radius, width, 1)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /** Averages each pixel with its neighbours within radius along one axis (step), per line. */
    private fun boxBlur(pixels: IntArray, length: Int, lines: Int, radius: Int, step: Int, lineStep: Int) {
        val line = IntArray(length)
        for (l in 0 until lines) {
            for (i in 0 until length) line[i] = pixels[l * lineStep + i * step]
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0
                val from = (i - radius).coerceAtLeast(0)
                val to = (i + radius).coerceAtMost(length - 1)
                for (j in from..to) {
                    val c = line[j]
                    a += Color.alpha(c); r += Color.red(c); g += Color.green(c); b += Color.blue(c)
                }
                val n = to - from + 1
                pixels[l * lineStep + i * step] = Color.argb(a / n, r / n, g / n, b / n)
            }
        }
    }

    /**
     * Draws a half-transparent black layer over the bitmap: over a mutable copy, or over the
     * bitmap itself with canReuseInBitmap.
     */
    fun darken(source: Bitmap, canReuseInBitmap: Boolean): Bitmap? {
        val bitmap = if (canReuseInBitmap && source.isMutable) source else source.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(bitmap).drawColor(Color.argb(128, 0, 0, 0))
        return bitmap
    }
}
