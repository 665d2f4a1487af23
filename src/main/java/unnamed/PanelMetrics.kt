/*
 * Groups a panel's position, dimensions, thumb size and thumb stroke width into one immutable
 * value.
 */
package unnamed

import androidx.compose.ui.geometry.Size

internal data class PanelMetrics(
    val panelLeft: Float,
    val panelTop: Float,
    val panelWidth: Float,
    val panelHeight: Float,
    val thumbSize: Size,
    val thumbStrokeWidth: Float
)
