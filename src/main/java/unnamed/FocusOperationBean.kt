/*
 * Holds one operation's settings; only blurStrength and mode are required, and the other fields
 * default to null or zero.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF

data class FocusOperationBean(
    val blurStrength: Int,
    val mode: Int,
    val path: Path? = null,
    val strokeWidth: Float = 0f,
    val testMatrix: Matrix? = null,
    val shapeCenter: PointF? = null,
    val hardness: Float = 0f,
    val length: Float = 0f
)
