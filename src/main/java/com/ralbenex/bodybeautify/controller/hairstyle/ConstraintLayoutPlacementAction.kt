/*
 * Positions measured children by running Measurer2's performLayout inside the placement scope,
 * using the placeables made during measurement.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2
import androidx.compose.ui.layout.Measurable

internal class ConstraintLayoutPlacementAction(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeables: Map<Measurable, Placeable>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(p1: Placeable.PlacementScope) {
        // performLayout is an extension on PlacementScope declared inside Measurer2, which is why
        // the with block is needed.
        with(measurer) { p1.performLayout(measurables, placeables) }
    }
}
