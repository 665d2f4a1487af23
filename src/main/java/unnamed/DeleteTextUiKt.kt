/*
 * Draws a text-deletion control panel with an icon-and-label delete button, an optional
 * multiple-choice toggle and an optional animated clickable "go" image. deleteTextUi reads three
 * values from a ToggleStateHolder2 and passes them as plain booleans to deleteTextUiLayout.
 * deleteTextUiLayout picks the landscape or portrait composable, each under its own saveable-state
 * key. Both layouts build their buttons from iconTextButton and toggleIconTextButton, which share
 * iconTextContent for the icon-over-label column. State is hoisted: taps only call the callbacks,
 * and nothing on screen changes until the caller supplies new values.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.photoeraser.R

/**
 * Shared do-nothing targets for the default callbacks below. Each one ignores its parameter, so
 * its function reference matches the callback type; for example, ::noOpBoolean fits (Boolean) ->
 * Unit.
 */
internal fun noOpBoolean(ignored: Boolean) = Unit

internal fun noOp() = Unit

internal fun noOpAction() = Unit

internal fun noOpSecondary() = Unit

internal fun noOpToggle(ignored: Boolean) = Unit

internal fun noOpTertiary() = Unit

/**
 * Maps the holder onto the layout: previousChecked decides whether the toggle is shown, isInactive
 * whether the go image is shown, and enabled whether the toggle is drawn checked. The toggle
 * lambda only forwards to onMultipleChoiceChange, so the holder changes only if the caller updates
 * it.
 */
@Composable
fun deleteTextUi(
    modifier: Modifier = Modifier,
    orientation: Int = -1,
    state: ToggleStateHolder2,
    onMultipleChoiceChange: (Boolean) -> Unit = ::noOpBoolean,
    onDelete: () -> Unit = ::noOp,
    onGo: () -> Unit = ::noOpSecondary,
) = deleteTextUiLayout(
    modifier = modifier,
    orientation = orientation,
    showMultipleChoice = state.previousChecked.value,
    showGoButton = state.isInactive.value,
    multipleChoiceSelected = state.enabled.value,
    onMultipleChoiceChange = { onMultipleChoiceChange(it) },
    onDelete = onDelete,
    onGo = onGo,
)

/**
 * Takes plain flags instead of a holder, so the preview can call it directly. The default
 * orientation of -1 falls into the portrait branch.
 */
@Composable
fun deleteTextUiLayout(
    modifier: Modifier = Modifier,
    orientation: Int = -1,
    showMultipleChoice: Boolean = true,
    showGoButton: Boolean = true,
    multipleChoiceSelected: Boolean = false,
    onMultipleChoiceChange: (Boolean) -> Unit = ::noOpToggle,
    onDelete: () -> Unit = ::noOpAction,
    onGo: () -> Unit = ::noOpTertiary,
) {
    // Each layout gets its own key in this holder, so saveable state remembered inside one layout
    // is kept while the other is shown and restored when the orientation switches back.
    val stateHolder = rememberSaveableStateHolder()
    // An orientation value of 1 selects the landscape layout; anything else is portrait.
    when (orientation) {
        1 ->
            stateHolder.SaveableStateProvider("DeleteTextUILandscape") {
                deleteTextLandscape(
                    modifier = modifier,
                    showMultipleChoice = showMultipleChoice,
                    showGoButton = showGoButton,
                    multipleChoiceSelected = multipleChoiceSelected,
                    onMultipleChoiceChange = onMultipleChoiceChange,
                    onDelete = onDelete,
                    onGo = onGo,
                )
            }
        else ->
            stateHolder.SaveableStateProvider("DeleteTextUIPortrait") {
                deleteTextPortrait(
                    modifier = modifier,
                    showMultipleChoice = showMultipleChoice,
                    showGoButton = showGoButton,
                    multipleChoiceSelected = multipleChoiceSelected,
                    onMultipleChoiceChange = onMultipleChoiceChange,
                    onDelete = onDelete,
                    onGo = onGo,
                )
            }
    }
}

/**
 * Fills the available space: a fixed 64 dp bar at the top holds the buttons, and a box below takes
 * all remaining height and anchors the go image at its bottom center.
 */
@Composable
fun deleteTextLandscape(
    modifier: Modifier = Modifier,
    showMultipleChoice: Boolean = true,
    showGoButton: Boolean = true,
    multipleChoiceSelected: Boolean,
    onMultipleChoiceChange: (Boolean) -> Unit,
    onDelete: () -> Unit,
    onGo: () -> Unit,
) {
    // Read on each composition; the toggle uses primaryColor when checked and this color
    // otherwise.
    val textColor = TelsaTecColors.instance.textColor

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .background(Color(0xFFFBFBFB)),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            iconTextButton(
                text = R.string.text_detection_retry,
                icon = R.drawable.ic_pe_text_deletion,
                color = textColor,
                onClick = onDelete,
            )
            // When the toggle is hidden, SpaceEvenly leaves the delete button alone in the middle
            // of the bar.
            if (showMultipleChoice) {
                toggleIconTextButton(
                    text = R.string.text_multiple_choice,
                    icon = R.drawable.ic_pe_text_multiple_choice,
                    uncheckedColor = textColor,
                    checkedColor = TelsaTecColors.instance.primaryColor,
                    checked = multipleChoiceSelected,
                    tintWhenChecked = true,
                    onCheckedChange = onMultipleChoiceChange,
                )
            }
        }

        // The box is drawn even when the go image is hidden, so the controller background still
        // fills the whole area below the bar.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(colorResource(com.ralbenex.commont.R.color.controller_bg_color)),
            contentAlignment = Alignment.BottomCenter,
        ) {
            if (showGoButton) {
                // Modifier order matters here: padding comes before size and clickable, so the 72
                // dp gap above the bottom edge is not part of the touch target; only the 54 dp
                // image responds to taps.
                AsyncImage(
                    model = com.ralbenex.commont.R.drawable.icon_effect_go,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(bottom = 72.dp)
                        .size(54.dp)
                        .clickable(onClick = onGo)
                        .shake(.05f),
                )
            }
        }
    }
}

/**
 * Only as tall as its content: a 64 dp button bar, with the go image overlaid at the right end of
 * the same box rather than placed in the row.
 */
@Composable
fun deleteTextPortrait(
    modifier: Modifier = Modifier,
    showMultipleChoice: Boolean = true,
    showGoButton: Boolean = true,
    multipleChoiceSelected: Boolean,
    onMultipleChoiceChange: (Boolean) -> Unit,
    onDelete: () -> Unit,
    onGo: () -> Unit,
) {
    val textColor = TelsaTecColors.instance.textColor

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(colorResource(com.ralbenex.commont.R.color.controller_bg_color)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Keeps the row's buttons out from under the overlaid go image. With the image shown, the
        // row spans the full width minus 72 dp; without it, the full width.
        val endPadding = if (showGoButton) 72.dp else 0.dp
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .padding(end = endPadding),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Remembered so the same step-based auto-size object is kept across recompositions;
            // the label may size between 6 sp and 12 sp to fit the half-width button.
            val autoSize = remember { TextAutoSize.StepBased(6.sp, 12.sp) }
            // As the first child it takes half of the padded row width, and SpaceEvenly spreads
            // the divider and toggle over the rest.
            iconTextButton(
                modifier = Modifier.fillMaxWidth(.5f),
                text = R.string.text_detection_retry,
                icon = R.drawable.ic_pe_text_deletion,
                color = textColor,
                onClick = onDelete,
                size = autoSize,
            )
            if (showMultipleChoice) {
                val dividerColor = Color(0x1A0F172A)
                // Half the bar's 64 dp height, which is 32 dp; it appears only together with the
                // toggle.
                VerticalDivider(
                    modifier = Modifier.fillMaxHeight(.5f),
                    color = dividerColor,
                )
                toggleIconTextButton(
                    text = R.string.text_multiple_choice,
                    icon = R.drawable.ic_pe_text_multiple_choice,
                    uncheckedColor = textColor,
                    checkedColor = TelsaTecColors.instance.primaryColor,
                    checked = multipleChoiceSelected,
                    tintWhenChecked = true,
                    onCheckedChange = onMultipleChoiceChange,
                )
            }
        }
        if (showGoButton) {
            // CenterEnd in the box centers the image vertically against the 64 dp bar. The 28 dp
            // end padding is applied before size, so it lies outside the 46 dp clickable area.
            AsyncImage(
                model = com.ralbenex.commont.R.drawable.icon_effect_go,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 28.dp)
                    .size(46.dp)
                    .clickable(onClick = onGo)
                    .shake(.05f),
            )
        }
    }
}


/**
 * Uses default flags, so both the toggle and the go image are shown in portrait, with the toggle
 * checked; the locale makes the preview resolve string resources for Russian.
 */
@Preview(locale = "ru")
@Composable
fun DeleteTextUIPreview() {
    deleteTextUiLayout(
        orientation = 0,
        multipleChoiceSelected = true,
    )
}

/**
 * clickable with Role.Button is added to the caller's modifier before iconTextContent appends its
 * padding, so the content padding lies inside the touch area.
 */
@Composable
fun iconTextButton(
    modifier: Modifier = Modifier,
    @StringRes text: Int,
    @DrawableRes icon: Int,
    color: Color,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    tinted: Boolean = false,
    size: TextAutoSize? = null,
    onClick: () -> Unit,
) = iconTextContent(
    modifier = modifier.clickable(role = Role.Button, onClick = onClick),
    text = text,
    icon = icon,
    color = color,
    contentPadding = contentPadding,
    tinted = tinted,
    size = size,
)

/**
 * Puts the icon above the label with a 4 dp gap; one string resource serves as both the visible
 * label and the icon's content description.
 */
@Composable
fun iconTextContent(
    modifier: Modifier = Modifier,
    @StringRes text: Int,
    @DrawableRes icon: Int,
    color: Color,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    tinted: Boolean = false,
    size: TextAutoSize? = null,
) {
    Column(
        modifier = modifier.padding(contentPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Tints only when asked and the color is specified: tinted=true with Color.Unspecified
        // gives null, and the drawable keeps its own colors. Keyed on both inputs, so the filter
        // is rebuilt only when one of them changes.
        val colorFilter = remember(color, tinted) {
            if (tinted && color != Color.Unspecified) {
                ColorFilter.tint(color)
            } else {
                null
            }
        }
        AsyncImage(
            model = icon,
            contentDescription = stringResource(text),
            modifier = Modifier.size(24.dp),
            colorFilter = colorFilter
        )
        // With size null, the fixed 12 sp is used; the portrait delete button passes an auto-size
        // range instead.
        Text(
            text = stringResource(text),
            color = color,
            autoSize = size,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * On tap, toggleable calls onCheckedChange with the opposite of checked but does not change
 * checked itself, so the color and tint switch only after the caller passes a new value. Both uses
 * in this file set tintWhenChecked, so the icon is tinted primaryColor when checked and keeps its
 * own colors when unchecked. No auto size is passed, so labels stay at 12 sp.
 */
@Composable
fun toggleIconTextButton(
    modifier: Modifier = Modifier,
    @StringRes text: Int,
    @DrawableRes icon: Int,
    uncheckedColor: Color,
    checkedColor: Color,
    checked: Boolean,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    tintWhenUnchecked: Boolean = false,
    tintWhenChecked: Boolean = false,
    onCheckedChange: (Boolean) -> Unit,
) = iconTextContent(
    modifier = modifier.toggleable(
        value = checked,
        onValueChange = onCheckedChange,
    ),
    text = text,
    icon = icon,
    color = if (checked) checkedColor else uncheckedColor,
    contentPadding = contentPadding,
    tinted = if (checked) tintWhenChecked else tintWhenUnchecked,
)
