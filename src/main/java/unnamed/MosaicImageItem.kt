package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import androidx.annotation.DrawableRes

/**
 * A pattern mosaic (type 4): the stroke is painted with the texture [res], tiled in image
 * coordinates, at the brush width the size slider gives ([currentOffset]).
 */
internal class MosaicImageItem(
    private val context: Context,
    @DrawableRes val res: Int,
    override val type: Int,
    override val iconRes: Int,
    override val isActive: Boolean,
) : ItemModel() {

    override val range: ClosedFloatingPointRange<Float> = 1f..20f

    private val texture: Bitmap? by lazy { BitmapFactory.decodeResource(context.resources, res) }

    private val shader: BitmapShader? by lazy {
        texture?.let { BitmapShader(it, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) }
    }

    private val localMatrix = Matrix()

    override fun draw(canvas: Canvas, mainPath: Path, matrix: Matrix, reverseMatrix: Matrix, mainPaint: Paint) {
        val shader = shader ?: return
        if (mainPath.isEmpty) return
        canvas.save()
        canvas.concat(matrix)
        canvas.concat(reverseMatrix)
        // The path is drawn in its own space; the shader is mapped back so the pattern stays fixed
        // on the image while the view moves.
        if (reverseMatrix.invert(localMatrix)) shader.setLocalMatrix(localMatrix)
        mainPaint.strokeWidth = currentOffset()
        mainPaint.style = Paint.Style.STROKE
        mainPaint.shader = shader
        canvas.drawPath(mainPath, mainPaint)
        mainPaint.shader = null
        canvas.restore()
    }

    override fun onPositionChanged(fromPosition: Float, toPosition: Float) {}

    override fun onOffsetChanged(fromOffset: Float, toOffset: Float) {}
}
