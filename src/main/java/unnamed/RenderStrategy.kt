package unnamed

import android.graphics.Bitmap
import android.graphics.Paint

/**
 * How FaceWarpRender warps a frame: the whole frame at once (MeshWarpFilter) or face region by
 * face region (SplitRegionFaceWarp). prepare takes the faces of a new frame, renderBitmap warps the
 * frame by the face effects, result is the mesh the last render used.
 */
interface RenderStrategy {
    fun prepare(sourceWidth: Int, sourceHeight: Int, faces: List<FaceLandmarks>, config: FaceWarpApplyConfig)

    fun renderBitmap(
        source: Bitmap,
        warpConfig: List<FaceWarpFaceEffect>,
        meshConfig: FaceWarpApplyConfig,
        bitmapProvider: BitmapProvider,
        basePaint: Paint,
    ): Bitmap

    val result: WarpResult?

    fun close()
}
