/*
 * Lets callers supply the trailing content of a password field. The default draws a 22 dp visible
 * or hidden icon and, on click, passes the opposite visibility to onToggle, so the caller keeps
 * the visibility state.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

interface PasswordToggleIcon {
    @Composable
    fun PasswordTrailing(scope: RowScope, isPasswordVisible: Boolean, onToggle: (Boolean) -> Unit)

    companion object {
        val DEFAULT: PasswordToggleIcon = object : PasswordToggleIcon {
            @Composable
            override fun PasswordTrailing(
                scope: RowScope,
                isPasswordVisible: Boolean,
                onToggle: (Boolean) -> Unit,
            ) {
                // The content description is empty, so accessibility services get no label for the
                // toggle.
                Image(
                    painter = if (isPasswordVisible) RefreshStrings.visibleIcon() else RefreshStrings.hiddenIcon(),
                    contentDescription = "", modifier = Modifier
                        .size(22.dp)
                        .clickable { onToggle(!isPasswordVisible) }
                )
            }
        }
    }
}
