/*
 * Supplies a composable lazy-list item body that passes c() to verticalSpaceDp.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lt.compose_views.value_selector.c

internal object ValueSelectorLambda1 {
    @Composable
    fun LazyItemScope.Content() {
        verticalSpaceDp(c())
    }
}
