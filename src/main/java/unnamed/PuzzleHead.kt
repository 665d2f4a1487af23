/*
 * Draws a header with a back button on the left and an action button on the right, styled by a
 * config that rememberStackHeadConfig builds from type and padding. PuzzleHead puts the config's
 * background and outer padding on the column, its content padding on the row, and shows a divider
 * only when the config asks for one. Back taps always run through invokeAction. Action taps pass
 * through invokeIfEnabled, so a disabled header drops them.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp

fun invokeAction(action: () -> Unit) {
    action.invoke()
}

/**
 * When enabled is false the action is skipped, so a tap does nothing.
 */
fun invokeIfEnabled(enabled: Boolean, action: () -> Unit) {
    if (enabled) {
        action.invoke()
    }
}

@Composable
fun PuzzleHead(
    modifier: Modifier = Modifier,
    type: Int,
    padding: PaddingValues,
    enabled: Boolean,
    tintColor: Color,
    onBack: () -> Unit,
    onAction: () -> Unit
) {
    // Keyed on type and padding, so the config is rebuilt only when one of them changes.
    val config = rememberStackHeadConfig(type, padding)

    Column(
        modifier = modifier
            .then(config.backgroundModifier)
            .then(config.columnPaddingModifier)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(config.contentPaddingModifier),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircleShowButton(
                iconRes = com.ralbenex.commont.R.drawable.icon_black_back,
                modifier = Modifier,
                onClick = { invokeAction(onBack) }
            )
            // A filter is built only when the header is disabled and a real color is given. For
            // example, enabled=false with Color.Gray gives a gray tint, while enabled=true or
            // Color.Unspecified passes no filter.
            val colorFilterIcon = remember(enabled, tintColor) {
                when {
                    !enabled && tintColor != Color.Unspecified -> ColorFilter.tint(tintColor)
                    else -> null
                }
            }

            CircleShowButton(
                iconRes =  com.ralbenex.commont.R.drawable.ic_photo_save,
                filter = colorFilterIcon,
                modifier = Modifier,
                onClick = { invokeIfEnabled(enabled, onAction) }
            )
        }

        if (config.showDivider) {
            HorizontalDivider(
                modifier = Modifier.padding(top = 8.dp),
                color = Color(0x24000000)
            )
        }
    }
}

// Type 1 gives the white header with the given padding; any other type adds 44.dp on top and 8.dp vertically.
@Composable
fun rememberStackHeadConfig(type: Int, padding: PaddingValues): StackHeadConfig {
    return remember(type, padding) {
        // Every style choice below depends on this flag. Type 1 gets 25.dp side padding, 20.dp
        // icons and 10.dp icon padding, while any other type gets 15.dp, 15.dp and 5.dp.
        val isFull = type == 1
        val background = if (isFull) Modifier.background(Color.White) else Modifier
        val columnPadding = if (isFull) {
            Modifier.padding(padding)
        } else {
            Modifier
                .padding(padding.plusPadding(PaddingValues(top = 44.dp)))
                .padding(vertical = 8.dp)
        }
        val content = if (isFull) Modifier.padding(horizontal = 25.dp) else Modifier.padding(horizontal = 15.dp)
        val iconSize = if (isFull) 20.dp else 15.dp
        val iconPadding = (if (isFull) 10f else 5f).dp
        // isFull is passed twice. The arguments are positional, so their order must match
        // StackHeadConfig's constructor.
        StackHeadConfig(background, columnPadding, content, isFull, isFull, iconSize, iconPadding)
    }
}
