/*
 * Holds the settings for one image export (format, source uri, destination options, output size
 * and quality) and passes itself to ImageExporter for the actual write. Both save methods return
 * the exporter's result. If the exporter throws, they report the exception, print its trace, show
 * a long failure toast and return false.
 */
package unnamed

import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.annotation.IntDef
import com.ralbenex.exporter.R
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import me.yokeyword.fragmentation.SupportActivity

/**
 * 保存相关信息
 */
class ImageSaver2(
    @param:SaveFormat @field:SaveFormat var format: Int = 0,

    /**
     * 保留的图像路径
     */
    val uri: Uri?,

    /**
     * 导出初始名称
     */
    val destination: ExportOptions?,

    /**
     * 导出清晰度
     */
    var outputWidth: Int,
    var outputHeight: Int,

    /**
     * 压缩质量
     */
    var quality: Int
) {
    @IntDef(SaveFormat.FORMAT_JPG, SaveFormat.FORMAT_PNG, SaveFormat.FORMAT_OTHER)
    @Retention(AnnotationRetention.SOURCE)
    annotation class SaveFormat {
        companion object {
            const val FORMAT_JPG: Int = 0
            const val FORMAT_PNG: Int = 1
            const val FORMAT_OTHER: Int = 10103
        }
    }

    /**
     * FORMAT_JPG maps to .jpg and FORMAT_PNG to .png. Every other value, FORMAT_OTHER included,
     * falls through to .heic.
     */
    fun getExtension(): String {
        return when (format) {
            SaveFormat.FORMAT_JPG -> ".jpg"
            SaveFormat.FORMAT_PNG -> ".png"
            else -> ".heic"
        }
    }

    /**
     * Callers only get a Boolean back, because any exception is handled here. For example, an
     * exporter failure yields false plus the save_result_fail toast.
     */
    suspend fun saveImage(saveType: Int, activity: SupportActivity): Boolean {
        try {
            return ImageExporter.saveImage(this, saveType, activity)
        } catch (e: Exception) {
            AppFeatures.reportException(e)
            e.printStackTrace()
            ToastUtils.showToast(activity, R.string.save_result_fail, Toast.LENGTH_LONG)
        }
        return false
    }

    /**
     * Same error handling as saveImage, but it writes the given bitmap through
     * ImageExporter.saveTempBitmap instead.
     */
    suspend fun saveBitmap(result: Bitmap, saveType: Int, activity: SupportActivity): Boolean {
        try {
            return ImageExporter.saveTempBitmap(result, this, saveType, activity)
        } catch (e: Exception) {
            AppFeatures.reportException(e)
            e.printStackTrace()
            ToastUtils.showToast(activity, R.string.save_result_fail, Toast.LENGTH_LONG)
        }
        return false
    }
}
