/*
 * Exposes both Content bodies as composable LazyItemScope lambdas, each stored once in a
 * singleton.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ValueSelectorSingletons {
    /**
     * with supplies the object receiver that the Content extension needs.
     */
    val itemLambda1: @Composable (LazyItemScope.() -> Unit) = { with(ValueSelectorLambda1) { Content() } }
    val itemLambda2: @Composable (LazyItemScope.() -> Unit) = { with(ValueSelectorLambda2) { Content() } }
}
