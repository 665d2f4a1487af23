/*
 * Wraps a Session2 so that, once canProceed succeeds, it reports inactive until reset clears the
 * lock.
 */
package unnamed

class ThreadSwitcher(delegate: Session2) : UnlockStrategyWrapper(delegate) {

    var isLocked = false

    override fun isActive(): Boolean {
        return !isLocked && super.isActive()
    }

    /**
     * A false result leaves the lock unchanged.
     */
    override suspend fun canProceed(): Boolean {
        val canProceed = super.canProceed()
        if (canProceed) {
            isLocked = true
        }
        return canProceed
    }

    fun reset() {
        isLocked = false
    }

    companion object {
        /**
         * Returns an existing wrapper unchanged, so wrappers never nest.
         */
        fun from(session: Session2): ThreadSwitcher {
            return if (session is ThreadSwitcher) {
                session
            } else {
                ThreadSwitcher(session)
            }
        }
    }
}
