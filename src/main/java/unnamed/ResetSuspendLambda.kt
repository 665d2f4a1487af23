package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * Suspending function that ignores its scope and resets the target that MaskApplier.resetTargetOf
 * returns for the stored applier.
 */
class ResetSuspendLambda(private val maskApplier: MaskApplier) : suspend (CoroutineScope) -> Unit
{
    override suspend fun invoke(scope: CoroutineScope) {
        MaskApplier.resetTargetOf(maskApplier).reset()
    }
}
