package unnamed

/**
 * Forwards every call to strategy except isLock, whose answer lockDelegate computes from strategy.
 */
open class UnlockStrategyWrapper(
    private val strategy: UnlockStrategy2,
    private val lockDelegate: (LockState) -> Boolean = LockState::isLock,
) : UnlockStrategy2 {

    /**
     * Locked only while both lockState and strategy report locked; either one unlocked unlocks the
     * wrapper.
     */
    constructor(
        strategy: UnlockStrategy2,
        lockState: LockState,
    ) : this(strategy, { lockState.isLock() && it.isLock() })

    override fun isLock(): Boolean {
        return lockDelegate.invoke(strategy)
    }

    override suspend fun emit(target: Any, context: ContentScope) {
        strategy.emit(target, context)
    }

    override suspend fun canProceed(): Boolean {
        return strategy.canProceed()
    }

    override suspend fun flush(target: Any, context: ContentScope) {
        strategy.flush(target, context)

    }

    override fun toString(): String {
        return "UnlockStrategyWrapper(strategy=$strategy,lockDelegate=$lockDelegate)"
    }
}
