/*
 * Supplies lazy-list item content identical to ValueSelectorLambda1, passing c() to
 * verticalSpaceDp.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lt.compose_views.value_selector.c

internal object ValueSelectorLambda2 {
    @Composable
    fun LazyItemScope.Content() {
        verticalSpaceDp(c())
    }
}
