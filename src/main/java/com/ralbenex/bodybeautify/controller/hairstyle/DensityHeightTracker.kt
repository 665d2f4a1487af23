/*
 * Stores a laid-out element's height in heightState, converted from pixels to dp with the given
 * density.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

class DensityHeightTracker(
    private val density: Density,
    private val heightState: MutableState<Dp>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(p1: LayoutCoordinates) {
        // Runs on each callback and overwrites the previous height.
        heightState.value = with(density) { p1.size.height.toDp() }
    }
}
