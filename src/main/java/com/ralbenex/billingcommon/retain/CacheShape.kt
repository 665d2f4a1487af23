/*
 * Wraps a Shape and reuses the last Outline it built while size, layout direction and density stay
 * equal. It calls delegate only when one of them changes.
 */
package com.ralbenex.billingcommon.retain

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * 用于缓存已计算的 [Outline]
 */
internal class CacheShape(@JvmField val delegate: Shape) : Shape {
    @JvmField
    var cachedOutline: Outline? = null

    /**
     * Only one entry is kept: a new size replaces the cached outline rather than adding to it.
     */
    var cachedSize: Size? = null

    @JvmField
    var cachedLayoutDirection: LayoutDirection? = null

    @JvmField
    var cachedDensity: Density? = null

    /**
     * 创建或使用缓存的 [Outline] 数据
     */
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        val outline = cachedOutline
        // A null outline means nothing is cached yet, so the first call always reaches delegate.
        return if (outline != null
            && cachedSize == size
            && cachedLayoutDirection == layoutDirection
            && cachedDensity == density
        ) {
            outline
        } else {
            delegate.createOutline(size, layoutDirection, density).also { newOutline ->
                cachedOutline = newOutline
                cachedSize = size
                cachedLayoutDirection = layoutDirection
                cachedDensity = density
            }
        }
    }

    companion object {
        /**
         * 协助 [Shape] 的缓存
         *
         * @param shape 需要缓存的目标，使用委托转发调用
         * @return 创建新的缓存实例，并相应缓存数据
         */
        fun wrap(shape: Shape): CacheShape {
            // Each call makes a fresh wrapper with an empty cache.
            return CacheShape(shape)
        }
    }
}
