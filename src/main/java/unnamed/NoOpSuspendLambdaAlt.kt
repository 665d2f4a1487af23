package unnamed

/**
 * Another suspending no-argument function object; calling it does nothing and returns at once.
 */
class NoOpSuspendLambdaAlt: suspend () -> Unit {
    override suspend fun invoke() {
    }
}
