/*
 * Sets a filter's vertex matrix so the unit square 0..1 maps onto a given rect, building the
 * mapping with an Android Matrix and copying it into the 4x4 vaMatrix.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.RectF

class RectTransform2 constructor(
    rect: RectF? = null
) : OesTextureFilter() {
    private var rect: RectF? = null

    init {
        this.rect = rect
        if (rect != null) {
            setRect(rect)
        }
    }

    fun getRect(): RectF? {
        return rect
    }

    fun setRect(rect: RectF) {
        this.rect = rect
        DebugLog.log("test_", rect)

        val vertex = RectF(0f, 0f, 1f, 1f)

        val mat = Matrix()
        mat.setRectToRect(vertex, rect, Matrix.ScaleToFit.FILL)

        val transMat = this.vaMatrix

        val src = FloatArray(9)
        mat.getValues(src)

        // copy the 3x3 matrix into the 4x4 matrix, skipping the z row and column
        var i = 0
        var k = 0
        // Source indices 0..8 land at 0, 1, 3, 4, 5, 7, 12, 13 and 15, and other entries keep
        // their old values. For a rect from 0.25,0.25 to 0.75,0.75 this writes scale 0.5 at 0 and
        // 5 and translation 0.25 at 3 and 7.
        while (i < src.size) {
            transMat[k] = src[i]

            k++
            if ((k - 2) % 4 == 0) k++
            if (k == 8) k = 12
            i++
        }

        val mat2 = src

        this.vaMatrix = transMat
        DebugLog.log("test_", mat2, transMat)
    }
}
