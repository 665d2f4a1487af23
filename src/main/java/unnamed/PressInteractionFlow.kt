/*
 * Wraps an interaction flow so that collectors see only press events. Each collect subscribes to
 * the upstream flow through a filtering collector, which forwards matching values and drops the
 * rest.
 */
package unnamed

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the press interactions of the upstream flow.
class PressInteractionFlow(
    private val upstream: Flow<Interaction>
) : Flow<PressInteraction> {
    override suspend fun collect(collector: FlowCollector<PressInteraction>) {
        upstream.collect(PressInteractionFilter(collector))
    }

    private class PressInteractionFilter(
        private val collector: FlowCollector<PressInteraction>
    ) : FlowCollector<Interaction> {
        /**
         * Other interactions, such as hover or focus, are silently discarded.
         */
        override suspend fun emit(value: Interaction) {
            (value as? PressInteraction)?.let { collector.emit(it) }
        }
    }
}
