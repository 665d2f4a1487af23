package unnamed

import android.graphics.Matrix
import android.graphics.Path
import androidx.collection.floatListOf
import com.ralbenex.commont.render.data.SerializationPathData

/**
 * A brush stroke path that also keeps the points it passes through (x, y pairs), so the stroke
 * can be stored with an edit and replayed on the full-size picture.
 */
open class MaskPath : Path() {
    private val points = ArrayList<Float>()

    private fun include(x: Float, y: Float) {
        points.add(x)
        points.add(y)
    }

    override fun reset() {
        super.reset()
        points.clear()
    }

    override fun moveTo(x: Float, y: Float) {
        super.moveTo(x, y)
        include(x, y)
    }

    override fun lineTo(x: Float, y: Float) {
        super.lineTo(x, y)
        include(x, y)
    }

    override fun quadTo(x1: Float, y1: Float, x2: Float, y2: Float) {
        super.quadTo(x1, y1, x2, y2)
        include(x2, y2)
    }

    /** The stroke's points mapped through [matrix]; null when the path holds none. */
    fun toData(matrix: Matrix): SerializationPathData? {
        if (points.isEmpty()) return null
        val mapped = points.toFloatArray()
        matrix.mapPoints(mapped)
        return SerializationPathData(floatListOf(*mapped), false)
    }
}
