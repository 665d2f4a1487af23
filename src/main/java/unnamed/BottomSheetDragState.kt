/*
 * Models a bottom sheet's state, vertical drag offset and measured size, and draws its indicator
 * and shadowed shapes. Drag deltas go through draggableState, which clamps offset between zero and
 * the negative overflow from computeMaxOffset, then calls settle to expand once the sheet is
 * dragged past half its height. The transition methods change sheetValue only from specific
 * states, and show and hide reset offset to zero.
 */
package unnamed

import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
class BottomSheetDragState(
    density: Density,
    val scope: CoroutineScope,
    val indicatorSheetValue: IndicatorTheme = IndicatorTheme()

) : Density by density {
    var sheetValue by mutableStateOf(SheetValue.Hidden)

    var offset by mutableFloatStateOf(0f)

    var size by mutableStateOf(IntSize.Zero)

    val paint = Paint()
    init {
        // The shadow's blur radius comes from spacing and its downward shift from trackHeight,
        // both in dp; parseColor throws on an invalid colorHex.
        paint.asFrameworkPaint().apply {
            style = android.graphics.Paint.Style.FILL
            isAntiAlias = true
            color = Color.White.toArgb()
            setShadowLayer(
                indicatorSheetValue.spacing.dp.toPx(),
                0f,
                indicatorSheetValue.trackHeight.dp.toPx(),
                android.graphics.Color.parseColor(indicatorSheetValue.colorHex)
            )
        }
    }

    fun computeMaxOffset(): IntSize {
        val topPadding = indicatorSheetValue.paddingValues.calculateTopPadding().roundToPx()
        // 计算出高度
        val realHeight: Int = size.height*indicatorSheetValue.itemCount+topPadding
        return IntSize(
            size.width,
            realHeight
        )
    }

    val draggableState = DraggableState { delta ->
        val currentOffset = offset
        val newOffset = currentOffset + delta

        // With the numbers above, 200 - 624 = -424, so offset stays between -424 and 0 and can
        // only go negative as the sheet is dragged up.
        val maxDelta = size.height - computeMaxOffset().height
        val coercedOffset = if (maxDelta <= 0) {
            newOffset.coerceIn(maxDelta.toFloat(), 0f)
        } else {
            newOffset.coerceAtMost(0f)
        }

        if (coercedOffset != currentOffset) {
            offset = coercedOffset
        }
        // Runs after every delta, so expansion happens during the drag rather than on release.
        settle()
    }

    // 拖动超过一半高度时展开
    fun settle(){
        if (sheetValue == SheetValue.PartiallyExpanded){
            val anchoredValue = size.height * 0.5f
            // With a height of 200 the threshold is 100, so an offset of -100 or less expands; a
            // zero size never expands.
            if (anchoredValue > 0  && -offset >= anchoredValue) {
                expand()
            }
        }
    }

    fun DrawScope.drawShadow() {
        // 指示器展示的位置
        val centerX = center.x
        val paddingTopPx = with(this) { indicatorSheetValue.indicatorSpacing.dp.toPx() }

        val leftPath = with(this) { ComposeJava.unpackDpSize(indicatorSheetValue.indicatorSize).width.toPx() }

        val x = centerX - leftPath / 2f
        val top = paddingTopPx
        val bubbleHeight = with(this) { ComposeJava.unpackDpSize(indicatorSheetValue.indicatorSize).toSize() }

        val outline = indicatorSheetValue.shape.createOutline(bubbleHeight, layoutDirection, this)

        val translateX = x
        val translateY = top
        // Outline coordinates start at zero, so the canvas is shifted to the horizontally centered
        // top-left of the indicator, then shifted back in finally so later drawing is not
        // displaced even if drawing throws.
        drawContext.transform.translate(translateX, translateY)
        try {
            drawOutline(outline, Color(indicatorSheetValue.color.toULong()))
        } finally {
            drawContext.transform.translate(-translateX, -translateY)
        }
    }

    // 用带阴影的画笔绘制形状
    fun DrawScope.drawShapeShadow(offsetX: Float = 0f, offsetY: Float = 0f, drawSize: Size = size,shape: Shape) {
        // drawSize defaults to the DrawScope's size, because the extension receiver wins over the
        // class's own size property.
        if (drawSize.width <= 0f || drawSize.height <= 0f) return
        val outline = shape.createOutline(drawSize, layoutDirection, this)
        val translateX = offsetX
        val translateY = offsetY
        drawContext.transform.translate(translateX, translateY)
        try {
            // Drawing through the canvas with paint applies the shadow layer set in init.
            drawContext.canvas.drawOutline(outline, paint)
        } finally {
            drawContext.transform.translate(-translateX, -translateY)
        }
    }

    fun expand() {
        if (sheetValue != SheetValue.PartiallyExpanded) return

        sheetValue = SheetValue.Expanded
    }

    fun show() {
        if (sheetValue != SheetValue.Hidden) return
        sheetValue = SheetValue.PartiallyExpanded
        offset = 0f
    }

    fun hide() {
        if (sheetValue != SheetValue.PartiallyExpanded) return
        sheetValue = SheetValue.Hidden
        offset = 0f
    }

    fun collapse() {
        if (sheetValue == SheetValue.Expanded) {
            sheetValue = SheetValue.PartiallyExpanded
            // hide now sees PartiallyExpanded, so collapse ends in Hidden with offset reset to
            // zero, not in PartiallyExpanded.
            hide()
        }
    }
}
