/*
 * Draws a comparison of two bitmaps into a Compose DrawScope, split at a vertical line whose x
 * position comes from the preview state. drawCompare sizes the left bitmap by the state's default
 * scale times its zoom. It centers the bitmap inside the padded preview area, shifts it by the
 * state's center offset, and reports that layout back to the state through updateScaleRange. Left
 * of the split only the first bitmap is drawn; right of it the second bitmap is drawn over the
 * first at blendAlpha. Each clipped half saves and restores the canvas so its clip does not carry
 * into later drawing.
 */
package unnamed

import androidx.annotation.FloatRange
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

import com.ralbenex.photorecover.definition.ui.preview.DefinitionPreviewState

import kotlin.math.roundToInt

object DefinitionPreviewRenderer {
    /**
     * @param scope             DrawScope 容器
     * @param state             预览状态
     * @param queensLand        左位图（moveX 左侧显示）
     * @param sauronEye         右位图（按 blendAlpha 显示在 moveX 右侧）
     * @param blendAlpha        两图融合透明度（仅 moveX < width 时使用，0f~1f）
     */
    fun drawCompare(
        scope: DrawScope,
        state: DefinitionPreviewState,
        queensLand: ImageBitmap?,
        sauronEye: ImageBitmap?,
        @FloatRange(from = 0.0, to = 1.0) blendAlpha: Float,
    ): IntOffset {
        // Without a left bitmap nothing is drawn, the zero offset is returned and the state's
        // scale range is not updated.
        if (null == queensLand) {
            return IntOffset.Zero
        }

        // 计算最终绘制尺寸与偏移
        val displaySize = computeImageSize(state, queensLand)
        // Both bitmaps are drawn at the size computed from the left bitmap, so a right bitmap with
        // other dimensions is stretched to match.
        val displayOffset = computeImageOffset(scope, state, displaySize)
        // Runs before any drawing and before every later return, so the state receives the current
        // layout on each call that has a left bitmap.
        state.updateScaleRange(displayOffset, displaySize)

        // With no right bitmap, the left one is drawn whole and unclipped.
        if (null == sauronEye) {
            scope.drawImage(
                image = queensLand,
                dstOffset = displayOffset,
                dstSize = displaySize,
            )
            return displayOffset
        }

        // The split position in DrawScope pixels, compared directly with scope.size.width below.
        val moveX = state.getScaledWidth()

        // A split at or beyond the right edge leaves no room for the right side, so only the left
        // bitmap shows and blendAlpha is ignored.
        if (moveX >= scope.size.width) {
            scope.drawImage(
                image = queensLand,
                dstOffset = displayOffset,
                dstSize = displaySize,
            )
            return displayOffset
        }

        // ---------- moveX 不大于 0 时整幅按 blendAlpha 显示 ----------
        if (moveX <= 0f) {
            // Here the whole image lies right of the split; for example, blendAlpha 0.3 draws the
            // left bitmap and then the right one at 30% opacity on top.
            when {
                // Values at or beyond either end of 0..1 skip the overlay and draw just one bitmap
                // at full opacity.
                blendAlpha <= 0f ->
                    scope.drawImage(queensLand, dstOffset = displayOffset, dstSize = displaySize)

                blendAlpha >= 1f ->
                    scope.drawImage(sauronEye, dstOffset = displayOffset, dstSize = displaySize)

                else -> {
                    scope.drawImage(queensLand, dstOffset = displayOffset, dstSize = displaySize)
                    scope.drawImage(
                        sauronEye,
                        dstOffset = displayOffset,
                        dstSize = displaySize,
                        alpha = blendAlpha
                    )
                }
            }
            return displayOffset
        }

        // ---------- 左半：原图（始终可见） ----------
        scope.drawContext.let { ctx ->
            val restoreLeft = ctx.size
            // The save is paired with the restore in finally, so the clip is removed even if
            // drawing throws.
            ctx.canvas.save()
            try {
                // The clip spans x from 0 to moveX over the full height; for example, with moveX
                // 300 on a 1000px-wide scope, only columns 0 to 300 of the left bitmap appear.
                ctx.transform.clipRect(
                    left = 0f, top = 0f,
                    right = moveX,
                    bottom = ctx.transform.size.height,
                )
                scope.drawImage(
                    image = queensLand,
                    dstOffset = displayOffset,
                    dstSize = displaySize,
                )
            } finally {
                ctx.canvas.restore()
                // Puts back the size captured before the block, together with the canvas state.
                ctx.size = restoreLeft
            }
        }

        // ---------- 右半：融合图（根据 blendAlpha 渐变） ----------
        scope.drawContext.let { ctx ->
            val restoreRight = ctx.size
            ctx.canvas.save()
            try {
                // This clip is the complement of the left one, from moveX to the right edge, so
                // the two halves meet exactly at the split without overlapping.
                ctx.transform.clipRect(
                    left = moveX, top = 0f,
                    right = ctx.transform.size.width,
                    bottom = ctx.transform.size.height,
                )
                // Uses the same thresholds as the whole-image case above.
                when {
                    blendAlpha <= 0f -> scope.drawImage(
                        queensLand,
                        dstOffset = displayOffset,
                        dstSize = displaySize,
                    )

                    blendAlpha >= 1f -> scope.drawImage(
                        sauronEye,
                        dstOffset = displayOffset,
                        dstSize = displaySize,
                    )

                    else -> {
                        // 混合：底图 + 上面一层半透明融合图
                        scope.drawImage(
                            queensLand,
                            dstOffset = displayOffset,
                            dstSize = displaySize
                        )
                        // The opaque left bitmap underneath keeps the result solid; for example,
                        // alpha 0.5 gives an equal mix of both images.
                        scope.drawImage(
                            sauronEye,
                            dstOffset = displayOffset,
                            dstSize = displaySize,
                            alpha = blendAlpha
                        )
                    }
                }
            } finally {
                ctx.canvas.restore()
                ctx.size = restoreRight
            }
        }

        // The returned offset is the left bitmap's top-left corner in scope pixels, and it is the
        // same value on every path after the null check.
        return displayOffset
    }

// ----------------------------------------------------------------------------
// 内部工具：计算图像布局
// ----------------------------------------------------------------------------

    /** 缩放后图像大小 */
    private fun computeImageSize(state: DefinitionPreviewState, bitmap: ImageBitmap): IntSize {
        // Preview width and height come from the state; if either is zero or negative the image
        // gets zero size, so the draw calls have an empty destination.
        val cont = state.getPreviewWidth()
        val ch = state.getPreviewHeight()
        if (cont <= 0f || ch <= 0f) {
            return IntSize.Zero
        }

        // 基础缩放 * 用户手势缩放
        val scale = state.getDefaultScale() * state.getZoom()
        return IntSize(
            width = (bitmap.width * scale).roundToInt(),
            height = (bitmap.height * scale).roundToInt(),
        )
    }

    /** 图像左上角偏移（居中 + 平移） */
    private fun computeImageOffset(
        scope: DrawScope,
        state: DefinitionPreviewState,
        size: IntSize,
    ): IntOffset {
        // 预览区左侧偏移含 padding
        val leftPadPx = with(scope) {
            // Left padding depends on layout direction, so in right-to-left layouts the end
            // padding is used here.
            state.getContentPadding().calculateLeftPadding(scope.layoutDirection).toPx()
        }
        // 顶部偏移含 padding
        val topPadPx = with(scope) { state.getContentPadding().calculateTopPadding().toPx() }

        // Centers the image in the preview width, then shifts it by padding and center offset; for
        // example, preview 1000, image 800, left padding 16 and center offset x 0 give 100 + 16 =
        // 116.
        val offsetX = (state.getPreviewWidth() - size.width) / 2f + leftPadPx + state.getCenterOffset().x
        val offsetY = (state.getPreviewHeight() - size.height) / 2f + topPadPx + state.getCenterOffset().y

        // Offsets are rounded to whole pixels, so any shift smaller than half a pixel has no
        // effect.
        return IntOffset(offsetX.roundToInt(), y = offsetY.roundToInt())
    }
}
