package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

/** One size for each corner of a bubble, in the order its callers pass them. */
@Immutable
data class ContentPadding(
    val topStart: Dp,
    val topEnd: Dp,
    val bottomStart: Dp,
    val bottomEnd: Dp,
)
