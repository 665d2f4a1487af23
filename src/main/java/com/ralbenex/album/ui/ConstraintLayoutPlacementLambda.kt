/*
 * Placement step of a constraint layout: when Compose runs the placement pass, it passes the
 * scope, measurables and constraint map to Measurer2.performLayout, which places the children.
 */
package com.ralbenex.album.ui

import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

class ConstraintLayoutPlacementLambda(
    private val measurer: Measurer2,
    private val measurables: List<*>,
    private val constraints: Map<*, *>
) : Function1<Placeable.PlacementScope, Unit> {

    override fun invoke(scope: Placeable.PlacementScope) {
        measurer.performLayout(scope, measurables, constraints)
    }
}
