package unnamed

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * The display name of a filter, effect or section.
 */
sealed class FilterName {
    @Composable
    abstract fun getString(): String

    /** A name held as a string resource. */
    data class ResourceId(@StringRes val raw: Int) : FilterName() {
        fun value(): Int = raw

        @Composable
        override fun getString(): String = stringResource(raw)
    }

    companion object {
        fun fromRes(@StringRes resId: Int): FilterName = ResourceId(resId)

        fun fromResource(@StringRes resId: Int): FilterName = ResourceId(resId)
    }
}
