/*
 * Builds a header bar for a hair-generation screen, with a back icon on the left and, on the
 * right, a report button, a press-and-hold compare icon, a next pill and a save icon. The overload
 * that takes a HairGenerator wraps the stateless overload in the theme and reports its
 * root-relative bounds through onBounds whenever a layout position is delivered. It also maps
 * hasSelection to isComparing, and enableProxy and disableProxy to the start and end of a compare.
 * The stateless overload only lays out the controls and forwards the callbacks.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ralbenex.commont.R

@Composable
fun AiHairHead(
    hairGenerator: HairGenerator,
    onBack: () -> Unit,
    onNext: () -> Unit,
    onSave: () -> Unit,
    onBounds: (Rect) -> Unit,
) {
    AiCoreComposeTheme {
        val modifier = Modifier.consumeOtherPointers()

        AiHairHead(
            modifier = modifier.onGloballyPositioned { coordinates ->
                reportBounds(onBounds, coordinates)
            },
            isComparing = hairGenerator.hasSelection,
            onBack = onBack,
            onCompareStart = hairGenerator::enableProxy,
            onCompareEnd = hairGenerator::disableProxy,
            onNext = onNext,
            onSave = onSave,
        )
    }
}

private fun reportBounds(onBounds: (Rect) -> Unit, coordinates: LayoutCoordinates) {
    // The rectangle is measured against the Compose root, not against the screen.
    onBounds(coordinates.boundsInRoot())
}


@Composable
fun AiHairHead(
    modifier: Modifier,
    isComparing: Boolean,
    onBack: () -> Unit,
    onCompareStart: () -> Unit,
    onCompareEnd: () -> Unit,
    onNext: () -> Unit,
    onSave: () -> Unit,
) {
    // rememberUpdatedState keeps the same State object across recompositions and only swaps its
    // value. The pointerInput keyed on these states is therefore not restarted when new lambdas
    // arrive, yet a running press still calls the newest callback.
    val onCompareStartState = rememberUpdatedState(newValue = onCompareStart)
    val onCompareEndState = rememberUpdatedState(newValue = onCompareEnd)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 7.dp),
    ) {
        // clickable sits before border and size, so the tap target is the whole 30dp circle. The
        // final 5dp padding insets the icon to 30 - 2×5 = 20dp.
        Image(
            painter = painterResource(R.drawable.icon_black_back),
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 15.dp)
                .clickable(onClick = onBack)
                .border(buttonBorderColor, CircleShape)
                .size(30.dp)
                .padding(all = 5.dp),
            contentDescription = null
        )
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The report button is shown only when not comparing, the opposite of the compare
            // icon.
            ReportTextButton(
                modifier = Modifier.padding(end = 20.dp),
                visible = !isComparing
            )

            // CompareIcon is an extension on AnimatedVisibilityScope, so it can only be placed
            // inside a block like this one.
            AnimatedVisibility(visible = isComparing) {
                CompareIcon(isComparing = isComparing, onCompareStartState, onCompareEndState)
            }
            val context = LocalContext.current
            val next = stringResource(com.telsatec.aihair.R.string.ai_hair_next)

            val bodyMedium = ThemeLocals.typography.current.bodyMedium

            // The border is drawn inside the 15dp end gap and around the clickable area. The inner
            // 4dp by 14dp padding gives the text its pill-shaped margin.
            Text(
                text = next,
                modifier = Modifier
                    .padding(end = 15.dp)
                    .border(buttonBorderColor, CircleShape)
                    .clickable(onClick = onNext)
                    .padding(vertical = 4.dp, horizontal = 14.dp),
                style = bodyMedium
            )

            // The clickable modifier is passed in first, so it wraps CircleImageButton's border
            // and size and covers the full circle.
            CircleImageButton(
                modifier = Modifier.clickable(onClick = onSave),
                painter = painterResource(id = R.drawable.ic_photo_save),
            )
        }
    }
}

@Composable
private fun AnimatedVisibilityScope.CompareIcon(
    isComparing: Boolean,
    onCompareStartState: State<() -> Unit>,
    onCompareEndState: State<() -> Unit>,
) {
    // During the exit animation isComparing is already false, so the unselected drawable is
    // chosen. drawContentIf then paints nothing and the press gesture is not attached.
    val painResId =
        if (isComparing) R.drawable.ic_photo_compared_selected else R.drawable.ic_photo_compared_unselected
    val painter = painterResource(id = painResId)

    val modifier = Modifier
        .padding(end = 20.dp)
        .drawWithContent {
            // Skipping drawContent keeps the icon's layout space but leaves it blank.
            drawContentIf(isComparing)
        }
        .run {
            // When not comparing, the chain is returned unchanged and no gesture handler is
            // installed.
            if (isComparing) {
                // Comparison runs while the icon is held down
                pointerInput(onCompareStartState, onCompareEndState) {
                    // Start runs as soon as the finger goes down. tryAwaitRelease suspends until
                    // the finger lifts or the press is cancelled, and end runs in either case
                    // because it returns a Boolean rather than stopping.
                    detectTapGestures(
                        onPress = {
                            onCompareStartState.value.invoke()
                            tryAwaitRelease()
                            onCompareEndState.value.invoke()
                        }
                    )
                }
            } else this
        }

    CircleImageButton(
        modifier = modifier,
        painter = painter,
    )
}

private fun ContentDrawScope.drawContentIf(isComparing: Boolean) {
    if (isComparing) {
        drawContent()
    }
}


/**
 * With isComparing true, the preview shows the compare icon and hides the report button.
 */
@Preview
@Composable
fun AiHairHeadPreview() {
    AiHairHead(
        modifier = Modifier,
        isComparing = true,
        onBack = {},
        onCompareStart = {},
        onCompareEnd = {},
        onNext = {},
        onSave = {}
    )
}

@Composable
fun CircleImageButton(
    modifier: Modifier = Modifier,
    painter: Painter,
    contentDescription: String? = null,
) {
    // Caller modifiers come first, so padding such as CompareIcon's 20dp end gap lies outside the
    // bordered 30dp circle. The painter is drawn at 20dp inside it.
    Image(
        painter = painter,
        contentDescription = contentDescription,
        modifier = modifier
            .border(buttonBorderColor, CircleShape)
            .size(30.dp)
            .padding(all = 5.dp),
    )
}
