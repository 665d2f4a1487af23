/*
 * Resizes an image by rendering it through the inherited mesh warp into a bitmap of the requested
 * size, shrunk to fit maxSize when needed. MeshSizeData adds the target width and height to the
 * mesh state. onDealWith maps the mesh corners into a rectangle at the origin, draws through the
 * superclass and then swaps the result bitmap into the context. applySize and fetchSize convert
 * sizes between source and target using the ratio of the stored dimensions.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.os.Parcel
import androidx.compose.ui.unit.IntSize
import androidx.core.graphics.createBitmap
import androidx.core.graphics.withMatrix
import kotlin.math.roundToInt

class BitmapScaleTransform : MeshWarpEffect() {
    open class MeshSizeData(
        var newWidth: Int = 0,
        var newHeight: Int = 0,
        originalWidth: Int = 0,
        originalHeight: Int = 0,
        meshWidth: Int = 0,
        meshHeight: Int = 0,
        points: FloatArray = FloatArray(0),
    ) : MeshState(
        originalWidth, originalHeight, meshWidth, meshHeight, points
    ) {
        /**
         * The target size is written after the base fields, so readFromParcel must read them back
         * in the same order.
         */
        override suspend fun writeToParcel(parcel: Parcel) {
            super.writeToParcel(parcel)
            parcel.writeInt(newWidth)
            parcel.writeInt(newHeight)
        }

        override suspend fun readFromParcel(parcel: Parcel) {
            super.readFromParcel(parcel)
            newWidth = parcel.readInt()
            newHeight = parcel.readInt()
        }

        override fun toString(): String {
            return "MeshSizeData(newWidth=$newWidth, newHeight=$newHeight)"
        }
    }

    override fun newEntry(): MeshState {
        return MeshSizeData()
    }

    override suspend fun onDealWith(
        context: OperateContext,
        canvas: Canvas,
        paint: Paint,
        data: MeshState
    ) {
        // The cast throws if the state is not a MeshSizeData; newEntry provides that type.
        data as MeshSizeData
        context.getMatrix().reset()

        val resultBitmap: Bitmap
        // When the target matches the current size, drawing goes into the existing bitmap and no
        // new one is made.
        if (data.newWidth != context.width || data.newHeight != context.height) {
            val size = floatArrayOf(data.newWidth.toFloat(), data.newHeight.toFloat())
            context.computeMatrix().mapPoints(size)
            val maxSize = maxSize.toFloat()
            // Downscale so that the larger side fits within maxSize
            if (size[0] > maxSize || size[1] > maxSize) {
                var scale: Float
                // Example: a 4000x2000 target with maxSize 1000 takes the else branch, giving a
                // scale of 0.25 and a size of 1000x500; equal sides also use the else branch.
                if (size[0] < size[1]) {
                    scale = maxSize / size[1]
                    val newWidth = size[0] / size[1] * maxSize
                    size[0] = newWidth
                    size[1] = maxSize
                } else {
                    scale = maxSize / size[0]
                    val newHeight = size[1] / size[0] * maxSize
                    size[0] = maxSize
                    size[1] = newHeight
                }
                context.getMatrix().setScale(scale, scale, 0f, 0f)
            }
            resultBitmap = createBitmap(size[0].roundToInt(), size[1].roundToInt())
            canvas.setBitmap(resultBitmap)
        } else {
            resultBitmap = context.bitmap
        }
        // preConcat applies the computed matrix to points before the downscale set above.
        context.getMatrix().preConcat(context.computeMatrix())
        context.getMatrix().mapPoints(data.points)
        // The first and last coordinate pairs are taken as opposite corners, so points needs at
        // least two pairs.
        val src = RectF(
            data.points[0], data.points[1],
            data.points[data.points.lastIndex - 1], data.points[data.points.lastIndex]
        )
        val dst = RectF(0f, 0f, src.width(), src.height())

        // setRectToRect replaces the whole matrix, so drawing only moves and scales src onto the
        // origin.
        context.getMatrix().setRectToRect(src, dst, Matrix.ScaleToFit.FILL)
        canvas.withMatrix(context.getMatrix()) {
            super.onDealWith(context, this, paint, data)
        }
        val oldResult = context.bitmap
        context.setResult(resultBitmap)

        // Recycles only when the result bitmap changed, so a reused context bitmap is kept.
        if (context.bitmap != oldResult) {
            oldResult.recycle()
        }
        context.setTargetSize(
            data.newWidth,
            data.newHeight
        )
    }

    override fun scaleMeshToSource(context: OperateContext, state: MeshState) {}

    /**
     * Example: original 1000x500 and new 500x250 turn 800x400 into 400x200.
     */
    override suspend fun applySize(size: IntSize): IntSize {
        val state = loadValue(requireNotNull(this.key)) as MeshSizeData
        val scaleWidth = state.newWidth.toFloat() / state.originalWidth
        val scaleHeight = state.newHeight.toFloat() / state.originalHeight
        return IntSize(
            (size.width * scaleWidth).roundToInt(),
            (size.height * scaleHeight).roundToInt()
        )
    }

    /**
     * Inverse of applySize: the same example turns 400x200 back into 800x400.
     */
    override suspend fun fetchSize(size: IntSize): IntSize {
        val state = loadValue(requireNotNull(this.key)) as MeshSizeData
        val scaleWidth = state.originalWidth.toFloat() / state.newWidth
        val scaleHeight = state.originalHeight.toFloat() / state.newHeight
        return IntSize(
            (size.width * scaleWidth).roundToInt(),
            (size.height * scaleHeight).roundToInt()
        )
    }
}
