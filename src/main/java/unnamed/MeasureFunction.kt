/*
 * Adapts a Measurable into a Constraints-to-Placeable function that measures the wrapped receiver
 * with whatever constraints it is invoked with.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

class MeasureFunction(private val receiver: Measurable) : Function1<Constraints, Placeable> {

    override fun invoke(constraints: Constraints): Placeable {
        return receiver.measure(constraints)
    }
}
