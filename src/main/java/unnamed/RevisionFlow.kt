/*
 * Bridges plain revision callbacks into a shared flow of SliderAction values. updateRevision and
 * onRevisionChanged store the revision and, once startListening has installed a
 * ChannelRevisionListener, send it through a callbackFlow that startListening collects and
 * re-emits into revisions; emitRevision emits into revisions directly. Collectors only see values
 * emitted after they subscribe. startListening suspends while its coroutine runs and clears the
 * listener when that collection ends.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow

class RevisionFlow(

) : Flow<SliderAction> {

    fun interface RevisionListener {
        fun onChanged(revision: Long)
    }

    class ChannelRevisionListener(
        private val scope: ProducerScope<SliderAction>
    ) : RevisionListener {
        override fun onChanged(revision: Long) {
            // trySend never suspends, and its result is ignored.
            scope.trySend(SliderAction(revision))
        }
    }

    private var listener: RevisionListener? = null
    private var started = false

    /**
     * There is no replay and only one extra slot, so tryEmit drops the value when a slow
     * subscriber leaves that slot full.
     */
    private val revisions = MutableSharedFlow<SliderAction>(replay = 0, extraBufferCapacity = 1)

    private var revision: Long = SliderAction.DEFAULT.packedValue

    fun getRevisionValue(): Long {
        return revision
    }

    fun updateRevision(revision: Long) {
        this.revision = revision
        // Before startListening runs, or after its collection ends, only the stored value changes.
        listener?.onChanged(revision)
    }
    override suspend fun collect(collector: FlowCollector<SliderAction>){
        revisions.collect(collector)
    }
    /**
     * 写（生产者，状态提供者）
     */
    suspend fun emitRevision(revision: Long) {
        revisions.emit(SliderAction(revision))
    }
    /**
     * 轻量入口：直接通知变化（非协程）
     */
    fun onRevisionChanged(revision: Long) {
        updateRevision(revision)
    }

    /**
     * 注册监听（消费者（观察者））
     */
    suspend fun startListening() {
        // Only the first call builds the bridge, because started is never reset when the
        // collection ends.
        if (started) return
        started = true
        // 使用 callbackFlow 把 listener 桥接为 Flow，生命周期绑定到 collector 的协程
        val bridgeFlow = callbackFlow {
            val listener = ChannelRevisionListener(this)
            this@RevisionFlow.listener = listener
            awaitClose {
                LogUtils.e("awaitClose")
                this@RevisionFlow.listener = null
            }
        }
        bridgeFlow.collect{
            when(it.type){
                // Types 2 and 5 use the non-suspending tryEmit and can be dropped; other types
                // suspend until buffer space frees.
                2, 5 ->  revisions.tryEmit(it)
                else ->  revisions.emit(it)
            }

        }
    }

}
