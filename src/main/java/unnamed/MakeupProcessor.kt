/*
 * Runs one offscreen makeup render. getSafetyResultBitmap receives the source bitmap and filter,
 * and in its block the filter is set to PREVIEW mode and given the landmark-based mask and the
 * MakeupConfig.
 */
package unnamed

import android.graphics.Bitmap
import com.ralbenex.makeup.sdk.config.MakeupConfig
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

/**
 * 核心纯业务处理层
 * 封装 GLSurface 切换、渲染数据注入，绝不触碰 ViewModel。
 */
object MakeupProcessor {

    suspend fun processMakeup(
        glSurfaceHelper: OffScreenGLSurfaceHelper,
        filter: GpuMakeupFilter,
        originalBitmap: Bitmap,
        landmarks: FloatArray,
        config: MakeupConfig
    ): Bitmap? {

        return glSurfaceHelper.getSafetyResultBitmap(originalBitmap, filter) {

            filter.setMode(RenderMode2.PREVIEW)

            val facePoints = MakeupFactory.createMaskFromPoints(0, landmarks)

            //Auto: 转换完成
            filter.requestApplyMakeup(facePoints, config)
        }
    }
}
