package unnamed

import android.graphics.Region
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.lerp

/** Finds where a straight move crosses the border of a clip region. */
object RegionEdge {

    /**
     * Walks the segment from [start] to [end] and returns the point nearest the border on the
     * [start] side, to within [tolerance] pixels, where region membership changes from
     * [startInside] to [endInside]. Unspecified when the two ends are not on those sides.
     */
    @JvmName("findEdge")
    fun findEdge(
        start: Offset,
        end: Offset,
        clip: Region,
        tolerance: Float,
        startInside: Boolean,
        endInside: Boolean,
    ): Offset {
        if (contains(clip, start) != startInside || contains(clip, end) != endInside) return Offset.Unspecified
        if (startInside == endInside) return end
        var near = 0f
        var far = 1f
        val length = (end - start).getDistance()
        // Bisect until the bracket is shorter than the tolerance.
        while ((far - near) * length > tolerance.coerceAtLeast(0.01f)) {
            val mid = (near + far) / 2f
            if (contains(clip, lerp(start, end, mid)) == startInside) near = mid else far = mid
        }
        return lerp(start, end, near)
    }

    private fun contains(clip: Region, point: Offset): Boolean =
        clip.contains(point.x.toInt(), point.y.toInt())
}
