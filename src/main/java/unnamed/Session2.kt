/*
 * Declares a session contract with emit, flush and a canProceed gate, plus a factory that builds a
 * session which is inactive, always allows proceeding and ignores values.
 */
package unnamed

interface Session2 : StrategyProvider {
    override fun isActive(): Boolean
    suspend fun emit(value: Any, scope: ContentScope)
    suspend fun canProceed(): Boolean
    suspend fun flush(value: Any, scope: ContentScope)

    companion object SessionFactory {
        class NoOpSession : Session2 {
            override fun isActive() = false
            override suspend fun emit(value: Any, scope: ContentScope) = Unit
            override suspend fun canProceed() = true
            override suspend fun flush(value: Any, scope: ContentScope) = Unit
        }

        // Returns a new instance on every call.
        fun create(): Session2 = NoOpSession()
    }
}
