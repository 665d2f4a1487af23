package unnamed

import kotlinx.coroutines.flow.FlowCollector

class IndexCollector(
    private val panel: BeautyPanelState
) : FlowCollector<Number> {
    override suspend fun emit(value: Number) {
        // toInt truncates fractional values toward zero.
        setSelectedIndex(value.toInt())
    }

    private suspend fun setSelectedIndex(i: Int) {
        panel.setCurrentIndex(i)
    }
}
