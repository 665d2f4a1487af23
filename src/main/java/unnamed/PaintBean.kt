/*
 * Holds saved stroke paths with their paint colour, blur radius and restore-mode flag.
 */
package unnamed

data class PaintBean(
    var paths: List<AbstractStrokeView.PathSave>,
    var isRestoreMode: Boolean = false,
    var paintColor: Int,
    var blurRadius: Float
)
