package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

/**
 * The background tool's panel state, kept for as long as the caller stays composed. [isWide] (a
 * wide or square picture) starts the ratio pairs on their landscape side; [workScope] gives the
 * search repository, by default one of its own on this composition's scope.
 */
@Composable
fun rememberBackgroundState(
    isWide: Boolean = false,
    workScope: (() -> BackgroundSearchDataFactory)? = null,
): BackgroundState {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    return remember(context) {
        BackgroundState(
            context,
            imagePickEnabled = isWide,
            repository = workScope?.invoke() ?: BackgroundSearchDataFactory(context, scope),
        )
    }
}
