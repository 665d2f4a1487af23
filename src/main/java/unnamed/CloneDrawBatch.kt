package unnamed

import com.ralbenex.photoeraser.controller.clone.BaseCloneDrawProxy

data class CloneDrawBatch(
    override val key: String?,
    val proxies: List<BaseCloneDrawProxy.CloneBean>,
    val options: PositionData?,
    val startTime: Long
) : BaseMaskTransition(key) {

    /**
     * A mask transition is needed only when at least one proxy is translucent; an empty list
     * returns false.
     */
    override fun shouldTransition(): Boolean {
        return proxies.any { it.isTranslucent() }
    }

    override suspend fun apply(proxy: BaseCloneDrawProxy) {
        runProcess(proxy)
    }

    suspend fun runProcess(proxy: BaseCloneDrawProxy) {
        runMaskTransition(proxy)
    }

    override suspend fun dispatch(proxy: BaseCloneDrawProxy) {
        runProcess(proxy)
    }
}
