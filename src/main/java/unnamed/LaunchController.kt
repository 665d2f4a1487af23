/*
 * Runs suspending blocks one at a time, tagged by keys, in one collector coroutine launched in
 * scope. launch starts that collector if it is not active, then stores the request in a state
 * flow, and the collector runs each block in turn. A request with the same key as the latest one
 * is ignored, and cancelJob stops the collector.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class LaunchController(val scope: CoroutineScope) {
    private var job: Job? = null
    //requestId
    data class LaunchKey(val id: Int) {
    }
    /**
     * A wrapper around a suspending lambda function with its key value.
     */
    class LaunchRequest(
        val key: Any,
        val context: CoroutineContext,
        val block: suspend CoroutineScope.() -> Unit,
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is LaunchRequest) return false

            if (key != other.key) return false

            return true
        }


        /**
         * Equality by key alone makes the state flow treat a new request with the current key as
         * unchanged.
         */
        override fun hashCode(): Int = key.hashCode()
    }

    var keyCounter = AtomicInteger(0)

    private val stateFlow: MutableStateFlow<LaunchRequest> by lazy {
        // This placeholder takes counter value 0, and its empty block runs once when collection
        // starts.
        MutableStateFlow(LaunchRequest(nextKey(), EmptyCoroutineContext) {

        })
    }

    fun cancelJob() {
        job?.cancel()
    }

    private fun setRequest(request: LaunchRequest) {
        stateFlow.value = request
    }

    fun launch(
        key: Any = nextKey(),
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit
    ) {

        // A default key from nextKey is always new, so calls without a key never return here.
        if (stateFlow.value.key == key) {
            return
        }
        startCollecting()
        setRequest(
            LaunchRequest(
                key,
                context,
                block = block
            )
        )
    }

    private fun nextKey(): LaunchKey{
        return LaunchKey(keyCounter.getAndIncrement())
    }

    fun startCollecting() {
        if (job?.isActive == true) {
            return
        }
        job = scope.launch {
            // StateFlow is conflated, so requests set while a block runs collapse to the newest,
            // which runs after that block returns.
            stateFlow.collect {
                if(it.context==EmptyCoroutineContext){
                    it.block(this)
                }else{
                    withContext(it.context){
                        it.block(this)
                    }
                }
            }
        }
    }
}
