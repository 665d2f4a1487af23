/*
 * Small helpers for Android Paint: a filtered, anti-aliased constructor, a blend-mode reset, and
 * scoped changes of color, style and stroke width that are undone after a drawing block.
 */
package unnamed

import android.graphics.Paint
import androidx.annotation.ColorInt
import androidx.core.graphics.PaintCompat

object PaintHelper {

    fun Paint.clearBlendMode() {
        PaintCompat.setBlendMode(this, null)
    }

    fun newPaint() = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    inline fun Paint.withPaintState(
        @ColorInt color: Int,
        style: Paint.Style,
        strokeWidth: Float,
        block: Paint.() -> Unit
    ) {
        //  保存 Paint 原状态
        val prevColor = this.color
        val prevStyle = this.style
        val prevStrokeWidth = this.strokeWidth
        this.color = color
        this.style = style
        this.strokeWidth = strokeWidth
        // The finally block restores the state even if block throws, whereas withColorAndStyle
        // restores only on normal return.
        try {
            // 执行绘制代码
            block()
        } finally {
            // 恢复 Paint 原状态
            this.color = prevColor
            this.style = prevStyle
            this.strokeWidth = prevStrokeWidth
        }
    }

    inline fun Paint.withColorAndStyle(
        @ColorInt color:Int,
        style: Paint.Style,block: Paint.()->Unit){
        val previousColor=this.color
        val previousStyle=this.style
        this.color=color
        this.style=style
        block()
        this.color=previousColor
        this.style=previousStyle
    }
}
