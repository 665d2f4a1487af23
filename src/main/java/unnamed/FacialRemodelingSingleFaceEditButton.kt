/*
 * Renders a select-face button that fades and expands in or out with visible, choosing a landscape
 * or portrait layout from WindowMode.Companion.getWPA. Both layouts take their look from a colors
 * holder remembered per enabled/highlighted pair and pass onClick straight to their click target.
 * Each also places a popup tip whose starting visibility comes from initialPopupVisible. The tip
 * then keeps its own shown/hidden flag in remembered state, so callers supply only the starting
 * value, not the later dismissal. Landscape shows an icon plus a caption in a full-width rounded
 * surface; portrait shows only the icon on a circular background.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.body.R
import com.ralbenex.commont.base.windowadapter.WindowMode
import com.ralbenex.commont.widget.compose.PopTextTipWithMaxWidth

/**
 * 根据窗口模式显示横屏或竖屏样式的选脸按钮
 */
@Composable
fun FacialRemodelingSingleFaceEditButton(
    modifier: Modifier = Modifier,
    visible: Boolean,
    @WindowMode windowMode: Int,
    enabled: Boolean,
    highlighted: Boolean,
    @StringRes labelRes: Int = R.string.facial_remodeling_select_face,
    @StringRes popupRes: Int = R.string.facial_remodeling_tip2,
    initialPopupVisible: () -> Boolean,
    onClick: () -> Unit,
) {
    // When visible turns false, the exit animation runs and the content then leaves composition.
    // The popup tip's remembered state is discarded along with it.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        // Each branch is a different call site. Switching window mode therefore gives the tip a
        // fresh state and calls initialPopupVisible again.
        if (WindowMode.Companion.getWPA(windowMode)) {
            LandscapeButton(
                modifier = modifier,
                initialPopupVisible = initialPopupVisible,
                enabled = enabled,
                highlighted = highlighted,
                labelRes = labelRes,
                popupRes = popupRes,
                onClick = onClick,
            )
        } else {
            PortraitButton(
                modifier = modifier,
                initialPopupVisible = initialPopupVisible,
                enabled = enabled,
                highlighted = highlighted,
                labelRes = labelRes,
                popupRes = popupRes,
                onClick = onClick,
            )
        }
    }
}

@Composable
private fun LandscapeButton(
    modifier: Modifier = Modifier,
    initialPopupVisible: () -> Boolean,
    enabled: Boolean,
    highlighted: Boolean,
    @StringRes labelRes: Int,
    @StringRes popupRes: Int,
    onClick: () -> Unit,
) {
    val colors = rememberLandscapeButtonColors(enabled, highlighted)

    // Padding comes before fillMaxWidth in the chain, so it acts as an outer margin around the
    // rounded background rather than inner spacing. Alpha is 1 in every landscape state, so the
    // disabled look comes from the colors alone.
    Surface(
        onClick = onClick,
        modifier = modifier
            .padding(horizontal = 20.dp, vertical = 12.dp)
            .fillMaxWidth()
            .alpha(colors.alpha),
        shape = RoundedCornerShape(8.dp),
        color = colors.backgroundColor,
    ) {
        // The tip is composed inside the surface before the Column and anchored to the left,
        // shifted a further 10dp left by the negative x offset.
        SelectFacePopupTip(
            initialPopupVisible = initialPopupVisible,
            textRes = popupRes,
            alignment = PopPosition.LEFT,
            offset = DpOffset(-(10.dp), 0.dp)
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The same string serves as the icon's content description and as the visible caption
            // below it.
            val label = stringResource(id = labelRes)
            AsyncImage(
                model = R.drawable.ic_bb_face_edit,
                contentDescription = label,
                modifier = Modifier.size(26.dp),
                colorFilter = colors.iconTint
            )
            Text(
                text = label,
                color = colors.textColor,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                lineHeight = 11.sp,
            )
        }
    }

}

@Composable
private fun PortraitButton(
    modifier: Modifier = Modifier,
    initialPopupVisible: () -> Boolean,
    enabled: Boolean,
    highlighted: Boolean,
    @StringRes labelRes: Int,
    @StringRes popupRes: Int,
    onClick: () -> Unit,
) {
    val colors = rememberPortraitButtonColors(enabled, highlighted)
    // Modifier order matters here. Padding comes before clickable, so the 12dp/20dp margins lie
    // outside the touch area, and the 44dp to 80dp width clamp applies to the clickable region
    // itself. Passing null for both indication and interactionSource means no ripple or pressed
    // feedback is drawn.
    Column(
        modifier = modifier
            .padding(horizontal = 12.dp, vertical = 20.dp)
            .widthIn(min = 44.dp, max = 80.dp)
            .alpha(colors.alpha)
            .clickable(
                indication = null,
                interactionSource = null,
                onClick = onClick
            ),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // Without alignment or offset arguments, the tip uses the TOP position and a zero offset.
        SelectFacePopupTip(
            initialPopupVisible = initialPopupVisible,
            textRes = popupRes,
        )

        // Portrait shows no caption, so the label reaches accessibility only through
        // contentDescription.
        val label = stringResource(id = labelRes)
        AsyncImage(
            model = R.drawable.ic_bb_face_edit,
            contentDescription = label,
            modifier = Modifier
                .size(30.dp)
                .background(colors.backgroundColor, CircleShape),
            colorFilter = colors.iconTint
        )
    }
}

/**
 * 记录是否曾隐藏过后续不再显示
 */
@Composable
private fun SelectFacePopupTip(
    initialPopupVisible: () -> Boolean,
    @StringRes textRes: Int,
    alignment: PopPosition = PopPosition.TOP,
    offset: DpOffset = DpOffset.Zero,
) {
    // initialPopupVisible is called only when this state is first created. Later changes in what
    // it returns are ignored while this instance stays in composition.
    val popupVisible = remember { mutableStateOf(initialPopupVisible()) }
    if (popupVisible.isPopupVisible()) {
        // Dismissing the tip (its close icon or a tap outside) hides it for good.
        PopTextTipWithMaxWidth(
            text = stringResource(id = textRes),
            widthFraction = 0.6f,
            offset = offset,
            position = alignment,
            onDismiss = {
                // 隐藏后不再显示
                popupVisible.setPopupVisible(false)
            }
        )
    }
}

/**
 * Reading value during composition subscribes the caller. Setting it to false therefore recomposes
 * SelectFacePopupTip without the tip.
 */
private fun MutableState<Boolean>.isPopupVisible() = value
private fun MutableState<Boolean>.setPopupVisible(value: Boolean) {
    this.value = value
}

@Composable
private fun rememberLandscapeButtonColors(enabled: Boolean, highlighted: Boolean) = remember(enabled, highlighted) {
    if (!enabled) {
        SimpleButtonColors(
            alpha = 1F,
            backgroundColor = Color(0xFFEBEBEB),
            textColor = Color(0x330F172A),
            iconTint = ColorFilter.tint(Color(0x330F172A)),
        )
    } else {
        // For an enabled button, highlighted switches both the text and the icon tint to the
        // primary color.
        if (highlighted) {
            SimpleButtonColors(
                alpha = 1F,
                backgroundColor = Color(0xFFF5F8FF),
                textColor = TelsaTecColors.primaryColor,
                iconTint = ColorFilter.tint(TelsaTecColors.primaryColor),
            )
        } else {
            SimpleButtonColors(
                alpha = 1F,
                backgroundColor = Color(0xFFF8F8F8),
                textColor = TelsaTecColors.textColor,
                iconTint = null, // 表示不过滤 使用图片原心
            )
        }
    }
}

@Composable
private fun rememberPortraitButtonColors(enabled: Boolean, highlighted: Boolean) = remember(enabled, highlighted) {
    // 禁用时的特殊显示 不参考 highlighted 状态
    if (!enabled) {
        // This alpha of 0.5 is applied by PortraitButton to the whole column, on top of any alpha
        // already in these colors, so the disabled icon appears fainter than its tint alone would
        // make it.
        SimpleButtonColors(
            alpha = .5f,
            backgroundColor = Color(0xFFEBEBEB),
            textColor = Color(0xCC0F172A),
            iconTint = ColorFilter.tint(Color(0x660F172A)),
        )
    } else {
        // The highlighted set uses the same primary color for the text and the tint, as in
        // landscape. Only textColor goes unused in portrait, since no caption is drawn there.
        if (highlighted) {
            SimpleButtonColors(
                alpha = 1F,
                backgroundColor = Color(0xFFECF1FF),
                textColor = TelsaTecColors.primaryColor,
                iconTint = ColorFilter.tint(TelsaTecColors.primaryColor),
            )
        } else {
            // A null tint leaves the drawable's own colors unfiltered, as in the landscape set.
            SimpleButtonColors(
                alpha = 1F,
                backgroundColor = Color(0xFFEBEBEB),
                textColor = TelsaTecColors.textColor,
                iconTint = null,
            )
        }
    }
}
