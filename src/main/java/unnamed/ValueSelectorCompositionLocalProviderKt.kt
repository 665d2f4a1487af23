/*
 * Runs content directly and adds no composition locals of its own.
 */
package unnamed

import androidx.compose.runtime.Composable

@Composable
internal fun ValueSelectorCompositionLocalProvider(
    content: @Composable () -> Unit,
) {
    content()
}
