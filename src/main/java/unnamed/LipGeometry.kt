/*
 * Holds the upper lip, lower lip and inner line point lists, and refuses to construct when any
 * list is too short.
 */
package unnamed

data class LipGeometry(
    val upperLipContour: List<ContourPoints>, // 上唇
    val lowerLipContour: List<ContourPoints>, // 下唇
    val innerLine: List<ContourPoints>        // 内线
) {

    init {
        // A failed check throws IllegalArgumentException carrying the message shown, so an invalid
        // LipGeometry never exists.
        require(upperLipContour.size >= 3) { "upperLipContour must have at least 3 points" }
        require(lowerLipContour.size >= 3) { "lowerLipContour must have at least 3 points" }
        require(innerLine.size >= 2) { "innerLine must have at least 2 points" }
    }
}
