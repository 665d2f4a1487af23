/*
 * Warps a bitmap by drawing it through a grid mesh of points kept in MeshState, which a
 * LayeredCache stores and restores through a Parcel. Before drawing, the points are rescaled to
 * the current bitmap width. The canvas is then cleared, and a copy of the bitmap is drawn through
 * the mesh. Output size always equals input size.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Parcel

import androidx.compose.ui.unit.IntSize

open class MeshWarpEffect :
    LayeredCache<MeshWarpEffect, MeshWarpEffect.MeshState>() {

    /**
     * originalWidth records the bitmap width the points are currently expressed in.
     * scaleMeshToSource compares it with the live width and updates it after rescaling.
     */
    open class MeshState(
        var originalWidth: Int = 0,
        var originalHeight: Int = 0,
        var meshWidth: Int,
        var meshHeight: Int,
        var points: FloatArray,
    ) : LayeredCache.ParcelCodec {

        constructor() : this(0, 0, 0, 0, FloatArray(0))

        /**
         * Fields are read in exactly the order writeToParcel writes them, so changing one side
         * alone misaligns every later field. A null float array keeps the existing points.
         */
        override suspend fun readFromParcel(parcel: Parcel) {
            originalWidth = parcel.readInt()
            originalHeight = parcel.readInt()
            meshWidth = parcel.readInt()
            meshHeight = parcel.readInt()
            points = parcel.createFloatArray() ?: points
        }

        override suspend fun writeToParcel(parcel: Parcel) {
            parcel.writeInt(originalWidth)
            parcel.writeInt(originalHeight)
            parcel.writeInt(meshWidth)
            parcel.writeInt(meshHeight)
            parcel.writeFloatArray(points)
        }

    }

    override suspend fun applySize(size: IntSize): IntSize {
        return size
    }

    override suspend fun fetchSize(size: IntSize): IntSize {
        return size
    }

    override fun newEntry(): MeshState {
        return MeshState()
    }

    override suspend fun onDealWith(ctx: OperateContext, canvas: Canvas, paint: Paint, state: MeshState) {
        scaleMeshToSource(ctx, state)

        // A copy is taken before the canvas is cleared, and it is recycled once the mesh draw is
        // done.
        val bitmap = ctx.copyBitmap()
        // CLEAR mode wipes every pixel to transparent whatever colour is passed, so only the
        // warped bitmap remains.
        canvas.drawColor(0xFFFFFFFF.toInt(), PorterDuff.Mode.CLEAR)
        val mesh = MeshCompat.createMeshWithData(state.meshWidth, state.meshHeight, state.points)
        canvas.drawBitmapMesh(bitmap, state.meshWidth, state.meshHeight, mesh.vertices, 0, null, 0, paint);
        bitmap.recycle()
    }

    /**
     * Scales the mesh points by the ratio of the current bitmap width to the original width.
     */
    open fun scaleMeshToSource(ctx: OperateContext, state: MeshState) {
        val target = ctx.bitmap.width
        // Example: a bitmap width of 2000 with originalWidth 1000 gives scale 2, so point (10, 20)
        // becomes (20, 40) on both axes. originalWidth then becomes 2000, so the next call sees
        // scale 1 and returns early.
        val scale = target / state.originalWidth.toFloat()
        if (scale == 1f) {
            return
        }

        val m = ctx.computeMatrix()
        m.setScale(scale, scale)
        m.mapPoints(state.points)
        state.originalWidth = target
    }
}
