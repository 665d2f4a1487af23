/*
 * Groups the settings of one drawing operation: mode, strength, path, stroke width and restore
 * flag.
 */
package unnamed

import android.graphics.Path

data class RenderOperationBean(
    val renderMode:Int,
    val strength:Float,
    val path: Path,
    val strokeWidth:Float,
    val isRestoreMode:Boolean
){
    override fun toString(): String {
        return "GLPSCtOperationBean(renderMode=$renderMode, strength=$strength, path=$path, strokeWidth=$strokeWidth, isRestoreMode=$isRestoreMode)"
    }
}
