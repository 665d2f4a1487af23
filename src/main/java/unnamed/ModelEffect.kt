/*
 * Runs native model-based inpainting over the area a brush mask marks on a bitmap. The native
 * model is opened before processing and closed after each call. Open state lives in a companion
 * flag shared by all instances.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import com.ralbenex.imgproc.ImgProc
import com.ralbenex.imgproc.ImgProcEffectException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 模型处理效果
 */
open class ModelEffect(val context: Context, brushMaskRenderer: BrushMaskRenderer, var modelName: String? = "mg.bin") : BaseEffect(brushMaskRenderer) {

    private var ready: Boolean = true

    override suspend fun process(srcBitmap: Bitmap, pathSegmentList: PathSegmentList): Bitmap {
        var code: Int

        // The flag is static, so only one instance opens the model at a time until release clears
        // it.
        if (initialized.compareAndSet(false, true)) { // only init 1 time
            // On failure the model is released and the flag reset, so a later call retries the
            // open.
            ready = ImgProc.openModel(context, modelName)
            if (!ready) {
                release()
                throw ImgProcEffectException(-1, "ModeEffect init error modelName = $modelName")
            }
        }

        if (ready.not()) {
            throw ImgProcEffectException(-1, "ModeEffect init error")
        }

        val brushMask = applyMask(srcBitmap, pathSegmentList)
        val config = srcBitmap.config ?: Bitmap.Config.ARGB_8888

        // The copy is mutable because the native call writes the result into it in place.
        val consequence = srcBitmap.copy(config, true)

        code = ImgProc.inpaintWithModel(consequence, brushMask, 0)
        // Closing after every run means the next process call opens the model again.
        release()

        LogUtils2.d3("ModeEffect", "onProcess code = $code")
        if (code != 0) {
            // On a nonzero code the copy is freed before throwing, so callers only ever receive a
            // successful bitmap.
            consequence.recycle()
            throw ImgProcEffectException(code, "ModeEffect error")
        }
        return consequence
    }

    companion object {
        private val initialized = AtomicBoolean(false)
    }

    override fun release() {
        // The compare-and-set makes repeated release calls close the model once.
        if (initialized.compareAndSet(true, false)) {
            ImgProc.closeModel()
        }
    }

    override fun toString(): String {
        return "模型效果"
    }

}
