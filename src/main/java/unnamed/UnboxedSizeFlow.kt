package unnamed

import androidx.compose.ui.geometry.Size
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UnboxedSizeFlow(
    private val flow: Flow<Size>,
) : Flow<SizeData> {
    class UnboxedSizeCollector(val collector: FlowCollector<SizeData>) :
        FlowCollector<Size> {
        /**
         * Sizes that toSizeData maps to null are dropped, so collectors receive only converted
         * values.
         */
        override suspend fun emit(value: Size) {
            value.toSizeData()?.let {
                collector.emit(it)
            }
        }
    }

    override suspend fun collect(collector: FlowCollector<SizeData>) {
        flow.collect(UnboxedSizeCollector(collector))
    }
}
