/*
 * Bundles the track bounds, its vertical center, and the thumb size and stroke as one value.
 */
package unnamed

import androidx.compose.ui.geometry.Size

data class TrackMetrics(
    val trackLeft: Float,
    val trackTop: Float,
    val trackWidth: Float,
    val trackHeight: Float,
    val centerY: Float,
    val thumbSize: Size,
    val thumbStrokeWidth: Float
)
