package unnamed

import android.graphics.Bitmap
import android.graphics.Paint

/**
 * How [FaceWarpRender] warps a photo: the whole frame through one mesh ([MeshWarpFilter]) or face
 * regions separately ([SplitRegionFaceWarp]). [prepare] takes the detected faces of a new source,
 * [renderBitmap] draws one warped frame into a bitmap from [BitmapProvider], and [result] keeps the
 * last warp.
 */
interface RenderStrategy : AutoCloseable {
    fun prepare(inputWidth: Int, inputHeight: Int, landmarks: List<FaceLandmarks>, cfg: FaceWarpApplyConfig)

    fun renderBitmap(
        source: Bitmap,
        faceEffects: List<FaceWarpFaceEffect>,
        config: FaceWarpApplyConfig,
        bitmapProvider: BitmapProvider,
        paint: Paint,
    ): Bitmap

    val result: WarpResult?
}
