package unnamed

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isUnspecified
import kotlin.math.roundToInt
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

/**
 * The image size for a layout size: an unspecified size keeps the image's own size ([SizeData.ZERO]),
 * an infinite side gives no size on that side, and a size under half a pixel on a side gives null.
 */
fun Size.toSizeData(): SizeData? = when {
    isUnspecified -> SizeData.ZERO
    width >= 0.5f && height >= 0.5f -> SizeData(
        if (width.isFinite()) Dimension2.Fixed(width.roundToInt()) else Dimension2.Zero,
        if (height.isFinite()) Dimension2.Fixed(height.roundToInt()) else Dimension2.Zero,
    )
    else -> null
}
