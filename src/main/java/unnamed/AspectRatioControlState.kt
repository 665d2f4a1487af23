/*
 * Holds the current aspect ratio, whether options are shown, and the click and select callbacks.
 */
package unnamed

import android.util.Rational

data class AspectRatioControlState(
    val aspectRatio: Rational,
    val showOptions: Boolean,
    val onClick: () -> Unit,
    val onSelect: (Rational) -> Unit,
)
