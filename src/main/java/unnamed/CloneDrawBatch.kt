/*
 * Bundles a mask key, clone beans, position options and a packed offset; load and put both send
 * the proxy through runProcess, which calls transitionMask.
 */
package unnamed

import com.ralbenex.photoeraser.controller.clone.BaseCloneDrawProxy

data class CloneDrawBatch(
    val maskKey: String?,
    val proxies: List<BaseCloneDrawProxy.CloneBean>,
    val options: PositionData?,
    /** The source's offset from the target, as a packed Compose Offset. */
    val offset: Long
) : BaseMaskTransition(maskKey) {

    override fun shouldTransition(): Boolean {
        // An empty proxies list gives false, so no transition is requested.
        return proxies.any { it.isTranslucent() }
    }

    override suspend fun load(proxy: BaseCloneDrawProxy) {
        runProcess(proxy)
    }

    suspend fun runProcess(proxy: BaseCloneDrawProxy) {
        transitionMask(proxy)
    }

    override suspend fun put(proxy: BaseCloneDrawProxy) {
        runProcess(proxy)
    }
}
