package unnamed

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Job

/**
 * Generates the style built in the customizing panel (its hairstyle, fringe and colours) as a new
 * result, through the same tip, network and unlock steps as picking a listed style.
 */
suspend fun ApplyCustomizingCoroutine(
    context: Context,
    hairGenerator: HairGenerator,
    style: HairResult,
    scope: LifecycleCoroutineScope,
    onStart: (Job?) -> Unit,
    onError: (Throwable?) -> Unit,
    canProceed: () -> Boolean,
    loadTip: suspend (scene: Int) -> Boolean
) {
    UnlockTipWithRetryCoroutine(context, false, hairGenerator, style, scope, onStart, onError, canProceed, loadTip)
}
