/*
 * Adds a lock condition on top of a Session2 while its content is still emitted, checked and
 * flushed the same way. The class is open, so subclasses can override further members.
 */
package unnamed

/**
 * Forwards every call to strategy except isActive, whose answer lockDelegate computes from strategy.
 */
open class UnlockStrategyWrapper(
    private val strategy: Session2,
    private val lockDelegate: (StrategyProvider) -> Boolean = StrategyProvider::isActive,
) : Session2 {

    /**
     * The wrapper is active only when both lockState and the wrapped strategy are active.
     * lockState is checked first, so when it is false, strategy.isActive is never called.
     */
    constructor(
        strategy: Session2,
        lockState: StrategyProvider,
    ) : this(strategy, { lockState.isActive() && it.isActive() })

    override fun isActive(): Boolean {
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
