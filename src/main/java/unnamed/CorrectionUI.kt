/*
 * Draws a photo-correction panel in Compose: an angle slider, a divider, then a row of three
 * icon-and-label buttons for reset, vertical and horizontal. A CorrectionAxesState carries all
 * edit state. The buttons read its isVertical and isHorizontal flags to decide their highlight,
 * and call its axis setters or its suspend reset. The panel itself only keeps a coroutine scope.
 * Container and row styling comes from a CorrectionStyle value, while button colors come from
 * TelsaTecColors.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.commont.R
import com.ralbenex.commont.render.correction.CorrectionAxesState

import kotlinx.coroutines.launch

/**
 * Renders a flat rectangular button with an icon above a small label. When selected is true, the
 * button uses the primary color and tints the icon with it. Otherwise the icon keeps its own
 * colors.
 */
@Composable
fun SimpleIconTextButton(
    modifier: Modifier,
    selected: Boolean,
    @DrawableRes iconRes: Int,
    @StringRes labelRes: Int,
    onClick: () -> Unit
) {
    // The Text below picks up this color through the button's content color. The Image does not,
    // which is why a separate tint filter is built.
    val contentColor: Color =
        if (selected) TelsaTecColors.primaryColor else TelsaTecColors.textColor
    // This is keyed only on selected, since contentColor depends only on selected. A null filter
    // draws the drawable unchanged.
    val filter = remember(selected) {
        if (selected) ColorFilter.tint(contentColor) else null
    }
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RectangleShape,
        colors = TelsaTecColors.createButtonColorsAuto(
            containerColor = Color.Transparent,
            contentColor = contentColor
        ),
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp),
    ) {
        // The label is resolved once and serves both as the visible text and as the icon's content
        // description.
        val label: String = stringResource(labelRes)
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A 24dp icon with a 6dp gap above the label.
            Image(
                painter = painterResource(iconRes),
                contentDescription = label,
                modifier = Modifier
                    .padding(bottom = 6.dp)
                    .size(24.dp),
                colorFilter = filter
            )
            Text(
                text = label,
                fontSize = 11.sp
            )
        }
    }
}

/**
 * 校正模块 UI。
 *
 * - 编辑状态直接取自 [axes]（角度/翻转）；
 * - 容器背景由 [style] 驱动；
 * - 「重置」在 Compose 侧需要协程上下文（resetSliders() 是 suspend），故使用 rememberCoroutineScope 托管。
 */
@Composable
@Preview
fun CorrectionUI(
    modifier: Modifier = Modifier,
    axes: CorrectionAxesState = rememberCorrectionState(),
    style: CorrectionStyle = CorrectionStyle(),
) {
    // Coroutines launched here are cancelled when the panel leaves composition.
    val scope = rememberCoroutineScope()

    // style.modifier is chained after the caller's modifier, so the caller's modifiers apply
    // first.
    Column(
        modifier = modifier.then(style.modifier),
        verticalArrangement = if (style.spacedVertical) SpacedVerticalArrangement() else Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The slider edits whatever axes.selectedSlider currently holds. Only its background and
        // padding come from the style.
        AngleStepSlider(
            state = axes.selectedSlider,
            modifier = Modifier
                .background(style.backgroundColor)
                .padding(style.padding)
        )
        HorizontalDivider(color = style.dividerColor)
        // 控制标签（图标 + 文字）
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(style.rowBackgroundColor)
                .padding(style.rowPadding),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // The reset button is never shown as selected. Its click launches the suspend
            // resetSliders in the scope instead of running it inside the click handler.
            SimpleIconTextButton(
                Modifier,
                selected = false,
                iconRes = R.drawable.ic_correction_reset,
                labelRes = R.string.label_photo_reset,
                onClick = { scope.launch { axes.resetSliders() } },
            )
            // The highlight follows the state flag. Clicking always passes true, and neither axis
            // button ever passes false.
            SimpleIconTextButton(
                Modifier,
                selected = axes.isVertical,
                iconRes = R.drawable.ic_correction_v,
                labelRes = R.string.correction_v,
                onClick = { axes.setVerticalAxis(true) },
            )
            SimpleIconTextButton(
                Modifier,
                selected = axes.isHorizontal,
                iconRes = R.drawable.ic_correction_h,
                labelRes = R.string.correction_h,
                onClick = { axes.setHorizontalAxis(true) }
            )
        }
    }
}

/**
 * remember has no keys, so each call site keeps one CorrectionAxesState across recompositions. As
 * CorrectionUI's default, this state lives inside the panel and is lost when the panel leaves
 * composition.
 */
@Composable
fun rememberCorrectionState(): CorrectionAxesState = remember { CorrectionAxesState() }
