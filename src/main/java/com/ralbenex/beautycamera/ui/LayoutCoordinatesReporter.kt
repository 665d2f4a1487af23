/*
 * Adapts a LayoutPositionTracker to a (LayoutCoordinates) -> Unit lambda, passing every
 * coordinates value straight to reportCoordinates without filtering.
 */
package com.ralbenex.beautycamera.ui

import androidx.compose.ui.layout.LayoutCoordinates
import unnamed.LayoutPositionTracker

/**
 * 布局坐标报告器
 *
 * @param positionTracker 布局坐标监听器
 */
class LayoutCoordinatesReporter(
    private val positionTracker: LayoutPositionTracker
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        positionTracker.reportCoordinates(coordinates)
    }
}
