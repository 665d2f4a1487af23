/*
 * Turns the press interactions of one toolbar item into onPressChanged calls: Press reports true,
 * Release or Cancel report false, and other interactions are ignored.
 */
package unnamed

import androidx.compose.runtime.State

class PressInteractionCollector(
    private val state: State<(ToolbarItem, Boolean) -> Unit>,
    private val item: ToolbarItem
) : kotlinx.coroutines.flow.FlowCollector<androidx.compose.foundation.interaction.Interaction> {
    override suspend fun emit(value: androidx.compose.foundation.interaction.Interaction) {
        if (value is androidx.compose.foundation.interaction.PressInteraction.Press) {
            // The State is read on each event, so the most recent callback is the one used.
            state.value.invoke(item, true)
        } else if (value is androidx.compose.foundation.interaction.PressInteraction.Release ||
            value is androidx.compose.foundation.interaction.PressInteraction.Cancel) {
            state.value.invoke(item, false)
        }
    }
}
