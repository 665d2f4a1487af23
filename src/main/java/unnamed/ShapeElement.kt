package unnamed

import android.graphics.Canvas
import android.graphics.drawable.Drawable

/** A [Handle] drawn as [icon], centred on its corner of the hair frame. */
open class ShapeElement(corner: Int, halfWidth: Float, halfHeight: Float, private val icon: Drawable?) :
    Handle(corner, halfWidth, halfHeight) {

    override fun drawHandle(canvas: Canvas, layer: HairLayerView) {
        val drawable = icon ?: return
        val x = centerX(layer)
        val y = centerY(layer)
        drawable.setBounds(
            (x - halfWidth).toInt(), (y - halfHeight).toInt(),
            (x + halfWidth).toInt(), (y + halfHeight).toInt()
        )
        drawable.draw(canvas)
    }
}
