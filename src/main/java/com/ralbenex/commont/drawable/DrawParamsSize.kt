@file:JvmName("DrawParamsSize")

package com.ralbenex.commont.drawable

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * The size a draw scope draws into, for Java callers, which cannot reach Size's own accessors:
 * packed as a long, the width's float bits high and the height's low.
 */
fun getPackedSize(scope: DrawScope): Long {
    val size = scope.drawContext.size
    return (size.width.toRawBits().toLong() shl 32) or (size.height.toRawBits().toLong() and 0xFFFFFFFFL)
}

fun setPackedSize(scope: DrawScope, packed: Long) {
    scope.drawContext.size = Size(Float.fromBits((packed ushr 32).toInt()), Float.fromBits(packed.toInt()))
}
