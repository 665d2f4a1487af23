/*
 * Adapts tracker.reportPrimary to a (LayoutCoordinates) -> Unit callback, forwarding each
 * coordinates value unchanged.
 */
package com.ralbenex.beautycamera.ui

import androidx.compose.ui.layout.LayoutCoordinates
import unnamed.LayoutPositionTracker

internal class PrimaryLayoutReporter(
    private val tracker: LayoutPositionTracker,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        tracker.reportPrimary(coordinates)
    }
}
