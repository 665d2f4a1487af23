/*
 * Shows a full-screen guide popup that dims everything except one highlighted rectangle, with bold
 * white centred text, and dismisses on any tap or dismiss request. The popup's position provider
 * supplies the hole bounds, text offset and overlay size that GuidePager passes into the dimming
 * draw and the text placement.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.ralbenex.photoeraser.R

// 扁平化绘制挖孔逻辑
private fun drawDimmedHoles(rect: IntRect, size: IntSize, scope: ContentDrawScope) {
    val anchorLeft = rect.left.toFloat()
    val anchorTop = rect.top.toFloat()
    val anchorRight = rect.right.toFloat()
    val anchorBottom = rect.bottom.toFloat()

    with(scope) {
        // Difference clipping excludes the rect, so the dim fill lands only outside it; with rect
        // (100,200)-(300,260) that 200x60 area stays undimmed while the rest is darkened.
        clipRect(anchorLeft, anchorTop, anchorRight, anchorBottom, clipOp = ClipOp.Difference) {
            // Taking the larger of the given size and the scope's own size keeps the dim layer at
            // least as big as the drawing area; a given width of 1080 against a scope width of
            // 1000 draws 1080 wide.
            val targetWidth = size.width.toFloat().coerceAtLeast(this.size.width)
            val targetHeight = size.height.toFloat().coerceAtLeast(this.size.height)
            drawRect(
                color = Color(0xC8000000),
                size = Size(targetWidth, targetHeight),
            )
        }

        // 触发默认的内容绘制能力，让内部的组件继续链路渲染
        drawContent()
    }
}

@Composable
private fun GuidePager(
    text: String,
    rect: IntRect,
    offset: IntOffset,
    size: IntSize,
    onClick: () -> Unit,
) {
    // Clickable spans the whole box, so a tap anywhere, inside the hole included, calls onClick.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .drawWithContent { drawDimmedHoles(rect, size, this) }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The text starts centred by the Box alignment and is then shifted by the provider's
        // offset at layout time.
        Text(
            text = text,
            modifier = Modifier
                .offset { offset }
                .padding(horizontal = 40.dp),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun HighlightGuideWindow(
    text: String = stringResource(R.string.erase_effect_switching_prompt),
    onDismiss: () -> Unit,
) {
    // 使用标准 Popup，配置允许超出屏幕
    val wb = remember { CenteredPopupPositionProvider() }
    Popup(
        popupPositionProvider = wb,
        onDismissRequest = onDismiss,
        properties = PopupProperties(clippingEnabled = false)
    ) {
        GuidePager(
            text,
            wb.positionBounds,
            wb.positionOffset,
            wb.positionSize,
            onDismiss
        )
    }
}
