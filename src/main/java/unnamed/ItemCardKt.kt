/*
 * Draws tappable mode buttons in two sizes and builds their mode descriptions from an integer
 * code. ModeItem and BigModeItem both wrap ModeItemContent, which picks the icon, tint and label
 * color from the selected and enabled flags. The wrappers add click handling, optional extra
 * content and a small red dot that shows when the mode's isSelected is true. deleteModeOf maps
 * codes 0 to 3 to DeleteModeBean instances and returns null for any other code.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.photoeraser.R

@Composable
fun ModeItem(
    modifier: Modifier,
    mode: DeleteModeBean,
    selected: Boolean,
    enabled: Boolean = true,
    showContent: Boolean = false,
    content: @Composable () -> Unit = {},
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .size(45.dp, 60.dp)
            .clickable(enabled = enabled) {
                // The caller's onClick runs before mode.clearSelection(). When enabled is false
                // the click is ignored, so neither call runs.
                onClick()
                mode.clearSelection()
            },
        contentAlignment = Alignment.TopStart,
    ) {
        ModeItemContent(
            modifier = Modifier.fillMaxSize(),
            mode = mode,
            selected = selected,
            enabled = enabled,
        )
        // Extra content is drawn after ModeItemContent in the same Box, so it sits on top of it,
        // aligned TopStart unless it sets its own alignment.
        if (showContent) {
            content()
        }

        // Small red badge in the top-end corner
        if (mode.isSelected) {
            // The badge is drawn last, so it overlaps the mode content and any extra content. It
            // follows mode.isSelected, not the selected parameter, so the two can differ.
            Spacer(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .size(4.dp)
                    .background(Color.Red, CircleShape)
            )
        }
    }
}

@Composable
fun BigModeItem(
    modifier: Modifier,
    mode: DeleteModeBean,
    selected: Boolean,
    enabled: Boolean = true,
    showContent: Boolean = false,
    content: @Composable () -> Unit = {},
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .background(
                color = if (enabled) {
                    // When enabled, one of two background colors is chosen by selected; when
                    // disabled, a single color is used whatever selected is.
                    if (selected) Color(0x143D73FF) else Color(0xFFF8F8F8)
                } else {
                    Color(0x66F8F8F8)
                },
                shape = RoundedCornerShape(8.dp),
            )
            .clickable(enabled = enabled) {
                onClick()
                mode.clearSelection()
            },
        contentAlignment = Alignment.Center
    ) {
        // The inner content keeps the small item's 45 by 60 dp size and is centered. If the
        // caller's modifier gives no size, the Box wraps to that size.
        ModeItemContent(
            modifier = Modifier
                .size(45.dp, 60.dp),
            mode = mode,
            selected = selected,
            enabled = enabled,
        )

        if (showContent) {
            content()
        }

        // Small red badge in the top-end corner
        if (mode.isSelected) {
            Spacer(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .size(4.dp)
                    .background(Color.Red, CircleShape)
            )
        }
    }
}

@Composable
fun ModeItemContent(
    modifier: Modifier,
    mode: DeleteModeBean,
    selected: Boolean,
    enabled: Boolean = true,
) {
    // Label color and icon tint both come from mode, so the same enabled and selected pair drives
    // both.
    val textColor = mode.getColorFor(enabled, selected)
    val iconColorFilter = mode.getColorFilterFor(enabled, selected)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon switches between selectIcon and icon by selected, and its opacity is halved
        // when disabled, whatever selected is.
        Image(
            painter = painterResource(id = if (selected) mode.selectIcon else mode.icon),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 7.dp)
                .size(24.dp)
                .alpha(if (enabled) 1f else 0.5f),
            colorFilter = iconColorFilter,
        )

        // weight(1f) gives the label the Column height left under the icon. It fades only when
        // disabled and unselected: disabled and selected keeps alpha 1, disabled and unselected
        // gets 0.5.
        AutoSizeText(
            text = stringResource(mode.title),
            modifier = Modifier
                .padding(top = 6.dp)
                .fillMaxWidth()
                .weight(1f)
                .alpha(if (!enabled && !selected) 0.5f else 1f)
                .wrapContentSize(Alignment.Center),
            color = textColor,
            fontSize = 11.sp,
        )
    }
}

/**
 * Each call builds a new bean, so two calls with the same code give separate objects.
 */
fun deleteModeOf(mode: Int): DeleteModeBean? = when (mode) {
    0 -> DeleteModeBean(
        mode = 0,
        title = R.string.clone_pen,
        icon = R.drawable.ic_pe_pen_unselected,
        selectIcon = R.drawable.ic_pe_pen_selected,
    )

    1 -> DeleteModeBean(
        mode = 1,
        title = R.string.label_pe_lasso,
        icon = R.drawable.ic_pe_lasso_unselected,
        selectIcon = R.drawable.ic_pe_lasso_selected,
    )

    2 -> DeleteModeBean(
        mode = 2,
        title = R.string.clone_erase,
        icon = R.drawable.ic_pe_erase_unselected,
        selectIcon = R.drawable.ic_pe_erase_selected,
    )

    // Mode 3 passes no selectIcon, so the constructor's default is shown when it is selected.
    3 -> DeleteModeBean(
        mode = 3,
        title = R.string.label_pe_manual_correction,
        icon = R.drawable.ic_pe_manual_correction,
    )

    else -> {
        // Codes outside 0 to 3, such as -1 or 4, are logged and give null, so callers must handle
        // a missing mode.
        LogUtils2.log("Unknown delete mode: ", mode)
        null
    }
}
