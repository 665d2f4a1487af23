/*
 * Builds a two-option mode switch. ModeSwitch lays out two ModeItem tiles for indexes 0 and 1,
 * highlights the one equal to `selected`, and reports taps through onChange with that index. A
 * tile shows a PopupTip when isTipShow returns true for its index, and dismissing that tip reports
 * the index through onModeChange. PopupTip puts TopContent, a bubble-drawn message with a close
 * icon, in a non-focusable Popup placed by a remembered BubblePositionProvider. Selection and tip
 * visibility are held by the caller, not here.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.ralbenex.photorecover.R

/**
 * 模式
 *
 */
@Composable
fun ModeSwitch(
    modifier: Modifier = Modifier,
    selected: Int,
    mode: Int = 0,
    isTipShow: (Int) -> Boolean = { false },
    onModeChange: (Int) -> Unit = {},
    onChange: (Int) -> Unit,
) {

    // Used only as the tiles' inner padding when mode is not 1.
    val paddingHorizontal = 20.dp
    // mode 1 gives the compact layout: 8dp outer padding, 8dp gap and 54dp tiles. Any other value
    // gives 30dp, 30dp and 60dp.
    val modePaddingHorizontal = if (mode == 1) 8.dp else 30.dp
    val modeSpacing = if (mode == 1) 8.dp else 30.dp
    val modeHeight = if (mode == 1) 54.dp else 60.dp
    // Both tiles have weight 1f, so they split the width left after padding and spacing equally.
    // For example, 360dp wide in the regular layout leaves 360 - 60 - 30 = 270dp, which is 135dp
    // per tile.
    Row(
        modifier = modifier
            .padding(horizontal = modePaddingHorizontal),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(modeSpacing)
    ) {
        // Tile for index 0. A `selected` value other than 0 or 1 leaves both tiles unhighlighted.
        ModeItem(
            selected = selected == 0,
            modifier = Modifier
                .weight(1f)
                .height(modeHeight),
            horizontalPadding = if (mode == 1) 10.dp else paddingHorizontal,
            showTip = isTipShow(0),
            icon = R.drawable.icon_image_enlargement,
            text = com.ralbenex.commont.R.string.function_image_enlargement,
            onTip = { onModeChange(0) },
            onClick = {
                onChange(0)
            })

        // Tile for index 1, wired the same way as tile 0.
        ModeItem(
            selected = selected == 1,
            modifier = Modifier
                .weight(1f)
                .height(modeHeight),
            horizontalPadding = if (mode == 1) 10.dp else paddingHorizontal,
            showTip = isTipShow(1),
            icon = R.drawable.icon_upgrade_resolution,
            text = com.ralbenex.commont.R.string.function_photo_upgrade_resolution,
            onTip = { onModeChange(1) },
            onClick = {
                onChange(1)
            })

    }
}

/**
 * Draws one tile and, while showTip is true, a tip popup anchored to it.
 */
@Composable
fun ModeItem(
    modifier: Modifier,
    selected: Boolean,
    horizontalPadding: Dp = 20.dp,
    showTip: Boolean = false,
    onTip: () -> Unit = {},
    @DrawableRes icon: Int,
    @StringRes text: Int,
    onClick: () -> Unit
) {
    // The fill and border share an 8dp corner radius so the outline follows the fill. The border
    // is added only when selected, and the padding comes last so it sits inside both.
    Row(
        modifier = modifier
            .clickable {
                onClick()
            }.background(
                if (selected) TelsaTecColors.instance.secondaryColor else Color(0xFFF3F4F5),
                shape = RoundedCornerShape(8.dp)
            )
            .then(
                if (selected) Modifier.border(
                    1.dp,
                    TelsaTecColors.instance.primaryColor,
                    shape = RoundedCornerShape(8.dp)
                ) else Modifier
            )
            .padding(horizontal = horizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // PopupTip is composed inside this Row, so the Popup is positioned relative to this tile.
        if (showTip) {
            PopupTip {
                onTip()
            }
        }

        // The icon is tinted only when selected; otherwise it keeps the drawable's own colors. Its
        // 3dp end padding plus the text's 3dp start padding gives a 6dp gap.
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier
                .padding(end = 3.dp)
                .size(24.dp),
            colorFilter = if (selected) ColorFilter.tint(TelsaTecColors.instance.primaryColor) else null
        )
        Text(
            text = stringResource(id = text),
            modifier = Modifier.padding(start = 3.dp),
            color = if (selected) TelsaTecColors.instance.primaryColor else TelsaTecColors.instance.textColor,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Medium else null,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Shows the tip bubble as a popup and forwards every close to onDismiss.
 */
@Composable
fun PopupTip(
    onDismiss: () -> Unit,
) {
    // remember keeps one provider instance across recompositions, so state set on it carries over.
    val popupPositionProvider = remember {
        BubblePositionProvider()
    }

    // Density and font scale are reassigned on every composition, so changes in LocalDensity reach
    // the provider.
    popupPositionProvider.density = LocalDensity.current.density
    popupPositionProvider.fontScale = LocalDensity.current.fontScale
    // Shake(0.05f) runs on every recomposition of PopupTip, not only the first.
    popupPositionProvider.Shake(0.05f)

    // With back-press and outside-click dismissal off, the close icon in TopContent is the only
    // built-in way to close the tip. TopContent takes the provider's getConfig() result instead of
    // its default shape.
    Popup(popupPositionProvider = popupPositionProvider,
        onDismissRequest = {
            onDismiss()
        },
        properties = PopupProperties(
            focusable = false,
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        ),
        content = {
            TopContent(state = popupPositionProvider.getConfig(), onClose = onDismiss)
        })
}

/**
 * The default state, a bottom-centred 10x5dp triangle arrow with 5dp corners, is used only when no
 * state is passed.
 */
@Composable
fun TopContent(
    state: BubbleState = BubbleShapeFactory.create(
        cornerRadius = 5.dp,
        alignment = BubbleAlignment.BottomCenter,
        arrowShape = BubbleTriangle.FullTriangle,
        arrowOffsetX = 0f,
        arrowOffsetY = 0f,
        arrowWidth = 10.dp,
        arrowHeight = 5.dp
    ), onClose: (() -> Unit)? = null
) {
    Box(
        Modifier, contentAlignment = Alignment.TopStart
    ) {
        // Padding order matters here. The outer 15dp padding leaves a margin outside the bubble
        // for the close icon, and the inner 10dp/4dp padding spaces the text from the bubble edge.
        // A 1.em line height equals the 11sp font size.
        Text(
            text = stringResource(id = R.string.definition_switch_tip),
            color = TelsaTecColors.instance.textColor,
            fontSize = 11.sp,
            modifier = Modifier
                .padding(start = 15.dp, top = 15.dp, end = 15.dp, bottom = 0.dp)
                .drawBubble(
                    state,
                    color = Color.White, borderStroke = BorderStroke(
                        0.5.dp, Color(0xFFCCCCCC)
                    )
                )
                .padding(horizontal = 10.dp, vertical = 4.dp),
            lineHeight = 1.em
        )
        // clickable comes before padding, so the tap area includes the padding: 16 + 2 × 7 = 30dp
        // square at the Box's top end.
        Image(painter = painterResource(id = com.ralbenex.commont.R.drawable.ic_bubble_cross),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .clickable {
                    // If onClose is null, tapping the icon does nothing.
                    onClose?.invoke()
                }
                .padding(7.dp)
                .size(16.dp)
        )
    }
}
