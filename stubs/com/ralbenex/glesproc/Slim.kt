// Stand-in for the body-slimming warp of the app's native GLES processing library
// (com.ralbenex.glesproc, a JNI module whose .so is not available here). No GPU: the warp is done on the
// CPU, in the form its callers give it (the thin-body boxes of ComponentManager, see drawBitmap).
package com.ralbenex.glesproc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.PI
import kotlin.math.sin

class Slim(private val a: Float, private val b: Float, private val c: Float) {

    /**
     * Draws [src] into [dst], scaled to its size, and slims it inside one box. [border] is the box's four corners
     * (top-left, bottom-left, bottom-right, top-right) and [anchor] its two body lines (left, then right; three
     * points each), all as x, y in -1..1 of the picture. Across each row of the box the picture is pulled towards
     * the middle between the lines: each line moves inward by [strength] (-1..1; below 0 outward) times a third of
     * its distance to the middle (outward at most half its distance to the box's side), most at the box's middle
     * row and not at all at its top, bottom and sides.
     * [flip] (always false from the callers) is not used; nor are the three values the instance was made with.
     */
    fun drawBitmap(dst: Bitmap, src: Bitmap, border: FloatArray, anchor: FloatArray, strength: Float, flip: Boolean) {
        val canvas = Canvas(dst)
        canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR)
        canvas.drawBitmap(src, null, android.graphics.Rect(0, 0, dst.width, dst.height), Paint(Paint.FILTER_BITMAP_FLAG))
        if (border.size != 8 || anchor.size != 12 || strength == 0f) return
        val w = dst.width
        val h = dst.height
        fun px(i: Int, p: FloatArray) = (p[i] + 1f) / 2f * w
        fun py(i: Int, p: FloatArray) = (p[i + 1] + 1f) / 2f * h
        // The box: its top-left corner and its two edges from there, in pixels.
        val ox = px(0, border); val oy = py(0, border)
        val ux = px(6, border) - ox; val uy = py(6, border) - oy
        val vx = px(2, border) - ox; val vy = py(2, border) - oy
        val uu = ux * ux + uy * uy
        val vv = vx * vx + vy * vy
        if (uu <= 0f || vv <= 0f) return
        fun u(x: Float, y: Float) = ((x - ox) * ux + (y - oy) * uy) / uu
        fun v(x: Float, y: Float) = ((x - ox) * vx + (y - oy) * vy) / vv
        // Each body line as (v, u) points in the box, sorted by v; u at a row v by straight steps between them.
        fun line(from: Int) = (0 until 3).map { k -> px(from + 2 * k, anchor).let { x -> py(from + 2 * k, anchor).let { y -> v(x, y) to u(x, y) } } }
            .sortedBy { it.first }
        val left = line(0)
        val right = line(6)
        fun at(points: List<Pair<Float, Float>>, row: Float): Float {
            if (row <= points[0].first) return points[0].second
            for (k in 1 until points.size) {
                val (v0, u0) = points[k - 1]
                val (v1, u1) = points[k]
                if (row <= v1) return if (v1 > v0) u0 + (u1 - u0) * (row - v0) / (v1 - v0) else u1
            }
            return points.last().second
        }
        val pixels = IntArray(w * h).also { dst.getPixels(it, 0, w, 0, 0, w, h) }
        val out = pixels.copyOf()
        val s = strength.coerceIn(-1f, 1f)
        for (y in 0 until h) for (x in 0 until w) {
            val cu = u(x + 0.5f, y + 0.5f)
            val cv = v(x + 0.5f, y + 0.5f)
            if (cu <= 0f || cu >= 1f || cv <= 0f || cv >= 1f) continue
            val l = at(left, cv).coerceIn(0.01f, 0.98f)
            val r = at(right, cv).coerceIn(l + 0.01f, 0.99f)
            val mid = (l + r) / 2f
            val fall = sin(PI * cv).toFloat()
            val dl = (s * fall * (mid - l) / 3f).coerceAtLeast(-l / 2f)
            val dr = (s * fall * (r - mid) / 3f).coerceAtLeast(-(1f - r) / 2f)
            // The row's map from where a pixel lands to where it is read: 0, the moved lines, the middle and 1 stay.
            val landed = floatArrayOf(0f, l + dl, mid, r - dr, 1f)
            val read = floatArrayOf(0f, l, mid, r, 1f)
            var k = 1
            while (k < 4 && cu > landed[k]) k++
            val from = read[k - 1] + (read[k] - read[k - 1]) * (cu - landed[k - 1]) / (landed[k] - landed[k - 1])
            val sx = (ox + from * ux + cv * vx).toInt().coerceIn(0, w - 1)
            val sy = (oy + from * uy + cv * vy).toInt().coerceIn(0, h - 1)
            out[y * w + x] = pixels[sy * w + sx]
        }
        dst.setPixels(out, 0, w, 0, 0, w, h)
    }

    fun release() {}
}
