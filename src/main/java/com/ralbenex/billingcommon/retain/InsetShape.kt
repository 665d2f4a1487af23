/*
 * Shrinks another Compose Shape by a PaddingValues inset: the wrapped shape builds its outline for
 * the reduced size, then the outline is shifted right and down by the left and top padding so it
 * sits inside the original bounds. When the padding uses up the whole width or height, the
 * unpadded outline is returned instead.
 */
package com.ralbenex.billingcommon.retain

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Stable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.translate
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * 将 shape 按指定 padding 向内收缩后生成轮廓。
 */
@Stable
class InsetShape(
    val shape: Shape,
    val padding: PaddingValues
) : Shape {

    companion object {
        /**
         * Returns the inset shape passed through CacheShape.wrap rather than the bare InsetShape.
         */
        fun wrap(shape: Shape, padding: PaddingValues): Shape {
            return CacheShape.wrap(
                InsetShape(
                    shape = shape,
                    padding = padding
                )
            )
        }
    }


    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        // 计算收缩后的矩形
        val inset = with(density) {
            // Left and right padding are resolved with the layout direction, so start and end
            // padding swap sides in right-to-left layouts. Example at density 1: a 100x60 size
            // with 10dp left and right and 5dp top and bottom gives 80x50.
            Size(
                width = size.width - padding.calculateLeftPadding(layoutDirection).toPx() -
                        padding.calculateRightPadding(layoutDirection).toPx(),
                height = size.height - padding.calculateTopPadding().toPx() -
                        padding.calculateBottomPadding().toPx()
            )
        }

        // 如果收缩后的尺寸无效，返回原尺寸的 shape
        if (inset.width <= 0f || inset.height <= 0f) {
            return shape.createOutline(size, layoutDirection, density)
        }

        // 基于收缩后的尺寸生成 shape 的 outline
        val innerOutline = shape.createOutline(inset, layoutDirection, density)

        // 计算偏移量（将内容移到正确位置）
        val offset = with(density) {
            // Only left and top padding form the offset, because right and bottom are already
            // covered by the smaller size. In the 80x50 example the outline lands at (10, 5).
            Offset(
                x = padding.calculateLeftPadding(layoutDirection).toPx(),
                y = padding.calculateTopPadding().toPx()
            )
        }

        // 应用偏移并返回
        return when (innerOutline) {
            is Outline.Generic -> {
                // A generic outline is copied into a new Path with the offset applied, rather than
                // moving the wrapped shape's path.
                Outline.Generic(Path().apply {
                    addPath(innerOutline.path, offset)
                })
            }
            is Outline.Rectangle -> {
                Outline.Rectangle(innerOutline.rect.translate(offset))
            }
            is Outline.Rounded -> {
                Outline.Rounded(innerOutline.roundRect.translate(offset))
            }
            else -> error("Unsupported Outline type")
        }
    }
}
