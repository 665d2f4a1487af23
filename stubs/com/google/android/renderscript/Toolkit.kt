// Stand-in for the RenderScript Intrinsics Replacement Toolkit (com.google.android.renderscript),
// which no registry serves. Only the calls the app makes, computed on the pixels in Kotlin.
package com.google.android.renderscript

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object Toolkit {

    private fun pixels(bitmap: Bitmap): IntArray =
        IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }

    private fun store(bitmap: Bitmap, pixels: IntArray) =
        bitmap.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

    private fun requireSameSize(a: Bitmap, b: Bitmap) =
        require(a.width == b.width && a.height == b.height) { "bitmaps differ in size" }

    private fun lerp(from: Int, to: Int, t: Float): Int = (from + (to - from) * t).roundToInt().coerceIn(0, 255)

    private fun mix(from: Int, to: Int, t: Float): Int = Color.argb(
        lerp(Color.alpha(from), Color.alpha(to), t), lerp(Color.red(from), Color.red(to), t),
        lerp(Color.green(from), Color.green(to), t), lerp(Color.blue(from), Color.blue(to), t),
    )

    /** Gaussian-like blur (three box passes each way) with radius 1..25; returns a new bitmap. */
    fun blur(input: Bitmap, radius: Int = 5): Bitmap {
        require(radius in 1..25) { "radius must be in 1..25" }
        val w = input.width
        val h = input.height
        var src = pixels(input)
        var tmp = IntArray(src.size)
        val box = max(1, radius / 2)
        repeat(3) {
            boxPass(src, tmp, w, h, box, horizontal = true)
            boxPass(tmp, src, w, h, box, horizontal = false)
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { store(it, src) }
    }

    private fun boxPass(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val len = if (horizontal) w else h
        val sums = IntArray(4)
        for (line in 0 until lines) {
            fun at(i: Int) = src[if (horizontal) line * w + i else i * w + line]
            sums.fill(0)
            for (i in -r..r) add(sums, at(i.coerceIn(0, len - 1)), 1)
            val n = 2 * r + 1
            for (i in 0 until len) {
                dst[if (horizontal) line * w + i else i * w + line] =
                    Color.argb(sums[0] / n, sums[1] / n, sums[2] / n, sums[3] / n)
                add(sums, at((i - r).coerceIn(0, len - 1)), -1)
                add(sums, at((i + r + 1).coerceIn(0, len - 1)), 1)
            }
        }
    }

    private fun add(sums: IntArray, c: Int, sign: Int) {
        sums[0] += sign * Color.alpha(c)
        sums[1] += sign * Color.red(c)
        sums[2] += sign * Color.green(c)
        sums[3] += sign * Color.blue(c)
    }

    /** Blends source into destination pixel by pixel with the given mode. */
    fun blend(mode: BlendingMode, sourceBitmap: Bitmap, destBitmap: Bitmap) {
        requireSameSize(sourceBitmap, destBitmap)
        val src = pixels(sourceBitmap)
        val dst = pixels(destBitmap)
        for (i in dst.indices) {
            dst[i] = when (mode) {
                BlendingMode.SRC -> src[i]
                BlendingMode.SRC_IN -> scaleAlpha(src[i], Color.alpha(dst[i]))
                BlendingMode.DST_IN -> scaleAlpha(dst[i], Color.alpha(src[i]))
            }
        }
        store(destBitmap, dst)
    }

    private fun scaleAlpha(c: Int, by: Int): Int =
        Color.argb(Color.alpha(c) * by / 255, Color.red(c), Color.green(c), Color.blue(c))

    /** The smallest rectangle holding every pixel whose alpha is above alphaThreshold; empty when none is. */
    fun boundingRect(bitmap: Bitmap, alphaThreshold: Int): Rect {
        val px = pixels(bitmap)
        val w = bitmap.width
        var l = Int.MAX_VALUE; var t = Int.MAX_VALUE; var r = -1; var b = -1
        for (i in px.indices) {
            if (Color.alpha(px[i]) > alphaThreshold) {
                val x = i % w
                val y = i / w
                l = min(l, x); t = min(t, y); r = max(r, x); b = max(b, y)
            }
        }
        return if (r < 0) Rect() else Rect(l, t, r + 1, b + 1)
    }

    /** Copies source into destination where mask is opaque, blending by the mask's alpha elsewhere. */
    fun copyTo(source: Bitmap, destination: Bitmap, mask: Bitmap) {
        requireSameSize(source, destination)
        requireSameSize(mask, destination)
        val src = pixels(source)
        val dst = pixels(destination)
        val m = pixels(mask)
        for (i in dst.indices) {
            val a = Color.alpha(m[i])
            if (a != 0) dst[i] = if (a == 255) src[i] else mix(dst[i], src[i], a / 255f)
        }
        store(destination, dst)
    }

    /**
     * Writes into mask (its only caller, the cutout's region eraser, hands a dirty bitmap and then shows it as the new
     * mask) what stays of the source mask in the erased result: the lower of the two alphas.
     */
    fun splitMask(source: Bitmap, result: Bitmap, mask: Bitmap) {
        requireSameSize(source, result)
        requireSameSize(mask, result)
        val src = pixels(source)
        val out = pixels(result)
        store(mask, IntArray(out.size) { Color.argb(min(Color.alpha(src[it]), Color.alpha(out[it])), 0, 0, 0) })
    }

    /** True when some pixel's alpha is below threshold. */
    fun hasTransparentPixels(bitmap: Bitmap, threshold: Int = 255): Boolean =
        bitmap.hasAlpha() && pixels(bitmap).any { Color.alpha(it) < threshold }

    /** True when some pixel has a colour other than black. */
    fun notAllBlack(bitmap: Bitmap): Boolean = pixels(bitmap).any { it and 0xFFFFFF != 0 }

    /** True when every pixel (of range, when given) is zero, colour and alpha. */
    fun zero(bitmap: Bitmap, range: Range2d? = null): Boolean {
        val r = range ?: Range2d(0, bitmap.width, 0, bitmap.height)
        val x0 = r.startX.coerceIn(0, bitmap.width)
        val x1 = r.endX.coerceIn(x0, bitmap.width)
        val y0 = r.startY.coerceIn(0, bitmap.height)
        val y1 = r.endY.coerceIn(y0, bitmap.height)
        if (x1 == x0 || y1 == y0) return true
        val px = IntArray((x1 - x0) * (y1 - y0))
        bitmap.getPixels(px, 0, x1 - x0, x0, y0, x1 - x0, y1 - y0)
        return px.all { it == 0 }
    }

    /** Tints input with color into output, at full strength. */
    fun stain(input: Bitmap, output: Bitmap, color: Int) = stain(input, output, null, 1f, 1f, 1f, color)

    fun stain(input: Bitmap, output: Bitmap, mask: Bitmap?, color: Int, intensity: Float, saturation: Float) =
        stain(input, output, mask, intensity, saturation, 1f, color)

    /**
     * Dyes input with color into output: each pixel keeps its luminance (scaled by lightness) and
     * takes color's hue, saturation scales how much of the hue it takes, and intensity times the
     * mask alpha (1 without a mask) sets how far the pixel moves from input to the dyed colour.
     */
    fun stain(
        input: Bitmap, output: Bitmap, mask: Bitmap?,
        intensity: Float, saturation: Float, lightness: Float, color: Int,
    ) {
        requireSameSize(input, output)
        mask?.let { requireSameSize(it, input) }
        val src = pixels(input)
        val m = mask?.let { pixels(it) }
        val out = IntArray(src.size)
        for (i in src.indices) {
            val c = src[i]
            val lum = (0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c)) / 255f * lightness
            fun channel(tint: Int): Int {
                val gray = lum * 255f
                return (gray + (tint * lum - gray) * saturation).roundToInt().coerceIn(0, 255)
            }
            val dyed = Color.argb(Color.alpha(c), channel(Color.red(color)),
                channel(Color.green(color)), channel(Color.blue(color)))
            val t = (intensity * (m?.let { Color.alpha(it[i]) / 255f } ?: 1f)).coerceIn(0f, 1f)
            out[i] = mix(c, dyed, t)
        }
        store(output, out)
    }
}
