/*
 * Shows a localized empty-collection hint in two ways: a composable that emits a Text, and a
 * Modifier that draws the hint in place of the host's content. Both delay visibility with
 * produceState, whose coroutine sets the state once the delay ends. In the modifier,
 * drawEmptyContent runs on each draw and chooses between the host content and the hint. When the
 * hint is shown, it fills an optional background, insets by any padding, and lets drawCenteredText
 * measure and center the text.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.R
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

private fun getEmptyText(context: Context): String {
    return context.getString(R.string.collection_empty_layout)
}

private fun drawCenteredText(
    drawScope: DrawScope,
    measurer: TextMeasurer,
    text: Lazy<String>,
    textSize: TextUnit
) {
    // Reserves 40dp of width, 20dp per side as in the composable's padding; e.g. 400px at density
    // 2 leaves 320px.
    val containerSize = IntSize(
        (drawScope.size.width.roundToInt() - drawScope.run { 40.dp.roundToPx() }),
        drawScope.size.height.roundToInt()
    )
    // Drawing is skipped when the area is too small, such as a width under 40dp.
    if (containerSize.width > 0 && containerSize.height > 0) {
        // With soft wrap and unlimited lines, the text wraps to the width and is clipped at the
        // height.
        val textLayout = measurer.measure(
            AnnotatedString(text.value),
            TextStyle(
                color = Color(0xCC0F172A),
                fontSize = textSize
            ),
            TextOverflow.Clip,
            true,
            Int.MAX_VALUE,
            constraints = Constraints(
                maxWidth = containerSize.width,
                maxHeight = containerSize.height
            ),
            density = drawScope,
            layoutDirection = drawScope.layoutDirection
        )
        // Centers within the full (inset) size rather than containerSize, so the 40dp margin
        // splits evenly; e.g. width 400 and text 200 gives x = 100.
        drawScope.drawText(
            textLayout,
            topLeft = Offset(
                (drawScope.size.width - textLayout.size.width) / 2f,
                (drawScope.size.height - textLayout.size.height) / 2f
            )
        )
    }
}

@Composable
fun EmptyCollectionLayout(modifier: Modifier = Modifier, delay: Long = 50L) {
    // The hint is shown once `delay` milliseconds have passed.
    val visible = produceState(delay <= 0L, delay) {
        // With a non-positive delay the initial value is already true, so this just sets it again.
        delay(delay)
        value = true
    }
    // Reading the state during composition makes the Text appear on the recomposition after the
    // value flips.
    if (getFlag(visible)) {
        val text =
            stringResource(R.string.collection_empty_layout)
        Text(
            text,
            modifier.padding(20.dp, 0.dp),
            color = Color(0xCC0F172A),
            fontSize = 11.sp
        )
    }
}

/**
 * composed gives each use site its own delayed state, text measurer and cached string.
 */
fun Modifier.emptyCollectionLayout(
    visible: Boolean,
    delay: Long = 50L,
    bgColor: Color = Color.Unspecified,
    textSize: TextUnit = 11.sp,
    contentPadding: PaddingValues? = null
): Modifier = composed {
    composedEmptyModifier(
        shouldShowEmpty = visible,
        delay = delay,
        bgColor = bgColor,
        contentPadding = contentPadding,
        textSize = textSize
    )
}

@Composable
private fun Modifier.composedEmptyModifier(
    shouldShowEmpty: Boolean,
    delay: Long,
    bgColor: Color,
    contentPadding: PaddingValues?,
    textSize: TextUnit
): Modifier {
    // Takes the value of `shouldShowEmpty` once `delay` milliseconds have passed.
    val visible = produceState(shouldShowEmpty && delay <= 0L, delay, shouldShowEmpty) {
        // Keyed on shouldShowEmpty, so each change restarts the wait, and hiding is delayed too.
        delay(delay)
        value = shouldShowEmpty
    }
    val context = LocalContext.current
    // The string is loaded on the first draw of the hint, with the context captured by the first
    // composition.
    val hintText = remember { lazy { getEmptyText(context) } }
    val textMeasurer = rememberTextMeasurer()
    // visible is read inside the draw lambda, so a change to it triggers a redraw.
    return drawWithContent {
        drawEmptyContent(bgColor, contentPadding, textMeasurer, hintText, textSize, visible, this)
    }
}

private fun getFlag(state: State<Boolean>): Boolean = state.value

private fun isFlagSet(state: State<Boolean>): Boolean = state.value

private fun drawEmptyContent(
    bgColor: Color,
    contentPadding: PaddingValues?,
    textMeasurer: TextMeasurer,
    hintText: Lazy<String>,
    textSize: TextUnit,
    visible: State<Boolean>,
    drawScope: ContentDrawScope
) {
    // While the hint is shown, the host's own content is not drawn.
    if (isFlagSet(visible)) {
        // Unspecified means no background fill.
        if (bgColor != Color.Unspecified) drawScope.drawRect(bgColor)
        // Respect padding from the host when computing the centered text area.
        contentPadding?.apply {
            val start = drawScope.run { calculateLeftPadding(layoutDirection).toPx() }
            val top = drawScope.run { calculateTopPadding().toPx() }
            val end = drawScope.run { calculateRightPadding(layoutDirection).toPx() }
            val bottom = drawScope.run { calculateBottomPadding().toPx() }
            // Padding is applied only if it leaves a positive area; e.g. with a width of 100px and
            // 120px of horizontal padding, the code falls through to unpadded drawing.
            if (start + end < drawScope.size.width && top + bottom < drawScope.size.height) {
                // Insetting shrinks drawScope.size, so drawCenteredText centers within the padded
                // box.
                drawScope.drawContext.transform.inset(start, top, end, bottom)
                try {
                    drawCenteredText(drawScope, textMeasurer, hintText, textSize)
                } finally {
                    // Restores the transform even if measuring throws, so later drawing is not
                    // shifted.
                    drawScope.drawContext.transform.inset(-start, -top, -end, -bottom)
                }
                // Returns so the unpadded draw below does not draw the text a second time.
                return
            }
        }
        drawCenteredText(drawScope, textMeasurer, hintText, textSize)
    } else drawScope.drawContent()
}
