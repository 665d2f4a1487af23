/*
 * Renders a bitmap through a tone curve filter on an off-screen GL surface. process checks the
 * curve item and writes its points into the filter's four control-point slots through applyCurve.
 * It then either returns the source bitmap or renders a result with the lazily built GL helper.
 * The filter keeps the control points from the most recent process call. close must be called to
 * release the helper once it exists.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.PointF
import androidx.compose.ui.geometry.Offset
import java.io.Closeable
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import unnamed.ToneCurveItem.CompositeCurve
import unnamed.ToneCurveItem.EightCurve
import unnamed.ToneCurveItem.FourCurve
import unnamed.ToneCurveItem.OneCurve
import unnamed.ToneCurveItem.TwoCurve

class ToneCurveRenderer(
    private val bitmap: Bitmap,
    private val filter: ToneCurveFilter
) : Closeable {
    /**
     * Lazy creation means no GL surface is built if every process call returns early or the filter
     * stays original.
     */
    private val glHelper = lazy { createGlHelper() }

    override fun close() {
        // Checking isInitialized avoids creating a GL helper only to destroy it straight away.
        if (glHelper.isInitialized()) {
            glHelper.value.destroy()
        }
    }

    /**
     * Each single-curve type fills one slot of setControlPoints: OneCurve the first, TwoCurve the
     * second, FourCurve the third, EightCurve the fourth, with null passed for the others.
     */
    private fun applyCurve(filter: ToneCurveFilter, curve: ToneCurveItem) {
        when (curve) {
            is OneCurve -> {
                filter.setControlPoints(toPoints(curve.points()), null, null, null)
            }

            is TwoCurve -> {
                filter.setControlPoints(null, toPoints(curve.points()), null, null)
            }

            is FourCurve -> {
                filter.setControlPoints(null, null, toPoints(curve.points()), null)
            }

            is EightCurve -> {
                filter.setControlPoints(null, null, null, toPoints(curve.points()))
            }

            is CompositeCurve -> {
                var one: Array<out PointF>? = null
                var two: Array<out PointF>? = null
                var four: Array<out PointF>? = null
                var eight: Array<out PointF>? = null
                // A later channel of the same type overwrites an earlier one. A nested
                // CompositeCurve matches no branch, so it adds nothing, and slots with no channel
                // stay null.
                curve.channels().forEach { curve ->
                    when (curve) {
                        is OneCurve -> {
                            one = toPoints(curve.points())
                        }

                        is TwoCurve -> {
                            two = toPoints(curve.points())
                        }

                        is FourCurve -> {
                            four = toPoints(curve.points())
                        }

                        is EightCurve -> {
                            eight = toPoints(curve.points())
                        }
                    }
                }
                filter.setControlPoints(one, two, four, eight)
            }
        }
    }

    private fun toPoints(points: List<Offset>): Array<PointF> = Array(points)
    suspend fun process(curves: ToneCurveItem): Bitmap? {
        if (!curves.isValid()) return null
        applyCurve(filter, curves)
        // An original filter returns the same bitmap instance that was passed in, not a rendered
        // copy.
        return if (filter.isOriginal) bitmap
        else glHelper.value.getSafetyResultBitmap(bitmap, filter)
    }

    companion object {
        fun PointF(offset: Offset): PointF {
            return PointF().apply {
                set(offset.x, offset.y)
            }
        }

        /**
         * Fewer than two points give an empty array, and more than two are copied one to one. For
         * example, the two points (0,0) and (1,1) become (0,0), (0.5,0.5) and (1,1).
         */
        fun Array(list: List<Offset>): Array<PointF> {
            if (list.size < 2) {
                return emptyArray<PointF>()
            }
            // With only two points, their midpoint is inserted as a third control point.
            if (list.size == 2) {
                val pointF =
                    PointF(list[0])
                val pointF2 =
                    PointF(list[1])
                return Array<PointF>(3) { i: Int ->
                    when (i) {
                        0 -> pointF
                        1 -> PointF(
                            (pointF.x + pointF2.x) / 2.0f,
                            (pointF.y + pointF2.y) / 2.0f
                        )

                        2 -> pointF2

                        else -> throw IllegalStateException()
                    }
                }
            }
            return Array<PointF>(list.size) { i: Int ->
                PointF(
                    list[i]
                )
            }
        }
    }

}

private fun createGlHelper(): OffScreenGLSurfaceHelper {
    return OffScreenGLSurfaceHelper().apply {
        // Every bitmap the pool has to create comes from Bitmap.createBitmap with the requested
        // width, height and config.
        bitmapPool = StackBitmapPool(2, factory = { w, h, c ->
            Bitmap.createBitmap(w, h, c)
        })
    }
}
