/*
 * Wraps a Measurable as a plain function from Constraints to Placeable, so it can be passed where
 * a lambda is expected; invoke forwards to measureConstraints.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

class MeasureRefB(private val measurable: Measurable) : (Constraints) -> Placeable {

    fun measureConstraints(constraints: Constraints): Placeable = measurable.measure(constraints)

    override fun invoke(p1: Constraints): Placeable = measureConstraints(p1)
}
