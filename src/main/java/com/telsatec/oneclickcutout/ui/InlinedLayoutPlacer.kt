/*
 * Runs the placement step of a custom layout as a function value: calling it with a placement
 * scope passes the measurables and their already measured placeables to the measurer's
 * performLayout.
 */
package com.telsatec.oneclickcutout.ui

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

class InlinedLayoutPlacer(
  private val measurer: Measurer2,
  private val measurables: List<Measurable>,
  private val constraints: Map<Measurable, Placeable>,
) : (Placeable.PlacementScope) -> Unit {
  override fun invoke(scope: Placeable.PlacementScope) {
    measurer.performLayout(scope, measurables, constraints)
  }
}
