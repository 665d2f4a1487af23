/*
 * Draws a row of evenly spaced text labels for a Compose pager onto a DrawScope, plus a rounded
 * bar that slides beneath them with the pager's scroll offset. drawIndicator stores the canvas
 * size, then for each label picks a style that blends the selected and unselected color, size and
 * weight by how close the pager is to that label, and measures it on one line within a width
 * limit. A label that overflows is shrunk 1 sp at a time and its final size is cached; the first
 * overflow also turns blending off for good. pageIndexAt maps a position to a label slot using the
 * size stored by the last draw, so it relies on drawIndicator having run.
 */
package unnamed

import android.util.LruCache
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.lerp
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

class PagerLabelIndicator(
    private val labels: List<String>,
    private val textMeasurer: TextMeasurer,
    private val textStyle: TextStyle
) {
    private val selectedColor = TelsaTecColors.instance.textColor
    private val unselectedColor = Color(0x800F172A)

    private val selectedFontSize = 18.sp
    private val unselectedFontSize = 16.sp

    private val selectedWeight = FontWeight.Medium
    private val unselectedWeight = FontWeight.Normal

    private val indicatorSize = DpSize(30.dp, 4.dp)
    private val indicatorColor = TelsaTecColors.instance.primaryColor

    /**
     * Size.Zero until the first drawIndicator call; pageIndexAt divides by this width, so hit
     * testing reflects the most recent draw.
     */
    private var lastSize = Size.Zero

    private val unselectedStyle =
        textStyle.copy(color = unselectedColor, fontSize = unselectedFontSize, fontWeight = unselectedWeight)
    private val selectedStyle =
        textStyle.copy(color = selectedColor, fontSize = selectedFontSize, fontWeight = selectedWeight)

    /**
     * Starts true and is only ever set false, by measureLabel on the first overflowing label; once
     * false, pageWeight returns just 0 or 1.
     */
    private var scalingEnabled = true

    /**
     * The same text at the same starting font size and width limit reuses the shrunk size found
     * earlier.
     */
    private data class OverflowKey(val fontSize: TextUnit, val text: String, val maxWidth: Int)

    // Holds at most 5 shrunk font sizes for overflowing labels
    private fun createCache(): LruCache<OverflowKey, TextUnit> {
        /**
         * With each entry sized 1, the capacity of 5 means five entries; create returning null
         * makes a miss yield null.
         */
        return object : LruCache<OverflowKey, TextUnit>(5) {
            override fun sizeOf(key: OverflowKey, value: TextUnit): Int = 1
            override fun create(key: OverflowKey): TextUnit? = null
            override fun entryRemoved(
                evicted: Boolean,
                key: OverflowKey,
                oldValue: TextUnit,
                newValue: TextUnit?
            ) {}
        }
    }

    /**
     * Built lazily, so no cache exists until some label first overflows.
     */
    private val overflowCacheLazy: Lazy<LruCache<OverflowKey, TextUnit>> = lazy { createCache() }
    private val overflowCache: LruCache<OverflowKey, TextUnit>
        get() = overflowCacheLazy.value

    fun drawIndicator(scope: DrawScope, state: PagerState) {
        with(scope) {
            updateSize(size)
            // The size is stored before the empty check so pageIndexAt still sees the current
            // canvas size.
            if (labels.isEmpty()) return

            val pageWidth = size.width / labels.size.toFloat()
            val centerY = size.height / 2f

            val page = state.currentPage
            val offset = state.currentPageOffsetFraction

            // Draw labels
            labels.forEachIndexed { index, label ->
                val style = styleFor(index, page, offset)
                // The limit is half the canvas minus 10 dp whatever the label count; for example,
                // a 400 px canvas at density 2 gives 200 − 20 = 180 px.
                val maxWidth = (size.width / 2).toInt() - 10.dp.toPx().toInt()
                val layoutResult = measureLabel(label, style, maxWidth)

                val labelWidth = layoutResult.size.width
                val labelHeight = layoutResult.size.height

                // For example, 3 labels on 300 px put label 1's center at 1.5 × 100 = 150 px.
                val centerX = (index + 0.5f) * pageWidth
                val topLeftX = centerX - labelWidth / 2
                val topLeftY = centerY - labelHeight / 2

                drawText(
                    textLayoutResult = layoutResult, topLeft = Offset(
                        x = topLeftX,
                        y = topLeftY
                    )
                )
            }

            // Draw indicator under the currently selected label
            val indicatorPx = indicatorSize.toSize()
            // Position the indicator near the bottom of the canvas
            val bottomY = size.height - 1.dp.toPx() - indicatorPx.height / 2f

            // indicator center follows pager offset, so it slides between pages
            val target = pageWidth * (page + 0.5f + offset)
            // For example, 3 labels on 300 px with page 0 and offset 0.4 give a target of 100 ×
            // 0.9 = 90 px, which is the bar's center; subtracting half its width gives the left
            // edge.
            val centerX = target - indicatorPx.width / 2f
            val topLeft = Offset(
                x = centerX,
                y = bottomY - indicatorPx.height / 2f
            )

            drawRoundRect(
                color = indicatorColor,
                topLeft = topLeft,
                size = indicatorPx,
                cornerRadius = CornerRadius(indicatorPx.minDimension)
            )
        }
    }

    /**
     * page is the label index and targetPage is the pager's current page. For current page 2 with
     * offset 0.3, label 2 weighs 0.7, label 3 weighs 0.3 and label 1 weighs 0.
     */
    private fun pageWeight(page: Int, targetPage: Int, offset: Float): Float {
        if (!scalingEnabled) return if (page == targetPage) 1f else 0f

        return when {
            targetPage == page -> 1f - abs(offset)
            targetPage + 1 == page && offset > 0f -> abs(offset)
            targetPage - 1 == page && offset < 0f -> abs(offset)
            else -> 0f
        }
    }

    /**
     * Truncates toward zero: x = 250 with 3 labels on 300 px gives 2. Returns -1 when there are no
     * labels.
     */
    fun pageIndexAt(position: Offset): Int {
        if (labels.isEmpty()) return -1
        val pageWidth = lastSize.width / labels.size.toFloat()
        val x = position.x
        val index = (x / pageWidth).toInt()
        return index
    }

    private fun styleFor(page: Int, targetPage: Int, offset: Float): TextStyle {
        val fraction = pageWeight(page, targetPage, offset)

        // Exact 0 or 1 reuse the precomputed styles
        if (fraction == 0f) return unselectedStyle
        // Exact comparison works because pageWeight returns a literal 0f or 1f whenever the offset
        // is 0 or scaling is off.
        if (fraction == 1f) return selectedStyle

        val color = lerp(unselectedColor, selectedColor, fraction)
        val size = lerp(unselectedFontSize, selectedFontSize, fraction)
        val weight = lerp(unselectedWeight, selectedWeight, fraction)
        return textStyle.copy(color = color, fontSize = size, fontWeight = weight)
    }

    private fun measureLabel(text: String, style: TextStyle, maxWidth: Int): TextLayoutResult {
        val constraints = Constraints(maxWidth = maxWidth)
        val result = textMeasurer.measure(
            text = text,
            style = style,
            maxLines = 1,
            constraints = constraints
        )
        // A label that fits is returned as measured and never touches the cache or the scaling
        // flag.
        if (!result.hasVisualOverflow) return result

        // Once any label overflows, styles no longer blend between pages
        scalingEnabled = false

        val key = OverflowKey(fontSize = style.fontSize, text = text, maxWidth = maxWidth)
        // A hit re-measures at the cached size, since only the font size is stored, not the
        // layout.
        overflowCache[key]?.let { cachedSize ->
            return textMeasurer.measure(
                text = text,
                style = style.copy(fontSize = cachedSize),
                maxLines = 1,
                constraints = constraints
            )
        }


        // Try scaling down gradually
        var scaledResult = result
        var scaledStyle = style
        val minFontSize = 1.sp

        // Each pass lowers the size by 1 sp before measuring. An 18 sp label that first fits at 15
        // sp is measured at 17, 16 and 15, and the loop also stops once the size reaches 1 sp.
        do {
            scaledStyle = scaledStyle.copy(fontSize = (scaledStyle.fontSize.value - 1f).sp)
            scaledResult = textMeasurer.measure(
                text = text,
                style = scaledStyle,
                maxLines = 1,
                constraints = constraints
            )
        } while (scaledResult.hasVisualOverflow && scaledStyle.fontSize > minFontSize)

        // Stored even if the text still overflows at 1 sp, so later draws skip the loop.
        overflowCache.put(key,scaledStyle.fontSize)

        return scaledResult
    }

    /**
     * onSizeChanged runs only when the size actually differs from the stored one.
     */
    fun updateSize(newSize: Size) {
        if (newSize != lastSize) {
            val oldSize = lastSize
            lastSize = newSize
            onSizeChanged(oldSize, newSize)
        }
    }

    private fun onSizeChanged(oldSize: Size, newSize: Size) {}
}
