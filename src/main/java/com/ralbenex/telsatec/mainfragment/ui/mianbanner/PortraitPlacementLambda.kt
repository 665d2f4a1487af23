/*
 * Supplies a placement block whose invoke makes the given PlacementScope and the measurer
 * receivers, then has performLayout place the measurables using the supplied placeables map.
 */
package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

class PortraitPlacementLambda(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeables: MutableMap<Measurable, Placeable>
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(scope: Placeable.PlacementScope) {
        with(scope) {
            // The body is the same as LandscapePlacementLambda's, so both orientations place their
            // children the same way.
            with(measurer) { performLayout(measurables, placeables) }
        }
    }
}
