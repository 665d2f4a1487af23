/*
 * Packages an edited bitmap for saving. The companion writes the bitmap to a file, hands the
 * source image's EXIF to ExifHolder and picks a format flag. sendSaveEvent then forwards the
 * result URI, the flag and the source URI through Router.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.net.toFile
import androidx.exifinterface.media.ExifInterface
import com.ralbenex.commont.source.ImageSource
import java.io.File
import java.util.Locale

data class SaveData(
    val originUri: Uri,
    val resultUri: Uri,
    val saveFormat: Int
) {
    companion object {

        fun createSaveData(context: Context, srcUri: Uri, bitmap: Bitmap): SaveData? {
            // Any exception, including one from writing the file, yields null; if the write fails,
            // ExifHolder is left unchanged because that step has not run yet.
            return try {
                // 将 bitmap 保存到文件
                val resultFileUri = Uri.fromFile(with(BitmapUtils) { bitmap.saveToFile() })

                // 读取原图的 EXIF 信息（可能为 null）并交给 ExifHolder
                ExifHolder.setExif(readExifInterface(context, srcUri))

                // 根据原图格式决定保存格式：PNG 为 1，否则为 0
                val saveFormat = isPngFormat(srcUri)

                SaveData(
                    originUri = srcUri,
                    resultUri = resultFileUri,
                    saveFormat = saveFormat
                )
            } catch (e: Exception) {
                // 出错时返回 null
                null
            }
        }

        fun readExifInterface(context: Context, uri: Uri): ExifInterface? {
            return try {
                // use closes the stream once ExifInterface has read it; a null stream from the
                // resolver or any error gives null.
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    ExifInterface(inputStream)
                }
            } catch (e: Throwable) {
                null
            }
        }

        fun isPngFormat(srcUri: Uri): Int {
            return try {
                val format = ImageSource.wrap(srcUri).imageFormat
                // A format containing "png" in any letter case gives 1; an empty, null or
                // unreadable format gives 0.
                if (!format.isNullOrEmpty() && format.lowercase(Locale.ROOT).contains("png")) 1 else 0
            } catch (e: Throwable) {
                0
            }
        }
    }

    // 检查 resultUri 文件是否不存在，如果出现异常，则返回 true
    fun isResultMissing(): Boolean {
        // A URI that toFile cannot convert, such as one without the file scheme, throws and counts
        // as missing.
        return runCatching {
            val file: File = resultUri.toFile()
            !file.exists()
        }.getOrElse {
            true
        }
    }

    // 发送保存事件，保存路由转发
    fun sendSaveEvent() {
        Router.builder().module("Save").action("SaveAction")
            .param("UriParcelableParameter", resultUri)
            .param("FormatParameter", saveFormat)
            .param("ORIGiN_URI", originUri)
            .build().call()
    }
}
