package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/**
 * A liquify step: the warp mesh of [cols] x [rows] cells with vertex positions [verts] taken on a
 * [width] x [height] picture. Replayed on a bitmap of any size, the vertices are scaled to it.
 */
class MeshRecord(
    private val verts: FloatArray,
    private val cols: Int,
    private val rows: Int,
    private val width: Int,
    private val height: Int,
) : PhotoOperation {
    override val name: String
        get() = "MeshRecord"

    override suspend fun process(context: Context, bitmap: Bitmap): Bitmap {
        val sx = bitmap.width / width.toFloat()
        val sy = bitmap.height / height.toFloat()
        val scaled = FloatArray(verts.size) { i -> verts[i] * if (i % 2 == 0) sx else sy }
        val out = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config ?: Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmapMesh(bitmap, cols, rows, scaled, 0, null, 0, Paint(Paint.FILTER_BITMAP_FLAG))
        return out
    }
}
