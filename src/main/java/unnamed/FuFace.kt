/*
 * Pairs a face index with its bounding rectangle.
 */
package unnamed

import androidx.compose.ui.geometry.Rect

data class FuFace(val faceIndex: Int, val rect: Rect)
