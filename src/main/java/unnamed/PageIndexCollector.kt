/*
 * Stores each emitted index as the picker's item index, with nothing else.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal class PageIndexCollector(
    private val pickerState: FilterPickerState,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        pickerState.itemIndex = value
    }
}
