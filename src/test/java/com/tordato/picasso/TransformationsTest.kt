package com.tordato.picasso

import android.graphics.Bitmap
import android.graphics.Color
import com.tordato.picasso.transformations.BlurTransformation
import com.tordato.picasso.transformations.RoundCornersTransformation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransformationsTest {
    private fun halves(): Bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).apply {
        for (x in 0 until 80) for (y in 0 until 40) setPixel(x, y, if (x < 40) Color.WHITE else Color.BLACK)
    }

    @Test
    fun blurShrinksSoftensAndDarkens() {
        val source = halves()
        val out = BlurTransformation(80, 40, 4, darken = true).transform(source)
        assertTrue(source.isRecycled)
        assertEquals(20, out.width)
        assertEquals(10, out.height)
        val left = Color.red(out.getPixel(0, 5))
        val middle = Color.red(out.getPixel(10, 5))
        // white darkened to about half, and the edge between the halves blurred to grey
        assertTrue("left $left", left in 100..140)
        assertTrue("middle $middle", middle in 20 until left)
    }

    @Test
    fun roundCornersLeaveTheCornersTransparent() {
        val out = RoundCornersTransformation(10f).transform(halves())
        assertEquals(0, Color.alpha(out.getPixel(0, 0)))
        assertEquals(Color.WHITE, out.getPixel(20, 20))
    }
}
