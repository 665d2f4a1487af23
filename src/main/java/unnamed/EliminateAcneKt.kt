/*
 * Draws a panel holding a labelled slider above a row of two radio-style buttons that switch
 * between an auto and a manual mode. The caller owns every piece of state: the mode flag, the
 * slider state and the callbacks, so the panel only reports changes and shows what it is given.
 * rememberEliminateAcneStyle turns the window mode into one of two layouts, and EliminateAcne
 * applies that layout to the panel, the slider and the button row. TextIconButton draws each
 * button and colours it from its highlighted flag.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ralbenex.commont.R
import com.ralbenex.body.R as BodyR
import com.ralbenex.commont.base.windowadapter.WindowMode

/**
 * Stateless; a tap on a mode button calls onModeChange with true for auto or false for manual, and
 * the screen only changes once the caller passes a new isAuto back in.
 */
@Composable
fun EliminateAcne(
    modifier: Modifier = Modifier,
    windowMode: Int,
    isAuto: Boolean,
    onModeChange: (auto: Boolean) -> Unit,
    sliderState: PainterSliderState,
    onStartDrag: () -> Unit,
    onEndDrag: () -> Unit,
    onValueChange: (Float, fromUser: Boolean) -> Unit,
) {
    val style = rememberEliminateAcneStyle(windowMode)
    Column(
        modifier = modifier
            .then(style.rootModifier)
            .consumeOtherPointers(),
        verticalArrangement = style.rootArrangement,
        horizontalAlignment = Alignment.Start,
    ) {
        // The label follows the mode, so a mode change also swaps the slider text between the
        // level and size strings.
        HorizontalTextSlider(
            modifier = style.sliderModifier,
            label = stringResource(if (isAuto) R.string.level else BodyR.string.size),
            sliderState = sliderState,
            onValueChange = { _, value, fromUser -> onValueChange(value, fromUser) },
            onStart = { onStartDrag() },
            onEnd = { onEndDrag() },
        )

        // selectableGroup marks the two selectable buttons as one radio group for accessibility,
        // and SpaceAround spreads them evenly across the full-width row.
        Row(
            modifier = style.modeGroupModifier.selectableGroup(),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both selected and highlighted come from isAuto, and the second button gets the
            // negation, so exactly one button is selected and tinted at any time.
            TextIconButton(
                selected = isAuto,
                onClick = { onModeChange(true) },
                text = stringResource(BodyR.string.eliminate_acne_auto),
                normalIcon = BodyR.drawable.ic_bb_auto,
                textStyle = style.modelButtonTextStyle,
                highlighted = isAuto,
                verticalArrangement = style.modelButtonVerticalArrangement,
                shape = RectangleShape,
            )
            TextIconButton(
                selected = !isAuto,
                onClick = { onModeChange(false) },
                text = stringResource(BodyR.string.eliminate_acne_manual),
                normalIcon = BodyR.drawable.ic_bb_manual,
                textStyle = style.modelButtonTextStyle,
                highlighted = !isAuto,
                verticalArrangement = style.modelButtonVerticalArrangement,
                shape = RectangleShape,
            )
        }
    }
}

@Preview(
    name = "横屏",
    group = "Eliminate",
    device = "spec:width=338dp,height=617dp,dpi=440"
)
@Composable
fun EliminateAcneLandscapePreview() {
    // The slider state is kept in remember, so it survives recompositions of this preview.
    val sliderState = remember {
        createSliderState(
            1f..100f, 1f..100f, 25f, 0f,
            16.dp,
            3.dp,
            2.5.dp,
            enabled = true,
        )
    }
    EliminateAcne(
        windowMode = 1,
        isAuto = true,
        onModeChange = {},
        sliderState = sliderState,
        onStartDrag = {},
        onEndDrag = {},
        onValueChange = {_, _ -> }
    )
}

@Preview(
    group = "Eliminate",
    name = "竖屏",
    device = "spec:width=375dp,height=850.9dp,dpi=440"
)
@Composable
fun PreviewEliminateAcne() {
    // Without remember, each recomposition of this preview builds a fresh slider state.
    val sliderState = createSliderState(
        1f..100f, 1f..100f, 25f, 0f,
        16.dp,
        3.dp,
        2.5.dp,
        enabled = true,
    )
    EliminateAcne(
        windowMode = 0,
        isAuto = false,
        onModeChange = {},
        sliderState = sliderState,
        onStartDrag = {},
        onEndDrag = {},
        onValueChange = {_, _ ->}
    )
}

@Composable
fun rememberEliminateAcneStyle(windowMode: Int): EliminateAcneStyle {
    // Only the boolean from getWPA picks the layout, so any two window modes that give the same
    // result share one style.
    val isDefaultMode = WindowMode.Companion.getWPA(windowMode)
    // Keying remember on that boolean rebuilds the style only when the result flips, not whenever
    // windowMode itself changes.
    return remember(isDefaultMode) {
        if (isDefaultMode) {
            // When getWPA is true, the root is opaque white and fills the space, and
            // Arrangement.Bottom pushes the slider and buttons to the bottom.
            EliminateAcneStyle(
                rootArrangement = Arrangement.Bottom,
                rootModifier = Modifier
                    .background(Color.White)
                    .fillMaxSize(),
                sliderModifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
                    .padding(horizontal = 18.dp)
                    .height(44.dp),
                modeGroupModifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
            )
        } else {
            // When getWPA is false, the root adds nothing and the content sits at the top.
            // Backgrounds are drawn per part instead: white at 0x99 alpha (about 60%) behind the
            // slider and 0xE6 (about 90%) behind a 68.dp button row. The background comes before
            // padding, so the colour also covers the padded area.
            EliminateAcneStyle(
                rootArrangement = Arrangement.Top,
                rootModifier = Modifier,
                sliderModifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0x99FFFFFF))
                    .padding(top = 6.dp)
                    .padding(horizontal = 18.dp)
                    .height(44.dp),
                modeGroupModifier = Modifier
                    .fillMaxWidth()
                    .height(68.dp)
                    .background(Color(0xE6FFFFFF))
            )
        }
    }
}

/**
 * A selectable mode button: the icon above its text, both in the accent colour while
 * [highlighted].
 */
@Composable
private fun TextIconButton(
    selected: Boolean,
    onClick: () -> Unit,
    text: String,
    @DrawableRes normalIcon: Int,
    textStyle: TextStyle,
    highlighted: Boolean,
    verticalArrangement: Arrangement.Vertical,
    shape: Shape,
    modifier: Modifier = Modifier,
) {
    // Accent colour when highlighted, otherwise the normal text colour. The icon tint and the text
    // colour share this one value.
    val color = if (highlighted) TelsaTecColors.primaryColor else TelsaTecColors.textColor
    // clip comes before selectable so the press ripple stays inside the shape. The padding comes
    // after it, so the padded area is also part of the touch target.
    Column(
        modifier = modifier
            .clip(shape)
            .selectable(selected = selected, onClick = onClick, role = Role.RadioButton)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalArrangement = verticalArrangement,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The content description is null because the Text below already labels the button.
        Icon(
            painter = painterResource(id = normalIcon),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = color,
        )
        Text(text = text, style = textStyle, color = color)
    }
}
