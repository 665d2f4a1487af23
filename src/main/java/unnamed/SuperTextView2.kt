/*
 * Two composables that show text and an icon-over-label button. AutoSizeText combines its loose
 * text parameters into one style and passes it to BasicText. When that size is in sp and above a
 * floor, it also lets BasicText shrink the text step by step to fit. SuperTextView stacks an icon,
 * a spacer and an AutoSizeText in a clickable column. Its selected flag chooses the icon, the tint
 * and the text color. The preview renders one button in a small fixed box.
 */
package unnamed

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp

import com.ralbenex.commont.R

/**
 * Wraps BasicText with the same parameters as a plain text composable, plus a size constraint that
 * sets the lower bound for auto-sizing.
 */
@Composable
fun AutoSizeText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle = LocalTextStyle.current,
    sizeConstraint: SizeConstraint = SizeConstraint.ALL,
) {
    // Color precedence is the explicit color, then the style's color, then the ambient content
    // color; for example, an unspecified color with a style color of red gives red.
    val textColor = color.takeOrElse {
        style.color.takeOrElse {
            LocalContentColor.current
        }
    }
    // Unspecified or null arguments leave the style's own values in place; a null textAlign
    // becomes Unspecified so the style's alignment survives.
    val mergedStyle = style.merge(
        color = textColor,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontStyle = fontStyle,
        fontFamily = fontFamily,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign ?: TextAlign.Unspecified,
        lineHeight = lineHeight,
    )
    // Shrink the text down to the constraint's minimum (4.sp when it sets none) when it does not fit at the given size
    val minFontSize = sizeConstraint.min.takeIf { it.isSpecified && it.isSp } ?: 4.sp
    // Keyed on both sizes, so a new step-based policy is built only when either changes; 10.sp
    // with a 4.sp floor shrinks from 10 toward 4, while 12.em gives null.
    val autoSize =
        remember(fontSize, minFontSize) {
            // Auto-sizing only works with an sp size above the floor; em or unspecified
            // sizes, or sizes at the floor and below, draw at a fixed size.
            if (fontSize.isSpecified && fontSize.isSp && fontSize > minFontSize) {
                TextAutoSize.StepBased(minFontSize = minFontSize, maxFontSize = fontSize)
            } else {
                null
            }
        }
    // With a null autoSize, the text draws at the merged style's fixed size.
    BasicText(
        text = text,
        modifier = modifier,
        style = mergedStyle,
        onTextLayout = onTextLayout,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        minLines = minLines,
        autoSize = autoSize,
    )
}

/**
 * Shows an icon above a centered label of up to two lines; a tint or selected tint of 0 means that
 * tint is not set.
 */
@Composable
fun SuperTextView(
    @DrawableRes iconRes: Int,
    @StringRes textRes: Int,
    modifier: Modifier = Modifier,
    @DrawableRes selectedIconRes: Int = iconRes,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null,
    spacing: Dp = 10.dp,
    iconWidth: Dp = 15.dp,
    iconHeight: Dp = 15.dp,
    textSize: TextUnit = 10.sp,
    @ColorInt tintColor: Long = 0,
    @ColorInt selectedTintColor: Long = 0,
    padding: PaddingValues = PaddingValues.Zero,
    interactionSource: MutableInteractionSource? = null,
) {
    // Clickable comes before padding, so the padded area also takes clicks, and no ripple is
    // drawn; a null onClick still consumes clicks while enabled; alpha dims the whole column to
    // 40% when disabled.
    Column(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onClick?.invoke() },
                enabled = enabled
            )
            .padding(padding)
            .alpha(if (enabled) 1f else 0.4f),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // 图标
        Image(
            painter = painterResource(
                id = if (selected) selectedIconRes else iconRes
            ),
            contentDescription = null,
            modifier = Modifier.size(iconWidth, iconHeight),
            colorFilter = if (selectedIconRes != iconRes) null else {
                // Tinting applies only when no separate selected icon is given; the selected tint
                // wins when it is set and selected, otherwise the normal tint, otherwise no
                // filter.
                if (selectedTintColor != 0L && selected) {
                    ColorFilter.tint(color = Color(selectedTintColor))
                } else if (tintColor != 0L) {
                    ColorFilter.tint(color = Color(tintColor))
                } else {
                    null
                }
            }
        )

        // Fixed gap between the icon and the label.
        Spacer(modifier = Modifier.height(spacing))

        // 文字
        AutoSizeText(
            text = stringResource(id = textRes),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            textAlign = TextAlign.Center,
            fontSize = textSize,
            maxLines = 2,
            color = if (selectedTintColor != 0L && selected) {
                // The label uses the same tint precedence as the icon, but it applies even when a
                // separate selected icon is given.
                Color(selectedTintColor)
            } else if (tintColor != 0L) {
                Color(tintColor)
            } else {
                // Falls back to black rather than to the content color, so the label never takes
                // the surrounding theme color.
                Color.Black
            }
        )
    }
}


/**
 * In the 40.dp-high box, the 15.dp icon and 10.dp spacer leave 15.dp for the label, which
 * auto-sizing can shrink from the default 10.sp toward 4.sp.
 */
@Composable
@Preview(backgroundColor = 0xFFF, showBackground = true)
fun SuperTextViewPreview() {
    // Default tints are 0, so the icon is drawn unfiltered and the label is black.
    SuperTextView(
        iconRes = R.drawable.ic_filter_10,
        textRes = R.string.d_score_skip,
        modifier = Modifier
            .width(20.dp)
            .height(40.dp),
    )
}
