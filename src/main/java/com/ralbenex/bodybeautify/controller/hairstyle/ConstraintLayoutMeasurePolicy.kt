/*
 * Measures a constraint layout's children through Measurer2, reports the resulting size, and
 * leaves positioning to ConstraintLayoutPlacementAction in the placement pass. The suppress
 * annotation lets this file use internal ConstraintLayout members such as Measurer2 and
 * ConstraintSetForInlineDsl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

import java.util.LinkedHashMap

internal class ConstraintLayoutMeasurePolicy(
    private val dataState: MutableState<Any?>,
    private val measurer: Measurer2,
    private val dsl: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val layoutState: MutableState<Unit>,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        p1: List<Measurable>,
        p2: Constraints
    ): MeasureResult {
        val measurables = p1
        // performMeasure fills this with each child's Placeable, and the map is then handed on to
        // the placement step.
        val placeableMap = LinkedHashMap<Measurable, Placeable>()

        // read the states at the beginning so they're tracked.
        dataState.value
        // Returns the layout's width and height for the incoming constraints, layout direction and
        // optimization level.
        val size = measurer.performMeasure(
            p2,
            layoutDirection,
            dsl,
            measurables,
            placeableMap,
            optimizationLevel)
        // read the states at the end of the measure block so they're tracked.
        layoutState.value

        // Captures the same list and map, so placement uses the placeables produced just above.
        val doPlace = ConstraintLayoutPlacementAction(
            measurer = measurer,
            measurables = measurables,
            placeables = placeableMap,
        )

        // The placement block is not run here; it runs later, during the placement pass.
        return this.layout(
            size.width,
            size.height,
            placementBlock = doPlace)
    }
}
