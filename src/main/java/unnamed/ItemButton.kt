/*
 * Draws a selectable outlined button with a title, an optional subtitle, a small indicator bar
 * below it and an optional corner icon. When selected, the rounded shape is filled by a white
 * paint with a soft drop shadow; when not selected, it gets a flat white fill and a thin gray
 * border. Drawing runs through the DrawScope extension lambdas, so the shadow paint is built
 * lazily and reused across redraws. A modifier helper sizes and offsets elements, pulling them
 * back by a fixed shadow inset.
 */
package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asComposePaint
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.LazyThreadSafetyMode
import kotlin.math.sqrt

/**
 * Wraps a shape only once, so passing an already cached shape returns it as is.
 */
fun cacheShape(shape: Shape) =
    if (shape is CachedOutlineShape) shape else CachedOutlineShape(shape)

/**
 * About 1.757dp, from 6 × (1 − 0.7071).
 */
val ShadowOffset = (6f * (1f - sqrt(2f) / 2f)).dp

/**
 * Shadow blur 6dp, pushed 4dp downward with no horizontal shift; the white paint colour fills the
 * shape itself.
 */
private fun createShadowPaint(density: Density) = android.graphics.Paint().also {
    it.setShadowLayer(
        with(density) { 6.dp.toPx() },
        0f,
        with(density) { 4.dp.toPx() },
        Color(0x40C6BCBC).toArgb()
    )
    it.color = Color.White.toArgb()
}.asComposePaint()

private val DrawScope.drawIndicatorDot
    get() = { selected: Boolean ->
        if (selected) {
            // Only the selected state draws anything, as a pill whose corner radius is half the
            // height; on the 4dp-high canvas below, that is 2dp.
            drawRoundRect(
                Color(0xFF3D73FF),
                cornerRadius = with(size.height / 2f) {
                    CornerRadius(x = this, y = this)
                })
        }
    }

private val ContentDrawScope.drawButtonOutline
    get() = { shape: Shape, selected: Boolean, lazyShadowPaint: Lazy<Paint> ->
        val outline = shape.createOutline(size, layoutDirection, this)
        if (selected) {
            // The shadow paint both fills the shape white and casts the shadow, so no separate
            // fill is needed here.
            drawContext.canvas.drawOutline(
                outline = outline,
                paint = lazyShadowPaint.value
            )
        } else {
            drawOutline(outline, Color.White)
            // The gray 1dp border is drawn after the fill so it stays visible on top.
            drawOutline(outline, Color(0xFFDADADA), style = Stroke(width = 1.dp.toPx()))
        }
        drawContent()
    }

@Composable
fun IndicatorOutlinedButton(
    modifier: Modifier = Modifier,
    selected: Boolean = true,
    text: String,
    subText: String? = null,
    icon: ComposableContent? = null,
    onClick: () -> Unit
) {
    val density = LocalDensity.current
    // Wrapped in lazy inside remember so the shadow paint is built on the first selected draw and
    // then reused, and unselected buttons never create it.
    val lazyShadowPaint = remember { lazy(LazyThreadSafetyMode.NONE) { createShadowPaint(density) } }
    val shape = remember { cacheShape(RoundedCornerShape(12.dp)) }
    Box(
        modifier = modifier.clickable(onClick = onClick)
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .requiredSizeIn(minHeight = 40.dp)
                    .drawWithContent {
                        // The outline is painted before drawContent, so the texts appear above the
                        // background.
                        drawButtonOutline(shape, selected, lazyShadowPaint)
                    },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = text,
                    color = if (selected) Color(0xFF3D73FF) else Color(0x990F172A),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
                // The second text line exists only when subText is non-null.
                subText?.let {
                    Text(
                        text = it,
                        color = if (selected) Color(0xCC3D73FF) else Color(0x990F172A),
                        fontSize = 10.sp
                    )
                }
            }
            Canvas(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .align(alignment = Alignment.CenterHorizontally)
                    .width(18.dp)
                    .height(4.dp),
                onDraw = { drawIndicatorDot(selected) }
            )
        }
        // Placed last in the Box, so the icon sits at the top-end corner above the column.
        icon?.let { Box(modifier = Modifier.align(Alignment.TopEnd)) { it.render() } }
    }
}

@Suppress("FunctionName")
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun IndicatorOutlinedButtonPreview() {
    IndicatorOutlinedButton(
        modifier = Modifier
            .padding(100.dp)
            .width(200.dp),
        selected = false,
        text = "JPEG",
        subText = "hello",
        icon = DefaultOptionValue(),
        onClick = {}
    )
}

/**
 * Sizes the element and shifts it by half its width to the right and half its height
 * upwards, moved back by [ShadowOffset] on both axes when [shadow] is set.
 */
fun Modifier.offsetAndSize(size: Dp, height: Dp = size, shadow: Boolean): Modifier {
    var modifier = this.size(size, height)
    val offset = ShadowOffset
    // For size 20dp with shadow, x is 10 − 1.757 ≈ 8.24dp and y is −10 + 1.757 ≈ −8.24dp.
    modifier = modifier.offset(
        x = size / 2f - if (shadow) offset else 0.dp,
        y = -height / 2f + if (shadow) offset else 0.dp
    )
    return modifier
}
