/*
 * Passes each index emitted by a flow to the picker state's updateIndex.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class IndexCollector(
    private val selection: FilterPickerState,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        selection.updateIndex(value)
    }
}
