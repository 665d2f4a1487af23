/*
 * Holds the most recent size flow handed to it and answers fetch with the first usable size from
 * that flow, switching to a newer flow if one is set while fetch is still waiting.
 */
package unnamed

import androidx.compose.ui.geometry.Size
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest

class LatestSizeHolder : SizeFlowReceiver {
    /**
     * A replay of one with DROP_OLDEST keeps only the latest flow, so tryEmit in setSizeFlow never
     * suspends and never fails.
     */
    private val sizeFlow = MutableSharedFlow<Flow<Size>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    @OptIn(ExperimentalCoroutinesApi::class)
    override suspend fun fetch(): SizeData {
        // transformLatest cancels collection of the previous flow when a new one arrives. first()
        // completes at the first Size that UnboxedSizeFlow turns into SizeData.
        return UnboxedSizeFlow(flow = sizeFlow.transformLatest {
            emitAll(it)
        }).first()
    }

    override fun setSizeFlow(flow: Flow<Size>) {
        sizeFlow.tryEmit(flow)
    }
}
