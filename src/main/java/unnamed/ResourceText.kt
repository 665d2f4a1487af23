package unnamed

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Text held as a string resource id; the string is looked up when composed.
 */
@JvmInline
public value class ResourceText(@StringRes public val resId: Int) : StringResolver3 {
    @Composable
    override fun resolve(): String = stringResource(resId)
}
