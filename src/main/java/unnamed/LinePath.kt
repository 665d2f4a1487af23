/*
 * Pairs a Compose path with its stroke so that both can be transformed as one drawable line.
 */
package unnamed

import android.graphics.Matrix
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke

data class LinePath(
    val path: Path,
    val stroke: Stroke,
) {
    fun isDegenerate(): Boolean = path.isEmpty || stroke.width <= 0f

    fun transform2(matrix: Matrix): LinePath {
        val androidPath =
            path as? AndroidPath ?: StateChecks2.fail("Unable to obtain android.graphics.Path")

        // transform changes the path in place, and the returned copy shares this Path object, so
        // the receiver also sees the transform.
        androidPath.internalPath.transform(matrix)
        // mapRadius scales by the matrix's mean scale; for example, a uniform 2x scale turns width
        // 3 into 6.
        val newWidth = matrix.mapRadius(stroke.width)
        // intentionally ignore miter and dashPathEffect
        val strokeModified = Stroke(width = newWidth, cap = stroke.cap, join = stroke.join)
        return copy(stroke = strokeModified)
    }
}
