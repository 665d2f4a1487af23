package unnamed

/**
 * Suspending no-argument function object whose call does nothing and never suspends.
 */
class NoOpSuspendLambda : suspend () -> Unit
{
    override suspend fun invoke() {}
}
