/*
 * Compose painter holding its bitmap in observable state, so assigning imageState.value swaps the
 * picture and redraws it.
 */
package com.lt.load_the_image.painter

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/**
 * 图片画笔 不限制大小 数据更换
 */
open class AsyncImagePainter(bitmap: ImageBitmap? = null) : Painter() {

    val imageState: MutableState<ImageBitmap?> = mutableStateOf(bitmap)

    override val intrinsicSize: Size
        get() = if(imageState.value == null){
            // With no bitmap, a 1x1 intrinsic size is reported.
            Size(1f, 1f)
        }else{
            Size(imageState.value!!.width.toFloat(), imageState.value!!.height.toFloat())
        }


    override fun DrawScope.onDraw() {
        val image = imageState.value ?: return
        // Draw area is rounded to whole pixels (99.6x50.4 gives 100x50) and the image is stretched
        // to fill it.
        drawImage(image, dstSize = IntSize(size.width.roundToInt(), size.height.roundToInt()))

    }
}
