/*
 * Compose text that is resolved during composition, either from a literal string or from a string
 * resource id, with the companion building each kind.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable

interface StringResolver3 {

    @Composable
    fun resolve(): String

    companion object {

        fun fromText(value: String): StringResolver3 = RealTextResolver(value)

        fun fromString(value: String): StringResolver3 = RealTextResolver(value)

        fun fromResId(@StringRes resId: Int): StringResolver3 = ResourceText(resId)
    }
}
