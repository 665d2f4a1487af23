package unnamed

/**
 * One mode of the delete-object page, kept and switched by [ModeSwitcher].
 * The lifecycle calls have empty defaults; a mode overrides those it needs.
 */
interface AutoSelectStrategy {

    /** What a mode asks of its host. */
    interface AutoSelectCallbacks {
        fun prepare(strategy: AutoSelectStrategy, stateManager: EffectStateManager, index: Int, onFinish: (Boolean) -> Unit)
        fun requestResult(strategy: AutoSelectStrategy, onFinish: (Int) -> Unit)
        fun notifyIndexChanged(strategy: AutoSelectStrategy, index: Int)
        fun checkIntercept(strategy: AutoSelectStrategy, index: Int, effect: BadgeItem): Boolean
        fun notifyEnd(strategy: AutoSelectStrategy)
    }

    /** Called on the incoming mode with the outgoing one, before the outgoing one stops. */
    fun inheritFrom(previous: AutoSelectStrategy) {}

    fun onStart() {}

    fun onStop() {}

    /** A pointer went down on the canvas. */
    fun start() {}

    /** The pointer went up or was cancelled. */
    fun stop() {}

    /** The canvas became visible again. */
    fun resume() {}

    fun pause() {}

    fun destroy() {}

    fun setEnabled(enabled: Boolean) {}

    /** The result that the host hands back after a switch to this mode. */
    fun startCallbackResult(result: Int) {}

    fun isActive(): Boolean
}
